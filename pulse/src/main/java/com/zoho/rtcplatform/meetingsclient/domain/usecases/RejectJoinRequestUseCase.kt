/*
 * Rejects a member's join request by forwarding the member id to the repository's suspending
 * reject call.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

internal class RejectJoinRequestUseCase(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
    /**
     * No validation of memberId happens here; an empty or unknown id reaches the repository as is.
     */
    suspend operator fun invoke(memberId: String): RTCPMeetingsClientResult<Unit> {
        return rtcpMeetingsRepository.rejectJoinRequest(memberId)
    }
}
