package com.zoho.rtcplatform.webrtc

/**
 * What a video view reports about its stream: the first frame, and each change of size or
 * rotation.
 */
interface VideoRendererListener {
    fun onFirstFrameReceived()

    fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int)
}
