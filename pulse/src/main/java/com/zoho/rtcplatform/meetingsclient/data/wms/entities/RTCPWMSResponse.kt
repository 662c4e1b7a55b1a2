package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One entry of a push reply: its sequence number (acknowledged on the next poll) and its message.
 */
@Serializable
internal data class RTCPWMSResponse(
    val seq: Int?,
    @SerialName("msg")
    val rtcpBaseWMSMessage: JsonObject?,
)
