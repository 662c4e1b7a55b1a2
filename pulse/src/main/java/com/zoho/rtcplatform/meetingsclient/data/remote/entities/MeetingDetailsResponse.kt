/*
 * Models the meeting details returned by a remote call as a kotlinx.serialization data class, with
 * creator and host nested as their own response types.
 */
package com.zoho.rtcplatform.meetingsclient.data.remote.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName strings set the wire keys, so renaming a property leaves the wire format unchanged,
 * but editing those strings changes which keys are read. Booleans become false when their key is
 * absent. Under default Json settings, nullable fields without defaults must still appear in the
 * input, even as null, or decoding throws.
 */
@Serializable
data class MeetingDetailsResponse(
    val title: String?,
    @SerialName("is_streaming") val isStreaming: Boolean = false,
    val recording: Boolean = false,
    @SerialName("layout_type") val layoutType: Int?,
    @SerialName("is_active") val isActive: Boolean = false,
    val type: String?,
    @SerialName("speaker_count") val speakerCount: Int?,
    @SerialName("main_speaker_count") val mainSpeakerCount: Int?,
    @SerialName("member_type") val memberType: String?,
    val creator: CreatorDetailsResponse?,
    val mode: String?,
    @SerialName("waitingroomenabled") val waitingRoomEnabled: Boolean = false,
    @SerialName("conferenceId") val confId: String?,
    @SerialName("conferencekey") val confKey: String?,
    val host: HostDetailsResponse?,
    @SerialName("start_time") val startTime: Long?,
    @SerialName("member_connection_mode") val memberConnectionMode: String?,
    @SerialName("skipwaitingroom") val skipWaitingRoom: Boolean = false,
    @SerialName("grid_layout_size") val gridLayoutSize: Int?,
)
