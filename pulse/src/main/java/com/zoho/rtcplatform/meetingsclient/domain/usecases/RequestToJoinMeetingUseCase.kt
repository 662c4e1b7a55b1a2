/*
 * Requests to join a meeting, forwarding the video flag and meeting id to the repository's request
 * call.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

internal class RequestToJoinMeetingUseCase(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {

    /**
     * Argument order matches JoinMeetingUseCase, video flag first then meeting id, and both are
     * passed unchanged.
     */
    suspend operator fun invoke(isVideoEnabled: Boolean, meetingId: String): RTCPMeetingsClientResult<Unit> {
        return rtcpMeetingsRepository.requestToJoinMeeting(isVideoEnabled, meetingId)
    }
}
