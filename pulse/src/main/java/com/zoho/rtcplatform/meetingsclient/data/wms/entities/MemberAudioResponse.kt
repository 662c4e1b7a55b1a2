/*
 * Decodes a member's audio state; the input key unmuteRestricted fills unMuteRestricted, and
 * either flag missing from the input decodes as false.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MemberAudioResponse(
    @SerialName("unmuteRestricted")
    val unMuteRestricted: Boolean = false,
    val muted: Boolean = false,
    val time: Long?,
)
