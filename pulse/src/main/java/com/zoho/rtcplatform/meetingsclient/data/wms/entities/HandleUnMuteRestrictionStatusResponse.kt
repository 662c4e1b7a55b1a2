/*
 * Holds a decoded payload of a conference's unmute restriction state, with a nested audio object
 * giving the restriction flag and any excluded user IDs.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HandleUnMuteRestrictionStatusResponse(
    private val actionUserId: String?,
    val audio: UnMuteRestrictedAudioResponse?,
    val conferenceId: String?,
    private val messageTime: Long?,
    private val time: Long?
) {
    /**
     * When the JSON has no "unmuteRestricted" key, decoding sets the flag to false.
     */
    @Serializable
    data class UnMuteRestrictedAudioResponse(
        val excludedIds: List<String>?,
        @SerialName("unmuteRestricted")
        val unMuteRestricted: Boolean = false
    )
}
