package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

/**
 * UseCase for retrieving the count of pending join requests.
 * 
 * @param rtcpMeetingsRepository Repository for meeting operations
 * 
 * @see GetAllJoinRequestsUseCase For full list of pending requests
 */
internal class GetAllJoinRequestsCountUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Returns a [Flow] that emits the count of pending join requests.
     * 
     * @return RTCPMeetingsClientResult containing a [Flow] of [Int] on success.
     * 
     * @see GetAllJoinRequestsUseCase For accessing request details
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<Int?>> {
        // Only the count is streamed. The repository method is getAllJoinRequestCount, singular,
        // and details of each request come from GetAllJoinRequestsUseCase. The Flow is returned
        // uncollected.
        return rtcpMeetingsRepository.getAllJoinRequestCount()
    }
}
