package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.CameraFace

/**
 * UseCase for switching the camera used for video capture.
 * 
 * It returns the new active camera face after switching.
 * 
 * @param rtcpMeetingsRepository Repository for meeting operations
 * 
 * @see CameraFace for available camera options
 */
internal class FlipCameraUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Switches the camera.
     * 
     * @return RTCPMeetingsClientResult containing [CameraFace] representing the new active camera
     * 
     * @see CameraFace for available camera options
     */
    suspend operator fun invoke(): RTCPMeetingsClientResult<CameraFace?> {
        // No camera is chosen here; the repository performs the switch and returns the resulting
        // CameraFace. The new face therefore comes from the result, not from toggling a value kept
        // by the caller.
        return rtcpMeetingsRepository.flipCamera()
    }
}
