/*
 * Converts one 19-value member record into an RTCPMeetingsMember through a singleton implementing
 * the matching 19-argument function type, which lets it be passed directly wherever such a
 * function is needed. Ten of the values are forwarded positionally to the member constructor, and
 * the spotlight flag is computed from the nullability of the final argument.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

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
    /**
     * The timestamp, confId, isSpotlight, joinedAt, rank, index, configuration and extraId
     * parameters are accepted only to match the function type and are never read. For example,
     * isSpotlight true with a null token still gives isInSpotlight false.
     */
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
        // The last column is the spotlight row's user id, present only for a member in the
        // spotlight.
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
