/*
 * Declares how a caller registers a user's access token together with what is needed to renew it:
 * refresh credentials, an optional lifetime, a failure callback, a dispatcher and a suspend
 * refresh call.
 */
package com.zoho.rtcplatform.auth

import com.zoho.rtcplatform.auth.data.ClientAccessTokenResponse
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.CoroutineDispatcher

interface ClientAccessToken {
    /**
     * The refresh call gets its inputs as a string array receiver, so implementations must agree
     * on the element order.
     */
    fun set(
        userId: String,
        accessToken: String,
        refreshToken: String = "",
        expiresIn: Long? = null,
        callKey: String = "",
        clientId: String = "",
        clientSecret: String = "",
        redirectUri: String = "",
        grantType: String = "refresh_token",
        fetchTokenFailed: ((AuthException) -> Unit)? = null,
        dispatcher: CoroutineDispatcher,
        refreshTokenAPI: suspend Array<String>.() -> RTCPMeetingsClientResult<ClientAccessTokenResponse>
    )
}
