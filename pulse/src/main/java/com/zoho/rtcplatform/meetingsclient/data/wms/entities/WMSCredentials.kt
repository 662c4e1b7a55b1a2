package com.zoho.rtcplatform.meetingsclient.data.wms.entities

/**
 * What the push channel is told about the user: the client access token (sent as the request's
 * Authorization and as the ticket), the app version, the operating system's code and the display
 * name.
 */
internal data class WMSCredentials(
    val accessToken: String,
    val appVersion: String,
    val osCode: String,
    val dName: String,
) {
    val tokenType: String get() = "Bearer"
    val authType: String get() = "clientaccesstoken"
    val token: String get() = accessToken
}
