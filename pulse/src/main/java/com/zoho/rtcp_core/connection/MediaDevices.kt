/*
 * Defines how callers get a local MediaStream: the flag overload turns booleans into calls on a
 * constraints builder lambda that the abstract overload consumes. The companion delegates to
 * AndroidMediaDevices.getMediaDevices(), so calls need no instance.
 */
package com.zoho.rtcp_core.connection

import com.zoho.rtcp_core.rtcp.VideoCaptureSpec

interface MediaDevices {
    /**
     * All requested kinds share one trackId, and the same VideoCaptureSpec goes to both video and
     * screen share.
     */
    suspend fun getUserMedia(trackId: String,
        audio: Boolean = false,
        video: Boolean = false,
        screenShare: Boolean = false,
        videoCaptureSpec: VideoCaptureSpec = VideoCaptureSpec(1080,720,15)
    ): MediaStream = getUserMedia {
        if (audio) this
            .audio(
                trackId = trackId
            )

        if (video) this
            .video(
                trackId = trackId,
                trackConstraints = videoCaptureSpec
            )

        if (screenShare) this
            .screenShare(
                trackId = trackId,
                trackConstraints = videoCaptureSpec
            )
    }

    suspend fun getUserMedia(
        constraints: MediaStreamConstraintsBuilder.() -> Unit
    ): MediaStream

    companion object : MediaDevices by AndroidMediaDevices.getMediaDevices()

}
