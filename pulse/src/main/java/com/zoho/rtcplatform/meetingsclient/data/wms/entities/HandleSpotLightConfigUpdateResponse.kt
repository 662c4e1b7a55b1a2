/*
 * Decoded spotlight-configuration update naming the acting user, module, operation, conference and
 * message time, each nullable.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

/**
 * restrictSpeakersVideo has a default, so a message without that key still decodes, with the value
 * false.
 */
@Serializable
data class HandleSpotLightConfigUpdateResponse(
    val actionUserId: String?,
    val module: String?,
    val opr: String?,
    val conferenceId: String?,
    val messageTime: Long?,
    val restrictSpeakersVideo: Boolean = false
)
