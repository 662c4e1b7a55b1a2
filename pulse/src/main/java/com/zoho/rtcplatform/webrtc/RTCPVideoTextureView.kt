// A plain stand-in of the video renderer (a renderer is not rebuilt here, and the media engine
// stand-in carries no pixels): the view takes a meeting video's frames, reports the first one and
// every change of size to its listener, and draws nothing.
package com.zoho.rtcplatform.webrtc

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingVideo
import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.VideoFrame
import org.webrtc.VideoSink

class RTCPVideoTextureView(
    context: Context,
    attrs: AttributeSet?,
    private val meetingVideo: RTCPMeetingVideo,
) : TextureView(context, attrs), VideoSink {
    private var listener: VideoRendererListener? = null
    private var firstFrame = true
    private var frameSize = Triple(0, 0, 0)
    var scalingType: RendererCommon.ScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT
        private set
    var mirror: Boolean = false
        private set

    fun initRenderer(
        sharedContext: EglBase.Context,
        rendererListener: VideoRendererListener,
        scalingType: RendererCommon.ScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT,
    ) {
        listener = rendererListener
        this.scalingType = scalingType
    }

    /** This view shows the sink's frames. */
    fun setTarget(videoSink: com.zoho.rtcp_core.rtcp.VideoSink) {
        videoSink.androidTarget = this
    }

    /** This view shows the sink's frames behind the main view. */
    fun setBackground(videoSink: com.zoho.rtcp_core.rtcp.VideoSink) {
        videoSink.androidSecondaryTarget = this
    }

    fun setMirror(mirror: Boolean) {
        this.mirror = mirror
    }

    fun release() {
        listener = null
        if (meetingVideo.videoSink.androidTarget === this) meetingVideo.videoSink.androidTarget = null
        if (meetingVideo.videoSink.androidSecondaryTarget === this) meetingVideo.videoSink.androidSecondaryTarget = null
    }

    override fun onFrame(frame: VideoFrame?) {
        frame ?: return
        val size = Triple(frame.rotatedWidth, frame.rotatedHeight, frame.rotation)
        post {
            if (firstFrame) {
                firstFrame = false
                listener?.onFirstFrameReceived()
            }
            if (size != frameSize) {
                frameSize = size
                listener?.onFrameResolutionChanged(size.first, size.second, size.third)
            }
        }
    }
}
