/*
 * Returns the repository's observable of the current member's role unchanged; a null role emission
 * passes straight through, so collectors must handle it themselves.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import kotlinx.coroutines.flow.Flow

internal class GetCurrentMemberRoleObservableUseCase constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    operator fun invoke(): RTCPMeetingsClientResult<Flow<MemberRole?>> {
        return rtcpMeetingsRepository.getCurrentMemberRoleObservable()
    }
}
