/*
 * Joins a meeting by passing the video flag and meeting id straight to the repository's suspending
 * join call.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

internal class JoinMeetingUseCase(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
    /**
     * Suspends until the repository returns, so callers must run it in a coroutine; the id is
     * passed unchecked.
     */
    suspend operator fun invoke(isVideoEnabled: Boolean, meetingId: String): RTCPMeetingsClientResult<Unit> {
        return rtcpMeetingsRepository.joinMeeting(isVideoEnabled, meetingId)
    }
}
