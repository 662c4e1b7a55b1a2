/*
 * Holds a conference's mute-all status message, deserialized with kotlinx.serialization.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * unMuteRestricted is read from the JSON key unmuteRestricted and is false when that key is
 * missing.
 */
@Serializable
data class HandleMuteAllStatusResponse(
    val conferenceId: String?,
    private val messageTime: Long?,
    val audio: AVStatusResponse?,
    @SerialName("unmuteRestricted")
    val unMuteRestricted: Boolean = false,
    val excludedIds: List<String>?,
)
