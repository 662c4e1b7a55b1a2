package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcp_core.rtcp.VideoCaptureSpec
import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingVideo

/**
 * UseCase for creating the local video track.
 * 
 * Returns a [RTCPMeetingVideo] object for the local video feed.
 * 
 * @param rtcpMeetingsRepository Repository for meeting operations
 * 
 * @see VideoCaptureSpec for configuration options
 * @see RTCPMeetingVideo
 */
internal class CreateVideoTrackUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Creates the local video track.
     * 
     * @param videoCaptureSpec Configuration for video capture
     * @return RTCPMeetingsClientResult containing the [RTCPMeetingVideo] on success.
     */
    suspend operator fun invoke(videoCaptureSpec: VideoCaptureSpec): RTCPMeetingsClientResult<RTCPMeetingVideo?> {
        // videoCaptureSpec is passed on unchanged and not validated here. The RTCPMeetingVideo for
        // the local feed is created by the repository and reaches callers only through a
        // successful result.
        return rtcpMeetingsRepository.createVideoTrack(videoCaptureSpec)
    }
}
