package com.zoho.rtcplatform.meetingsclient.data.local

import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

/**
 * Maps a nineteen-value row to a member. Each argument is matched by its position, not its name,
 * so reordering the parameters silently shifts fields.
 */
internal object ExcludingStageMembersMemberFactory : (
    Long,
    String,
    String,
    String?,
    ViewType,
    MemberType,
    MemberRole,
    Boolean,
    Boolean,
    Boolean,
    Boolean,
    Boolean,
    Long,
    Int,
    Int,
    String?,
    String?,
    Int?,
    String?
) -> RTCPMeetingsMember {
    override fun invoke(
        timestamp: Long,
        confId: String,
        userId: String,
        displayName: String?,
        viewType: ViewType,
        memberType: MemberType,
        role: MemberRole,
        isAudioEnabled: Boolean,
        isVideoEnabled: Boolean,
        isHandRaised: Boolean,
        isPinned: Boolean,
        isSpotlight: Boolean,
        joinedAt: Long,
        rank: Int,
        index: Int,
        stageId: String?,
        configuration: String?,
        extraId: Int?,
        token: String?
    ): RTCPMeetingsMember {
        // A non-null token marks the member as a participant, and a null token marks it as not
        // one. The token's content is never inspected.
        return RTCPMeetingsMember(
            id = userId,
            displayedId = displayName,
            viewType = viewType,
            memberType = memberType,
            memberRole = role,
            isAudioEnabled = isAudioEnabled,
            isVideoEnabled = isVideoEnabled,
            isHandRaised = isHandRaised,
            isPinned = isPinned,
            stageId = stageId,
            isParticipant = token != null
        )
    }
}
