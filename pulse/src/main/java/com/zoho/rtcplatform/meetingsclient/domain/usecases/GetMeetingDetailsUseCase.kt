/*
 * Suspends while the repository fetches meeting details and returns its Boolean result directly;
 * because it is a suspend operator, it must be called from a coroutine.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

internal class GetMeetingDetailsUseCase constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    suspend operator fun invoke(): RTCPMeetingsClientResult<Boolean> {
        return rtcpMeetingsRepository.getMeetingDetails()
    }
}
