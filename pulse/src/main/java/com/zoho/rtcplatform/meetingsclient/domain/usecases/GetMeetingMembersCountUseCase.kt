/*
 * Forwards the include-current-member flag unchanged to the repository's getMeetingsMemberCount
 * and returns its nullable Int flow, so collectors must handle a null count.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class GetMeetingMembersCountUseCase constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    operator fun invoke(isIncludeCurrentMember: Boolean): RTCPMeetingsClientResult<Flow<Int?>> {
        return rtcpMeetingsRepository.getMeetingsMemberCount(isIncludeCurrentMember)
    }
}
