package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

/**
 * UseCase for retrieving the all participants audio disabled status.
 *
 * @param rtcpMeetingsRepository Repository for meeting operations
 */
internal class GetAllAudioDisabledStatusUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Returns a [Flow] that emits the all participants audio disabled status.
     *
     * @return RTCPMeetingsClientResult containing a [Flow] of [Boolean] on success.
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<Boolean>> {
        // The Flow is handed back inside the result uncollected. Callers must unwrap a successful
        // result before they can collect the all-participants disabled status.
        return rtcpMeetingsRepository.getAllAudioDisabledStatus()
    }
}
