package com.zoho.creator.framework.interfaces

/** The host's sign-in: whether a user is signed in, their access token, and sign-out. */
interface ZCOauthHelper {
    val isUserSignedIn: Boolean

    suspend fun getAccessToken(): String?

    fun getAccessTokenSync(): String?

    /** The server URL to use for the signed-in user's data centre, or null to keep the given one. */
    fun getTransformedUrl(url: String): String?

    fun checkAndLogout(): Boolean
}
