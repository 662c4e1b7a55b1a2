package com.zoho.creator.a

import android.app.Activity
import com.zoho.creator.framework.interfaces.ZCOauthHelper
import signin.AccountChooserStandIn
import signin.SignInStandIn

/**
 * The SDK's sign-in helper: tokens come from the sign-in service (its stand-in in stubs/), and the
 * account chooser signs the chosen account in off the main thread.
 */
class OAuthHelperImplementation : ZCOauthHelper {
    private var service = SignInStandIn()

    override val isUserSignedIn: Boolean
        get() = service.isUserSignedIn

    override suspend fun getAccessToken(): String? = service.getAccessToken()

    override fun getAccessTokenSync(): String? = service.getAccessTokenSync()

    override fun getTransformedUrl(url: String): String? = service.getTransformedUrl(url)

    override fun checkAndLogout(): Boolean = service.checkAndLogout()

    /** Signs the account in with the sign-in service (network; not on the main thread). */
    fun signIn(loginName: String): Boolean = try {
        service.signIn(loginName)
    } catch (e: java.io.IOException) {
        false
    }

    /** Forgets the signed-in account and its token. */
    fun clearCache() {
        service = SignInStandIn()
    }

    /**
     * Signs the account the chooser gives in; the callback runs on the main thread once signed in.
     * A failed sign-in leaves the caller's sign-in button to try again.
     */
    fun presentAccountChooser(activity: Activity, callback: CreatorOAuthProvider.OAuthTokenCallback) {
        Thread {
            if (signIn(AccountChooserStandIn.chooseAccount())) {
                activity.runOnUiThread { callback.onTokenFetchComplete(null) }
            }
        }.start()
    }
}
