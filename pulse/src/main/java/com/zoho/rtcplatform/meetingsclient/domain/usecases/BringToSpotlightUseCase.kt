package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

/**
 * UseCase for bringing a participant to spotlight view.
 * 
 * @param rtcpMeetingsRepository Repository for meeting operations
 */
internal class BringToSpotlightUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Brings a participant to spotlight view by member ID.
     * 
     * @param memberId Unique identifier of the participant to spotlight
     * @return RTCPMeetingsClientResult containing Unit on success.
     */
    suspend operator fun invoke(memberId: String): RTCPMeetingsClientResult<Unit> {
        // The named argument keeps memberId bound to the right parameter even if the repository
        // signature gains or reorders parameters. The result is returned unchanged.
        return rtcpMeetingsRepository.bringToSpotlight(userId = memberId)
    }
}
