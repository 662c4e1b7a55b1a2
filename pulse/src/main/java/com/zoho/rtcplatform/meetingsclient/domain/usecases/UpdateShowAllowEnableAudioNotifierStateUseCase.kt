/*
 * Stores whether the allow-enable-audio notifier should be shown by passing the flag to the
 * repository. Unlike the audio and video use cases, invoke does not suspend.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

internal class UpdateShowAllowEnableAudioNotifierStateUseCase internal constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    operator fun invoke(
        isEnabled: Boolean
    ): RTCPMeetingsClientResult<Unit> {
        return rtcpMeetingsRepository.updateShowAllowEnableAudioNotifierState(isEnabled)
    }
}
