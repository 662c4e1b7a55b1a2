package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

/**
 * UseCase for creating and configuring the local audio track.
 * 
 * @param rtcpMeetingsRepository Repository for meeting operations
 * 
 * @see CreateVideoTrackUseCase for video track configuration
 */
internal class CreateAudioTrackUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Creates and configures the local audio track.
     * 
     * @param isEnabled Whether audio capture should be active
     * @param isMuted Whether audio should be muted
     * @return RTCPMeetingsClientResult containing Unit on success.
     */
    suspend operator fun invoke(isEnabled:Boolean, isMuted: Boolean): RTCPMeetingsClientResult<Unit> {
        // Both flags are Boolean and passed by position, so their order must match
        // createAudioTrack. Swapping isEnabled and isMuted would still compile but change the
        // track's state.
        return rtcpMeetingsRepository.createAudioTrack(isEnabled,isMuted)
    }
}
