package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

/**
 * UseCase for retrieving the audio status of the local participant.
 * 
 * @param rtcpMeetingsRepository Repository for meeting operations
 */
internal class GetAudioStatusUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Returns a [Flow] that emits the audio status.
     * 
     * @return RTCPMeetingsClientResult containing a [Flow] of [Boolean] on success.
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<Boolean>> {
        // Only the local participant's audio status is streamed here; other participants' audio is
        // controlled through DisableAudioOrAskEnableAudioUseCase. The Flow is returned
        // uncollected.
        return rtcpMeetingsRepository.getAudioStatus()
    }
}
