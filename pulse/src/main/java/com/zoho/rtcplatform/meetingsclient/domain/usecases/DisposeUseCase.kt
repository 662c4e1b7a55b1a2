package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

/**
 * UseCase for disposing the meetings client.
 *
 * @property rtcpMeetingsRepository Repository for meeting operations
 *
 * @see BaseRTCPMeetingsRepository.dispose
 */
internal class DisposeUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Disposes the meetings client.
     *
     * @return RTCPMeetingsClientResult containing Unit on success.
     */
    suspend operator fun invoke(): RTCPMeetingsClientResult<Unit> {
        // The repository's dispose result is returned unchanged. This class holds only the
        // repository reference, so it keeps no state of its own to release.
        return rtcpMeetingsRepository.dispose()
    }
}
