/*
 * Forwards a search query and an include-current-member flag to the repository and returns its
 * flow of members grouped by MemberRole; the map itself may be null, so collectors check it before
 * reading any group.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import kotlinx.coroutines.flow.Flow

internal class GetMeetingMembersUseCase constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    operator fun invoke(searchQuery: String, isIncludeCurrentMember: Boolean): RTCPMeetingsClientResult<Flow<Map<MemberRole, List<RTCPMeetingsMember>>?>> {
        return rtcpMeetingsRepository.getMeetingMembers(searchQuery,isIncludeCurrentMember)
    }
}
