/*
 * Holds one meeting's details as a data class. Most fields can be null. The private fields can't
 * be read from outside, which leaves title, recording, type, the waiting-room flags, conference
 * id, host and start time readable. All fields still count toward equality, hashing and copy.
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

data class MeetingDetails(
    val title: String?,
    private val isStreaming: Boolean,
    val recording: Boolean,
    private val layoutType: Int?,
    private val isActive: Boolean,
    val type: String?,
    private val speakerCount: Int?,
    private val mainSpeakerCount: Int?,
    private val memberType: String?,
    private val creator: CreatorDetails?,
    private val mode: String?,
    val waitingRoomEnabled: Boolean,
    val confId: String?,
    private val confKey: String?,
    val host: HostDetails?,
    val startTime: Long?,
    private val memberConnectionMode: String?,
    val skipWaitingRoom: Boolean,
    private val gridLayoutSize: Int?,
)
