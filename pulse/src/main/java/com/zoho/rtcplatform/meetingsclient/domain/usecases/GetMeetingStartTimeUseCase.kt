/*
 * Reads the meeting start time from the repository synchronously, without a flow or suspension,
 * and returns its nullable Long as is.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

internal class GetMeetingStartTimeUseCase constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    operator fun invoke(): RTCPMeetingsClientResult<Long?> {
        return rtcpMeetingsRepository.getMeetingStartTime()
    }
}
