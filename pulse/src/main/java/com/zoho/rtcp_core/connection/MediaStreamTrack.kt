/*
 * Wraps engine tracks so that id, kind and enabled are read straight from the engine track on
 * every access. stop tears down what each wrapper owns: audio tracks also release their source,
 * and video tracks dispose their capture controller before the track itself. A local video track
 * starts capturing as soon as it is built.
 */
package com.zoho.rtcp_core.connection

/**
 * A local or remote track over the engine's track.
 */
abstract class MediaStreamTrack internal constructor(val android: org.webrtc.MediaStreamTrack) {
    val id: String get() = android.id()
    val kind: String get() = android.kind()

    var enabled: Boolean
        get() = android.enabled()
        set(value) {
            android.setEnabled(value)
        }

    /**
     * Disables the track before disposing it; after this the engine track is gone, so id, kind and
     * enabled must not be read.
     */
    open fun stop() {
        android.setEnabled(false)
        android.dispose()
    }
}

class AudioStreamTrack internal constructor(
    android: org.webrtc.AudioTrack,
    private val audioSource: org.webrtc.AudioSource? = null,
) : MediaStreamTrack(android) {
    override fun stop() {
        super.stop()
        audioSource?.dispose()
    }
}

class VideoStreamTrack internal constructor(
    android: org.webrtc.VideoTrack,
    private val videoCaptureController: VideoCaptureController? = null,
) : MediaStreamTrack(android) {
    private val videoTrack get() = android as org.webrtc.VideoTrack

    init {
        // Remote tracks pass no controller, so only local tracks begin capturing here.
        videoCaptureController?.startCapture()
    }

    fun addSink(sink: org.webrtc.VideoSink) = videoTrack.addSink(sink)

    fun removeSink(sink: org.webrtc.VideoSink) = videoTrack.removeSink(sink)

    fun switchCamera() = (videoCaptureController as? CameraVideoCaptureController)?.switchCamera()

    /** Null for a remote or screen track. */
    fun isFrontCam(): Boolean? = (videoCaptureController as? CameraVideoCaptureController)?.isFrontCam()

    /**
     * The capturer and its source are released first, then the base class disables and disposes
     * the track.
     */
    override fun stop() {
        videoCaptureController?.dispose()
        super.stop()
    }
}
