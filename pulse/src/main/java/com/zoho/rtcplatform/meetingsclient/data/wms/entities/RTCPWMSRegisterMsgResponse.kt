package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

/**
 * The registration message: the push session id and the key each poll sends back. Both are
 * required, so any other message fails to decode as this one.
 */
@Serializable
internal data class RTCPWMSRegisterMsgResponse(
    val sId: String,
    val xa: String,
)
