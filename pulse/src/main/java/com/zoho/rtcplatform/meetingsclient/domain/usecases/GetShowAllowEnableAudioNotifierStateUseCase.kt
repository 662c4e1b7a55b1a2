/*
 * Passes through the repository's allow-enable-audio notifier state, wrapped in the repository's
 * result type, with no filtering or mapping.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class GetShowAllowEnableAudioNotifierStateUseCase(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
    /**
     * Each call asks the repository again; nothing is cached in this class.
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return rtcpMeetingsRepository.getShowAllowEnableAudioNotifierState()
    }
}
