package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

/**
 * UseCase for assigning primary admin role to a participant.
 *
 * @property rtcpMeetingsRepository Repository for meeting operations
 *
 * @see BaseRTCPMeetingsRepository.assignPrimaryAdmin
 * @see AssignSecondaryAdminUseCase
 * @see GetAssignPrimaryAdminMembersListUseCase
 */
internal class AssignPrimaryAdminUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Assigns primary admin role to a participant.
     *
     * @param memberId The unique identifier of the participant to promote
     * @return RTCPMeetingsClientResult containing Unit on success.
     */
    suspend operator fun invoke(memberId: String): RTCPMeetingsClientResult<Unit> {
        // memberId is forwarded unchanged and not checked here. Whether the member may become
        // primary admin is left to the repository, which reports success or failure in the
        // returned result.
        return rtcpMeetingsRepository.assignPrimaryAdmin(memberId)
    }
}
