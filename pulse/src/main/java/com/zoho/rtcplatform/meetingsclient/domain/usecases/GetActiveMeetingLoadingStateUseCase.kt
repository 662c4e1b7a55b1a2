package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

/**
 * UseCase for retrieving the active meeting loading state.
 * 
 * @param rtcpMeetingsRepository Repository for meeting operations
 */
internal class GetActiveMeetingLoadingStateUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Returns a [Flow] that emits the active meeting loading state.
     * 
     * @return RTCPMeetingsClientResult containing a [Flow] of [Boolean] on success.
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<Boolean>> {
        // This is not suspend. The Flow is returned inside the result without being collected, so
        // nothing is observed until the caller collects it.
        return rtcpMeetingsRepository.getActiveMeetingLoadingState()
    }
}
