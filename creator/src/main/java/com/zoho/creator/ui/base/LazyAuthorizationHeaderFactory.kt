/*
 * Builds the Authorization header value that Glide asks for lazily when loading an image. With
 * OAuth enabled it returns the access token behind a "Zoho-oauthtoken" prefix; otherwise it
 * returns the signed-in user's auth token once a nonzero portal ID is set, and null in every other
 * case.
 */
package com.zoho.creator.ui.base

import android.util.Log
import com.bumptech.glide.load.model.LazyHeaderFactory
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.ZOHOCreator
import kotlinx.coroutines.runBlocking

object LazyAuthorizationHeaderFactory: LazyHeaderFactory {
    override fun buildHeader(): String? {
        ZOHOCreator.setCustomSocketFactoryIfRequired()
        try {
            if (ZOHOCreator.getOAuthImplementationEnabled()) {
                // runBlocking blocks the calling thread until the suspending token fetch returns.
                return runBlocking {
                    "Zoho-oauthtoken ${ZOHOCreator.getZCOAuthHelper()?.getAccessToken()}"
                }
            } else if (ZOHOCreator.getPortalID() != 0L && ZOHOCreator.getZohoUser(true) != null) {
                val user = ZOHOCreator.getZohoUser(true)
                return user!!.authToken
            }
        } catch (e: ZCException) {
            // A ZCException is logged and swallowed, so the method falls through and sends no
            // header.
            Log.e("", e.toString())
        }
        return null
    }
}
