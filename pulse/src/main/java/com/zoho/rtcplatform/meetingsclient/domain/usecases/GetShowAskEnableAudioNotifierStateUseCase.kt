/*
 * Returns the repository's ask-enable-audio notifier state stream unchanged, so callers unwrap the
 * repository's result themselves.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class GetShowAskEnableAudioNotifierStateUseCase(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
    /**
     * invoke is an operator, so callers write useCase() rather than naming a method.
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return rtcpMeetingsRepository.getShowAskEnableAudioNotifierState()
    }
}
