/*
 * Exposes the repository's observable of the primary admin's name as a nullable String flow, with
 * no formatting or fallback applied before it reaches the caller.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class GetPrimaryAdminNameObservableUseCase constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    operator fun invoke(): RTCPMeetingsClientResult<Flow<String?>> {
        return rtcpMeetingsRepository.getPrimaryAdminNameObservable()
    }
}
