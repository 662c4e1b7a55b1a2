package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

/**
 * UseCase for approving all join requests.
 *
 * @property rtcpMeetingsRepository Repository for meeting operations
 *
 * @see BaseRTCPMeetingsRepository.approveAllJoinRequest
 * @see ApproveJoinRequestUseCase
 */
internal class ApproveAllJoinRequestUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Approves all pending join requests.
     *
     * @return RTCPMeetingsClientResult containing Unit on success.
     */
    suspend operator fun invoke(): RTCPMeetingsClientResult<Unit> {
        // This takes no arguments and makes no local checks. The repository's result, success or
        // failure, is returned unchanged, so callers handle errors through
        // RTCPMeetingsClientResult.
        return rtcpMeetingsRepository.approveAllJoinRequest()
    }
}
