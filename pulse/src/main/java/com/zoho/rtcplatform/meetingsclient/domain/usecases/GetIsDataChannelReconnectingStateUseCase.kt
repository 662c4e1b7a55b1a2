/*
 * Exposes the repository's data-channel reconnecting flag as a Boolean flow, passed through
 * unchanged; it is not merged with the audio, video or screen-share reconnecting flows.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class GetIsDataChannelReconnectingStateUseCase constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    operator fun invoke(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return rtcpMeetingsRepository.getIsDataChannelReconnectingState()
    }
}
