/*
 * Serializable abstract base whose access token, refresh token and expiry fields all default to
 * null.
 */
package com.zoho.rtcplatform.auth.data

import kotlinx.serialization.Serializable

@Serializable
abstract class ClientAccessTokenResponse {
    open val clientAccessToken: String? = null
    open val refreshToken: String? = null
    open val expiresIn: Long? = null
}
