/*
 * Builds an RTCPMeetingsMember from one set of 19 member values by implementing a 19-argument
 * function type, so the object itself can be passed wherever a function of that shape is expected.
 * The user id, display name, view type, member type, role, audio, video, raised-hand, pinned and
 * stage values are carried over unchanged, and spotlight state depends only on whether the last
 * argument is present.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

internal object ExcludingGuestsWithMemberRoleNoneMemberFactory : (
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
        // isSpotlight is not read here: a non-null token such as u1 yields isInSpotlight true and
        // a null token yields false, whatever isSpotlight holds. The timestamp, confId, joinedAt,
        // rank, index, configuration and extraId values are dropped.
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
