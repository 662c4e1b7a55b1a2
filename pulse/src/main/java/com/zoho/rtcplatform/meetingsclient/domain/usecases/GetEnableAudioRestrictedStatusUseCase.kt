/*
 * Returns the repository's Boolean flow for the audio-restricted status without transformation;
 * each invoke calls the repository again rather than reusing a cached flow.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class GetEnableAudioRestrictedStatusUseCase constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    operator fun invoke(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return rtcpMeetingsRepository.getEnableAudioRestrictedStatus()
    }
}
