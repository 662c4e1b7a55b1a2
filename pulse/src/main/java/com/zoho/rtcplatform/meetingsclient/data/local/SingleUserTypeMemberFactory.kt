/*
 * Creates an RTCPMeetingsMember from an 18-value member record through a singleton that implements
 * the 18-argument function type. The identifier parameter is named id, and the spotlight flag is
 * left out entirely.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

internal object SingleUserTypeMemberFactory : (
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
    Int?
) -> RTCPMeetingsMember {
    override fun invoke(
        timestamp: Long,
        confId: String,
        id: String,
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
        extraId: Int?
    ): RTCPMeetingsMember {
        // The id value becomes the member's user id. isSpotlight is not read and isInSpotlight is
        // left to the constructor's default; the timestamp, confId, joinedAt, rank, index,
        // configuration and extraId values are dropped.
        return RTCPMeetingsMember(
            id,
            displayName,
            viewType,
            memberType,
            role,
            isAudioEnabled,
            isVideoEnabled,
            isHandRaised,
            isPinned,
            stageId
        )
    }
}
