// Stand-in for the org.webrtc media engine: the served Android build's native code can't load on
// the JVM. Only the members the meeting SDK calls; no audio or video is encoded or sent. Tracks,
// sources and sinks keep their state; a capturer hands plain frames (size and time only) to its
// source's sinks at the asked rate.
package org.webrtc

import android.content.Context
import java.util.Timer
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.fixedRateTimer

class VideoFrame(val rotatedWidth: Int, val rotatedHeight: Int, val rotation: Int, val timestampNs: Long)

fun interface VideoSink {
    fun onFrame(frame: VideoFrame?)
}

open class MediaStreamTrack internal constructor(private val id: String, private val kind: String) {
    private var enabled = true
    fun id(): String = id
    fun kind(): String = kind
    fun enabled(): Boolean = enabled
    fun setEnabled(enable: Boolean): Boolean {
        enabled = enable
        return true
    }
    open fun dispose() {}
}

class AudioTrack internal constructor(id: String) : MediaStreamTrack(id, "audio")

class VideoTrack internal constructor(id: String, private val source: VideoSource?) : MediaStreamTrack(id, "video") {
    private val sinks = CopyOnWriteArrayList<VideoSink>()
    private val forward = VideoSink { frame -> if (enabled()) sinks.forEach { it.onFrame(frame) } }

    init {
        source?.sinks?.add(forward)
    }

    fun addSink(sink: VideoSink) {
        if (sink !in sinks) sinks.add(sink)
    }

    fun removeSink(sink: VideoSink) {
        sinks.remove(sink)
    }

    override fun dispose() {
        source?.sinks?.remove(forward)
        sinks.clear()
    }
}

class MediaStream(@JvmField val id: String) {
    @JvmField val audioTracks = mutableListOf<AudioTrack>()
    @JvmField val videoTracks = mutableListOf<VideoTrack>()
    fun addTrack(track: AudioTrack): Boolean = audioTracks.add(track)
    fun addTrack(track: VideoTrack): Boolean = videoTracks.add(track)
}

class MediaConstraints {
    class KeyValuePair(val key: String, val value: String)

    @JvmField val mandatory: MutableList<KeyValuePair> = mutableListOf()
    @JvmField val optional: MutableList<KeyValuePair> = mutableListOf()
}

class AudioSource internal constructor(val constraints: MediaConstraints) {
    fun dispose() {}
}

interface CapturerObserver {
    fun onCapturerStarted(success: Boolean)
    fun onCapturerStopped()
    fun onFrameCaptured(frame: VideoFrame)
}

class VideoSource internal constructor(val isScreencast: Boolean) {
    internal val sinks = CopyOnWriteArrayList<VideoSink>()
    val capturerObserver: CapturerObserver = object : CapturerObserver {
        override fun onCapturerStarted(success: Boolean) {}
        override fun onCapturerStopped() {}
        override fun onFrameCaptured(frame: VideoFrame) = sinks.forEach { it.onFrame(frame) }
    }

    fun dispose() = sinks.clear()
}

class SurfaceTextureHelper private constructor(val threadName: String) {
    fun dispose() {}

    companion object {
        @JvmStatic
        fun create(threadName: String, sharedContext: EglBase.Context?): SurfaceTextureHelper =
            SurfaceTextureHelper(threadName)
    }
}

interface VideoCapturer {
    fun initialize(helper: SurfaceTextureHelper?, context: Context?, observer: CapturerObserver)
    fun startCapture(width: Int, height: Int, framerate: Int)
    fun stopCapture()
    fun dispose()
    fun isScreencast(): Boolean = false
}

/** A camera: while started, it hands a frame of the asked size to its observer framerate times a second. */
class CameraVideoCapturer internal constructor(private var deviceName: String, private val enumerator: Camera2Enumerator) :
    VideoCapturer {
    interface CameraSwitchHandler {
        fun onCameraSwitchDone(isFrontCamera: Boolean)
        fun onCameraSwitchError(errorDescription: String?)
    }

    private var observer: CapturerObserver? = null
    private var timer: Timer? = null

    override fun initialize(helper: SurfaceTextureHelper?, context: Context?, observer: CapturerObserver) {
        this.observer = observer
    }

    override fun startCapture(width: Int, height: Int, framerate: Int) {
        stopCapture()
        observer?.onCapturerStarted(true)
        // Frames arrive on a daemon timer thread every 1000/framerate ms (33 ms at 30 fps) with
        // rotation 0 and no pixels, where the library's camera capturer delivers the sensor's
        // frames with their rotation on its camera thread.
        timer = fixedRateTimer("camera-$deviceName", true, 0L, 1000L / framerate.coerceAtLeast(1)) {
            observer?.onFrameCaptured(VideoFrame(width, height, 0, System.nanoTime()))
        }
    }

    override fun stopCapture() {
        timer?.cancel()?.also { observer?.onCapturerStopped() }
        timer = null
    }

    fun switchCamera(handler: CameraSwitchHandler?) {
        // The switch and the handler call both happen before this returns, while the library
        // switches on its camera thread and calls the handler later.
        deviceName = enumerator.deviceNames.first { it != deviceName }
        handler?.onCameraSwitchDone(enumerator.isFrontFacing(deviceName))
    }

    fun isFrontFacing(): Boolean = enumerator.isFrontFacing(deviceName)

    override fun dispose() = stopCapture()
}

/** Two cameras, front and back. */
class Camera2Enumerator(context: Context?) {
    /**
     * Fixed names here; the library lists the device's camera ids.
     */
    val deviceNames: Array<String> = arrayOf("front", "back")
    fun isFrontFacing(deviceName: String): Boolean = deviceName == "front"
    fun isBackFacing(deviceName: String): Boolean = deviceName == "back"
    /**
     * The events handler is ignored, so none of its camera callbacks are ever made.
     */
    fun createCapturer(deviceName: String, eventsHandler: Any?): CameraVideoCapturer =
        CameraVideoCapturer(deviceName, this)
}

interface EglBase {
    interface Context

    val eglBaseContext: Context
    fun release()

    companion object {
        @JvmStatic
        fun create(): EglBase = object : EglBase {
            override val eglBaseContext: Context = object : Context {}
            override fun release() {}
        }
    }
}

class RendererCommon {
    enum class ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }
}
