/*
 * Carries a decoded message whose fields may all be null, with participants left as raw, unparsed
 * JSON.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

@Serializable
data class HandleNewUserCreationResponse(
    @SerialName("conferenceid") val conferenceId: String?,
    val messageTime: Long?,
    val module: String?,
    val opr: String?,
    val participants: JsonArray?
)
