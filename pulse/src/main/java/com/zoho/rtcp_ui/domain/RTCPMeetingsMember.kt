package com.zoho.rtcp_ui.domain

import com.zoho.rtcplatform.meetingsclient.domain.getOriginalUserIdFromRTCPUserId

/**
 * UI copy of the client member. videoEnabled is private, so callers cannot read it; the defaults
 * describe a silent member with no role.
 */
data class RTCPMeetingsMember(
    /**
     * Specifies the ID that represents the participant. The user Id is a String value.
     */
    val userId: String,
    /**
     * To identify each user and their personalized content, SDK assigns rtcp user id to each user in a meeting
     * */
    val rtcpUserId: String,
    /**
     * Specifies the name of the participant.
     */
    val name: String?,
    /**
     * Specifies whether the participant's audio is enabled.
     */
    val audioEnabled: Boolean = false,
    /**
     * Specifies whether the participant's video is enabled.
     */
    private val videoEnabled: Boolean = false,
    /**
     * Specifies the participant's meeting type: [MemberType.ACTIVE], [MemberType.SILENT], [MemberType.IN_ACTIVE] and [MemberType.ON_DEMAND]
     */
    val memberType: MemberType = MemberType.SILENT,
    /**
     * Specifies the participant's role in the session: primary administrator, secondary administrator, or participant.
     */
    val role: MemberRole = MemberRole.NONE,
    /**
     * Specifies if the member is in spotlight
     */
    val isInSpotlight: Boolean = false,
    /**
     * Specifies whether the participant is a guest or not.
     */
    val isGuest: Boolean = false
)

/**
 * userId is derived from rtcpUserId, not copied, so both ids come from one source; enums go
 * through their own mappings.
 */
internal fun com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember.toUiEntity(): RTCPMeetingsMember {
    return RTCPMeetingsMember(
        userId = this.rtcpUserId.getOriginalUserIdFromRTCPUserId(),
        rtcpUserId = this.rtcpUserId,
        name = this.name,
        audioEnabled = this.audioEnabled,
        videoEnabled = this.videoEnabled,
        memberType = this.memberType.toUiEntity(),
        role = this.role.toUiEntity(),
        isInSpotlight = this.isInSpotlight,
        isGuest = this.isGuest
    )
}
