package com.zoho.rtcplatform.meetingsclient.domain.entities

import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingVideo

/**
 * Member Data class
 *
 * ----- Properties ----------------------------------------------------------------------------------------------------------
 * rtcpUserId -> Meeting User ID
 * name -> User Display Name
 * viewType -> Member Video View Type
 * memberType -> Current Member Type
 * role -> Member Role
 * audioEnabled -> Audio Enabled
 * enableAudioRestricted -> Mic Enable is Restricted
 * videoEnabled -> Video Enabled
 * speaking -> Active Speaker
 * streamId -> Meeting Stream ID
 * meetingVideo -> Video Data
 * isInSpotlight -> In Spotlight View
 * isGuest -> Guest User, by default derived from the "RT_2_" user ID prefix
 */

data class RTCPMeetingsMember (
    val rtcpUserId: String = "RT_",
    val name: String? = null,
    val viewType: ViewType = ViewType.USER,
    val memberType: MemberType = MemberType.SILENT,
    val role: MemberRole = MemberRole.NONE,
    val audioEnabled: Boolean = true,
    val enableAudioRestricted: Boolean = false,
    val videoEnabled: Boolean = true,
    val speaking: Boolean = false,
    val streamId: String? = null,
    var meetingVideo: RTCPMeetingVideo? = null,
    val isInSpotlight: Boolean = false,
    val isGuest: Boolean = rtcpUserId.startsWith("RT_2_")
){
}
