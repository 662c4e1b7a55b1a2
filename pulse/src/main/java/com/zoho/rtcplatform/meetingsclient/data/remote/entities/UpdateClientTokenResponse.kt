/*
 * Decodes a token-update JSON reply whose useracl and clientaccesstoken keys become nullable
 * fields, with the token exposed through ClientAccessTokenResponse's overridden property.
 */
package com.zoho.rtcplatform.meetingsclient.data.remote.entities

import com.zoho.rtcplatform.auth.data.ClientAccessTokenResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class UpdateClientTokenResponse(
    @SerialName("useracl") val userAcl: Int?,
    @SerialName("clientaccesstoken") override val clientAccessToken: String?,
) : ClientAccessTokenResponse()
