package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingRequest
import kotlinx.coroutines.flow.Flow

/**
 * UseCase for retrieving the list of pending join requests.
 * 
 * @param rtcpMeetingsRepository Repository for meeting operations
 * 
 * @see GetAllJoinRequestsCountUseCase For just the count
 * @see ApproveJoinRequestUseCase To approve specific requests
 * @see ApproveAllJoinRequestUseCase To approve all requests
 */
internal class GetAllJoinRequestsUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Returns a [Flow] that emits the list of pending join requests.
     * 
     * @return RTCPMeetingsClientResult containing a [Flow] of [RTCPMeetingRequest] lists on success.
     * 
     * @see ApproveJoinRequestUseCase To accept individual requests
     * @see ApproveAllJoinRequestUseCase To accept all requests at once
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<List<RTCPMeetingRequest?>?>> {
        // Each emission is a whole List of RTCPMeetingRequest rather than single additions, so a
        // collector gets the full pending set per value, and an empty list is a valid emission.
        // Approvals go through ApproveJoinRequestUseCase or ApproveAllJoinRequestUseCase.
        return rtcpMeetingsRepository.getAllJoinRequest()
    }
}
