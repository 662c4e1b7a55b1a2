package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

/**
 * UseCase for approving a specific join request.
 *
 * @property rtcpMeetingsRepository Repository for meeting operations
 *
 * @see BaseRTCPMeetingsRepository.approveJoinRequest
 * @see ApproveAllJoinRequestUseCase
 */
internal class ApproveJoinRequestUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Approves a specific join request.
     *
     * @param requestId The unique identifier of the join request to approve.
     * @return RTCPMeetingsClientResult containing Unit on success.
     */
    suspend operator fun invoke(requestId: String): RTCPMeetingsClientResult<Unit> {
        // requestId is forwarded exactly as given. An empty or unknown id is not rejected here, so
        // any error for it comes back from the repository inside the result.
        return rtcpMeetingsRepository.approveJoinRequest(requestId)
    }
}
