/*
 * Builds a local MediaStream from whatever a caller sets on a MediaStreamConstraintsBuilder. Each
 * requested kind (audio, camera video, screen share) gets its own source and track from the WebRtc
 * factory, and all of them go into one new stream. Permission checks run before the audio or
 * camera source is created and throw rather than return a partial stream. The latest camera
 * controller is kept in shared state that each camera request overwrites.
 */
package com.zoho.rtcp_core.connection

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import org.webrtc.MediaConstraints
import java.util.UUID

internal object MediaDevicesImpl : MediaDevices {
    /**
     * Holds only the most recent camera controller; screen share controllers are never stored
     * here.
     */
    private var videoCaptureController: VideoCaptureController? = null

    override suspend fun getUserMedia(
        constraints: MediaStreamConstraintsBuilder.() -> Unit
    ): MediaStream {
        val mediaStreamConstraintsBuilder = MediaStreamConstraintsBuilder()

        constraints.invoke(mediaStreamConstraintsBuilder)

        val mediaConstraints = mediaStreamConstraintsBuilder.constraints

        val audioStreamTrack = mediaConstraints.audio?.run {
            checkRecordAudioPermission()
            // When audio and video are both requested, the camera is checked here too, so a denied
            // camera fails before any audio source is made.
            if (mediaConstraints.video != null) checkCameraPermission()

            // Each entry of toMandatoryMap is stringified into a mandatory pair; for example, a
            // Boolean value true becomes "true".
            val androidConstraints = MediaConstraints().apply {
                mandatory.addAll(
                    toMandatoryMap().map { (key, value) ->
                        MediaConstraints.KeyValuePair(key.toString(), value.toString())
                    }
                )
            }
            val androidAudioSource = WebRtc.peerConnectionFactory.createAudioSource(
                androidConstraints
            )
            // mediaConstraints.audio is non-null here because run executes only on a non-null
            // receiver, and the source is kept with the track.
            AudioStreamTrack(
                android = WebRtc.peerConnectionFactory.createAudioTrack(
                    mediaConstraints.audio.trackId,
                    androidAudioSource
                ),
                audioSource = androidAudioSource
            )
        }

        val videoStreamTrack = mediaConstraints.video?.run {
            checkCameraPermission()

            // createVideoSource's boolean is WebRTC's screencast flag, so the camera passes false
            // and screen share passes true below.
            val externalTrace = false
            val cameraSource = WebRtc.peerConnectionFactory.createVideoSource(externalTrace)
            // The controller drives the same source the track is built from, along with whatever
            // external capturer CustomVideoCapturerManager holds at call time.
            videoCaptureController = CameraVideoCaptureController(
                videoTrackConstraints = mediaConstraints.video,
                videoSource = cameraSource,
                externalVideoCapturer = CustomVideoCapturerManager.externalVideoCapturer
            )
            VideoStreamTrack(
                android = WebRtc.peerConnectionFactory.createVideoTrack(
                    mediaConstraints.video.trackId,
                    cameraSource
                ),
                videoCaptureController = videoCaptureController
            )
        }

        // This controller is local to the call and reaches callers only through the returned
        // track.
        val screenStreamTrack = mediaConstraints.screenShare?.run {
            val externalTrace = true
            val screenShareSource = WebRtc.peerConnectionFactory.createVideoSource(externalTrace)
            val screenShareVideoCaptureController: VideoCaptureController =
                ScreenShareVideoCaptureController(
                    screenShareConstraints = mediaConstraints.screenShare,
                    videoSource = screenShareSource
                )
            VideoStreamTrack(
                android = WebRtc.peerConnectionFactory.createVideoTrack(
                    mediaConstraints.screenShare.trackId,
                    screenShareSource
                ),
                videoCaptureController = screenShareVideoCaptureController
            )
        }

        // The native stream gets a random UUID as its id, which MediaStream then adopts as its own
        // id.
        val androidMediaStream = WebRtc.peerConnectionFactory.createLocalMediaStream(
            UUID.randomUUID().toString()
        )
        val mediaStream = MediaStream(android = androidMediaStream)

        // Tracks are added in the order audio, camera, then screen, and absent kinds are skipped,
        // so a call with no constraints returns an empty stream.
        audioStreamTrack?.let(mediaStream::addTrack)

        videoStreamTrack?.let(mediaStream::addTrack)

        screenStreamTrack?.let(mediaStream::addTrack)

        return mediaStream
    }


    /**
     * Only PERMISSION_DENIED throws; any other result lets creation go on, and the camera check
     * below works the same way.
     */
    private fun checkRecordAudioPermission() {
        if (ContextCompat.checkSelfPermission(
                AppContextManager.applicationContext,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_DENIED
        ) {
            throw RecordAudioPermissionException()
        }
    }

    private fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                AppContextManager.applicationContext,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_DENIED
        ) {
            throw CameraPermissionException()
        }
    }
}
