/*
 * Wraps the repository's Boolean flow for audio downstream reconnection; each invoke calls the
 * repository again, and nothing is cached or combined with the other reconnecting-state use cases.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class GetIsAudioDownStreamReconnectingStateUseCase  constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    operator fun invoke(): RTCPMeetingsClientResult<Flow<Boolean>> {
       return rtcpMeetingsRepository.getIsAudioDownStreamReconnectingState()
    }
}
