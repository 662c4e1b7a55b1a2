/*
 * Maps a 19-value member record to an RTCPMeetingsMember through a singleton that implements a
 * 19-argument function type, so it can be handed over wherever such a function is expected.
 * Identity, display, role, media, hand, pin and stage values pass through in order, and only the
 * presence of the trailing token decides the spotlight flag.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

internal object ExcludingStageMembersAndGuestsWithMemberRoleNoneMemberFactory : (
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
        // The spotlight flag is derived from token alone, not from isSpotlight: token null means
        // false and any non-null value means true. The timestamp, confId, joinedAt, rank, index,
        // configuration and extraId values do not reach the result.
        return RTCPMeetingsMember(
            userId,
            displayName,
            viewType,
            memberType,
            role,
            isAudioEnabled,
            isVideoEnabled,
            isHandRaised,
            isPinned,
            stageId,
            isInSpotlight = token != null
        )
    }
}
