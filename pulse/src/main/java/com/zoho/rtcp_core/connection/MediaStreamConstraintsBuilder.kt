/*
 * Collects which local tracks to create (audio, camera video, screen share) into one constraints
 * value. Each builder call replaces only its own field through copy, so calling the same method
 * twice keeps the last settings. AndroidMediaDevices hands out MediaDevicesImpl.
 */
package com.zoho.rtcp_core.connection

import com.zoho.rtcp_core.rtcp.VideoCaptureSpec

/**
 * The map asks the engine for echo cancellation, automatic gain control, noise suppression and
 * high-pass filtering; trackId is not part of it.
 */
internal data class AudioTrackConstraints(val trackId: String) {
    /** The audio processing asked of the engine. */
    fun toMandatoryMap(): Map<String, Any> = mapOf(
        "googEchoCancellation" to true,
        "googAutoGainControl" to true,
        "googNoiseSuppression" to true,
        "googHighpassFilter" to true,
    )
}

internal data class VideoTrackConstraints(val trackId: String, val captureSpec: VideoCaptureSpec)

internal data class ScreenShareTrackConstraints(val trackId: String, val captureSpec: VideoCaptureSpec)

class MediaStreamConstraintsBuilder {
    /**
     * Starts from MediaStreamConstraints' defaults and is readable only inside the module.
     */
    internal var constraints = MediaStreamConstraints()
        private set

    fun audio(trackId: String) = apply { constraints = constraints.copy(audio = AudioTrackConstraints(trackId)) }

    fun video(trackId: String, trackConstraints: VideoCaptureSpec) =
        apply { constraints = constraints.copy(video = VideoTrackConstraints(trackId, trackConstraints)) }

    fun screenShare(trackId: String, trackConstraints: VideoCaptureSpec) =
        apply { constraints = constraints.copy(screenShare = ScreenShareTrackConstraints(trackId, trackConstraints)) }
}

internal object AndroidMediaDevices {
    fun getMediaDevices(): MediaDevices = MediaDevicesImpl
}
