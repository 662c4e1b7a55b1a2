/*
 * Feeds a video capturer into an engine video source. startCapture builds a texture helper on the
 * shared EGL context, initializes the capturer with it, the app context and the source's observer,
 * then starts capture at the subclass's width, height and frame rate. dispose stops and frees the
 * capturer, then the helper, then the source. The camera subclass picks a capturer, while the
 * screen subclass has none, so its startCapture returns at once.
 */
package com.zoho.rtcp_core.connection

import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource

class RecordAudioPermissionException : Exception("RECORD_AUDIO permission is not granted")

class CameraPermissionException : Exception("CAMERA permission is not granted")

/**
 * A capturer a host app hands in instead of the device camera.
 */
object CustomVideoCapturerManager {
    var externalVideoCapturer: VideoCapturer? = null
}

internal abstract class VideoCaptureController(private val videoSource: VideoSource) {
    protected abstract val videoCapturer: VideoCapturer?
    protected abstract val width: Int
    protected abstract val height: Int
    protected abstract val fps: Int
    private var helper: SurfaceTextureHelper? = null

    fun startCapture() {
        // With no capturer nothing is set up, and dispose then only releases the source.
        val capturer = videoCapturer ?: return
        helper = SurfaceTextureHelper.create("VideoCapture", WebRtc.getRootEglBase().eglBaseContext)
        // AppContextManager must have its context set before this, or the lateinit read throws.
        capturer.initialize(helper, AppContextManager.applicationContext, videoSource.capturerObserver)
        capturer.startCapture(width, height, fps)
    }

    fun dispose() {
        // Stops capture before disposing; the source goes last since the capturer feeds its
        // observer.
        videoCapturer?.stopCapture()
        videoCapturer?.dispose()
        helper?.dispose()
        helper = null
        videoSource.dispose()
    }
}

/**
 * The front camera first (or the external capturer when one is set).
 */
internal class CameraVideoCaptureController(
    videoTrackConstraints: VideoTrackConstraints,
    videoSource: VideoSource,
    externalVideoCapturer: VideoCapturer?,
) : VideoCaptureController(videoSource) {
    override val width = videoTrackConstraints.captureSpec.width
    override val height = videoTrackConstraints.captureSpec.height
    override val fps = videoTrackConstraints.captureSpec.fps
    /**
     * Built with the controller: an external capturer is used if present, else the first
     * front-facing camera, else the first camera; first() throws when the device lists no camera.
     */
    override val videoCapturer: VideoCapturer = externalVideoCapturer ?: Camera2Enumerator(AppContextManager.applicationContext).let { cameras ->
        cameras.createCapturer(cameras.deviceNames.firstOrNull { cameras.isFrontFacing(it) } ?: cameras.deviceNames.first(), null)
    }

    /**
     * Null for an external capturer that is not a camera capturer.
     */
    fun switchCamera() = (videoCapturer as? CameraVideoCapturer)?.switchCamera(null)

    fun isFrontCam(): Boolean? = (videoCapturer as? CameraVideoCapturer)?.isFrontFacing()
}

/**
 * Screen capture needs the host's screen-capture grant, which the SDK doesn't ask for; until a
 * capturer is handed in, the track carries no frames.
 */
internal class ScreenShareVideoCaptureController(
    screenShareConstraints: ScreenShareTrackConstraints,
    videoSource: VideoSource,
) : VideoCaptureController(videoSource) {
    override val width = screenShareConstraints.captureSpec.width
    override val height = screenShareConstraints.captureSpec.height
    override val fps = screenShareConstraints.captureSpec.fps
    override val videoCapturer: VideoCapturer? = null
}
