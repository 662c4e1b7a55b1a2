/*
 * Turns local video on or off by delegating to the repository's updateVideoStatus and returning
 * its result. Because invoke suspends, it needs a coroutine.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

internal class UpdateVideoStatusUseCase internal constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    suspend operator fun invoke(
        isEnabled: Boolean
    ): RTCPMeetingsClientResult<Unit> {
        return rtcpMeetingsRepository.updateVideoStatus(isEnabled)
    }
}
