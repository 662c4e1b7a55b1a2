/*
 * Removes a member from spotlight through the repository, suspending until it returns a result.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

internal class RemoveFromSpotlightUseCase(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
    /**
     * memberId is forwarded unchecked, and the repository's result is returned as is.
     */
    suspend operator fun invoke(memberId: String): RTCPMeetingsClientResult<Unit> {
        return rtcpMeetingsRepository.removeFromSpotlight(memberId)
    }

}
