package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

/**
 * UseCase for assigning secondary admin role to a participant.
 *
 * @property rtcpMeetingsRepository Repository for meeting operations
 *
 * @see BaseRTCPMeetingsRepository.assignSecondaryAdmin
 * @see GetAssignPrimaryAdminMembersListUseCase
 */
internal class AssignSecondaryAdminUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Assigns secondary admin role to a participant.
     *
     * @param memberId The unique identifier of the participant to promote
     * @return RTCPMeetingsClientResult containing Unit on success.
     */
    suspend operator fun invoke(memberId: String): RTCPMeetingsClientResult<Unit> {
        // This is the same pass-through as AssignPrimaryAdminUseCase but calls
        // assignSecondaryAdmin. The two are not interchangeable, so swapping this call changes
        // which admin role the member receives.
        return rtcpMeetingsRepository.assignSecondaryAdmin(memberId)
    }
}
