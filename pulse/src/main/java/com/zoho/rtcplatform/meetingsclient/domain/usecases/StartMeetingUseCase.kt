/*
 * Starts a meeting by handing the meeting id, initial audio choice and user name straight to the
 * repository and returning its result unchanged.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

internal class StartMeetingUseCase internal constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Suspends, so callers need a coroutine.
     */
    suspend operator fun invoke(
        meetingId: String,
        isAudioEnabled: Boolean,
        userName: String
    ): RTCPMeetingsClientResult<Unit> {
        return rtcpMeetingsRepository.startMeeting(meetingId, isAudioEnabled, userName)
    }
}
