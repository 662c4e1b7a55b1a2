/*
 * Builds an RTCPMeetingsMember for a spotlight entry where every member value may be null and only
 * the final spotlight user id is guaranteed. Defaults fill in any missing type, role or flag, and
 * the result is always marked as in the spotlight.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

internal object SpotLightMembersMemberFactory : (
    Long?,
    String?,
    String?,
    String?,
    ViewType?,
    MemberType?,
    MemberRole?,
    Boolean?,
    Boolean?,
    Boolean?,
    Boolean?,
    Boolean?,
    Long?,
    Int?,
    Int?,
    String?,
    String?,
    Int?,
    String
) -> RTCPMeetingsMember {
    override fun invoke(
        timestamp: Long?,
        confId: String?,
        userId: String?,
        displayName: String?,
        viewType: ViewType?,
        memberType: MemberType?,
        role: MemberRole?,
        isAudioEnabled: Boolean?,
        isVideoEnabled: Boolean?,
        isHandRaised: Boolean?,
        isPinned: Boolean?,
        isSpotlight: Boolean?,
        joinedAt: Long?,
        rank: Int?,
        index: Int?,
        stageId: String?,
        configuration: String?,
        extraId: Int?,
        spotLightUserId: String
    ): RTCPMeetingsMember {
        // The identity comes from spotLightUserId, not userId, so a member is produced even when
        // userId is null. For example, all member values null with spotLightUserId u7 yields user
        // u7 with a null display name, ViewType.USER, MemberType.ACTIVE, MemberRole.PARTICIPANT,
        // all four flags false, a null stageId and isInSpotlight true.
        return RTCPMeetingsMember(
            spotLightUserId,
            displayName,
            viewType ?: ViewType.USER,
            memberType ?: MemberType.ACTIVE,
            role ?: MemberRole.PARTICIPANT,
            isAudioEnabled ?: false,
            isVideoEnabled ?: false,
            isHandRaised ?: false,
            isPinned ?: false,
            stageId,
            isInSpotlight = true
        )
    }
}
