/*
 * Tells a callback that a token fetch has begun, then reads the access token on an I/O thread and
 * delivers it on the main thread.
 */
package com.zoho.creator.ui.base

import com.zoho.creator.framework.utils.ZOHOCreator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Fetches the signed-in user's access token off the main thread. */
object AccessTokenFetchTask {

    interface AccessTokenFetchCallback {
        fun onTokenFetchStart()

        fun onTokenFetchCompleted(accessToken: String)
    }

    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    @JvmStatic
    fun getAccessToken(callback: AccessTokenFetchCallback) {
        // This runs on the caller's thread before anything is launched, so the start signal always
        // comes before the completion.
        callback.onTokenFetchStart()
        // GlobalScope ties this work to no lifecycle, so the callback still fires after its screen
        // has closed.
        GlobalScope.launch(Dispatchers.Main) {
            val token = withContext(Dispatchers.IO) {
                ZOHOCreator.getZCOAuthHelper()?.getAccessToken()
            }
            // A missing OAuth helper or a null token is delivered as an empty string, never as
            // null.
            callback.onTokenFetchCompleted(token ?: "")
        }
    }
}
