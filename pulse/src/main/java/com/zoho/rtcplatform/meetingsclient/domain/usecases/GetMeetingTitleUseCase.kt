/*
 * Returns the repository's flow of the meeting title; emissions may be null, and no default title
 * is substituted here, so collectors supply any fallback.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class GetMeetingTitleUseCase constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    operator fun invoke(): RTCPMeetingsClientResult<Flow<String?>> {
        return rtcpMeetingsRepository.getMeetingTitle()
    }
}
