/*
 * Exposes the repository's observable of the current meeting member as is; the returned flow is
 * not collected here, so emission timing and null handling rest with the caller and the
 * repository.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import kotlinx.coroutines.flow.Flow

internal class GetCurrentMemberObservableUseCase constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    operator fun invoke(): RTCPMeetingsClientResult<Flow<RTCPMeetingsMember?>> {
        return rtcpMeetingsRepository.getCurrentMemberObservable()
    }
}
