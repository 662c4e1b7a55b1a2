/*
 * Removes a member's secondary admin role through the repository, suspending until the call
 * completes.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

internal class RemoveSecondaryAdminUseCase(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
    /**
     * The id is forwarded unchecked; this class adds nothing before or after the repository call.
     */
    suspend operator fun invoke(memberId: String): RTCPMeetingsClientResult<Unit> {
        return rtcpMeetingsRepository.removeSecondaryAdmin(memberId)
    }

}
