/*
 * Fetches the meeting configurations from the repository in one synchronous call, unlike the
 * flow-based use cases beside it, and returns the nullable configurations object as is, without
 * copying it or filling in defaults.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations

internal class GetRTCPMeetingsConfigurationsUseCase constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    operator fun invoke(): RTCPMeetingsClientResult<RTCPMeetingsConfigurations?> {
        return rtcpMeetingsRepository.getRTCPMeetingsConfigurations()
    }
}
