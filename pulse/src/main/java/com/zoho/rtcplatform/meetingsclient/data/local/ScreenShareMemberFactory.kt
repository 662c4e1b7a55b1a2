/*
 * Creates an RTCPMeetingsMember from an 18-value member record, implementing the 18-argument
 * function type so the singleton can be passed as that function. There is no trailing token
 * argument, and no spotlight value is forwarded.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

internal object ScreenShareMemberFactory : (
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
        extraId: Int?
    ): RTCPMeetingsMember {
        // isInSpotlight is not passed, so the constructor's default applies; the isSpotlight
        // parameter is also not read. The timestamp, confId, joinedAt, rank, index, configuration
        // and extraId parameters exist only to fit the function type.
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
            stageId
        )
    }
}
