package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One participant of a push message: the RTCP user id and the display name.
 */
@Serializable
internal data class ParticipantResponse(
    val userid: String?,
    @SerialName("dname")
    val dName: String?,
)
