/*
 * Sets whether enabling audio is restricted, passing the flag to the repository's suspending call.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

internal class RestrictOrUnRestrictEnableAudioUseCase(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
    /**
     * A single Boolean selects the direction; the same repository method serves both values.
     */
    suspend operator fun invoke(restrict: Boolean): RTCPMeetingsClientResult<Unit> {
        return rtcpMeetingsRepository.restrictOrUnRestrictEnableAudio(restrict)
    }
}
