package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import kotlinx.coroutines.flow.Flow

/**
 * UseCase for retrieving the list of members that can be assigned as the primary administrator.
 *
 * @property rtcpMeetingsRepository Repository for meeting operations used to fetch the participant list data.
 *
 * @see BaseRTCPMeetingsRepository.getAssignPrimaryAdminMembersList Underlying implementation
 * @see RTCPMeetingsMember
 */
internal class GetAssignPrimaryAdminMembersListUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Returns a [Flow] that emits the list of members for primary admin assignment.
     *
     * @return [RTCPMeetingsClientResult] containing a [Flow] of [List] of [RTCPMeetingsMember].
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>?>> {
        // Each emission is a full List of RTCPMeetingsMember, so a later value replaces the
        // earlier one. AssignPrimaryAdminUseCase does not consult this list, so a chosen member is
        // not rechecked against it.
        return rtcpMeetingsRepository.getAssignPrimaryAdminMembersList()
    }
}
