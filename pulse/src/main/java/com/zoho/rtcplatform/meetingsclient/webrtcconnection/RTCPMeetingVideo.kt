/*
 * Bundles a video track with its sink and sink details, plus a mirroring flag that defaults to
 * false.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

import com.zoho.rtcp_core.connection.VideoStreamTrack
import com.zoho.rtcp_core.rtcp.VideoSink
import com.zoho.rtcp_core.rtcp.VideoSinkDetails

/**
 * The private sink details still count in the generated equals, hashCode and copy.
 */
data class RTCPMeetingVideo(
    val videoTrack: VideoStreamTrack,
    private val videoSinkDetails: VideoSinkDetails,
    val videoSink: VideoSink,
    val mirrorVideo: Boolean = false
)
