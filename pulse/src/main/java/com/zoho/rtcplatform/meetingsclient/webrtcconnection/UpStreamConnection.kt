/*
 * Manages one outgoing WebRTC peer connection that sends local audio or camera video, with
 * mediaConnectionMode choosing which track enable, disable and isEnabled act on. createConnection
 * builds the PeerConnection and registers its callbacks. Tracks are created by createAudioTrack or
 * createVideoTrack and attached by addAudioTrack or addVideoTrack. createOffer stores the offer
 * SDP, which is handed to the listener together with the first gathered ICE candidate; later
 * candidates collect in iceCandidates. The answer and remote candidates arrive through
 * setAnswerSDP and addIceCandidates. On ICE Failed, or Disconnected lasting past a delay, a loop
 * keeps creating ICE-restart offers until one is set, and dispose releases all of this state.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

import com.zoho.rtcp_core.connection.AudioStreamTrack
import com.zoho.rtcp_core.connection.BundlePolicy
import com.zoho.rtcp_core.connection.DataChannel
import com.zoho.rtcp_core.connection.IceCandidate
import com.zoho.rtcp_core.connection.IceConnectionState
import com.zoho.rtcp_core.connection.IceGatheringState
import com.zoho.rtcp_core.connection.MediaDevices
import com.zoho.rtcp_core.connection.OfferAnswerOptions
import com.zoho.rtcp_core.connection.PeerConnection
import com.zoho.rtcp_core.connection.PeerConnectionCallbacks
import com.zoho.rtcp_core.connection.PeerConnectionState
import com.zoho.rtcp_core.connection.RtcConfiguration
import com.zoho.rtcp_core.connection.RtpReceiver
import com.zoho.rtcp_core.connection.SdpObserverCallbacks
import com.zoho.rtcp_core.connection.SdpSemantics
import com.zoho.rtcp_core.connection.SessionDescription
import com.zoho.rtcp_core.connection.SessionDescriptionType
import com.zoho.rtcp_core.connection.SignalingState
import com.zoho.rtcp_core.connection.TrackEvent
import com.zoho.rtcp_core.connection.VideoStreamTrack
import com.zoho.rtcp_core.rtcp.TurnServer
import com.zoho.rtcp_core.rtcp.VideoCaptureSpec
import com.zoho.rtcp_core.rtcp.VideoSink
import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.data.PermissionsUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * coroutineScope runs offers, answers, track creation and the reconnection and disconnect-check
 * jobs, while ioDispatcher is used only to register the peer connection callbacks.
 */
internal class UpStreamConnection(
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
    private val mediaConnectionMode: MediaConnectionMode
) {
    /**
     * Null until createConnection and again after dispose; most methods silently do nothing while
     * it is null.
     */
    private var peerConnection: PeerConnection? = null
    private var audioTrack: AudioStreamTrack? = null
    private var videoTrack: VideoStreamTrack? = null
    private var screenShareTrack: VideoStreamTrack? = null
    /**
     * Built by createVideoTrack around the camera track and its sink; enable and disable attach
     * and detach that sink.
     */
    private var meetingVideo: RTCPMeetingVideo? = null
    private var videoCaptureSpec: VideoCaptureSpec? = null
    private var listener: UpStreamConnectionListener? = null
    /**
     * Null means no candidate has been gathered since the connection was created or since the last
     * startReconnection. The first candidate turns it into an empty list and goes out with the
     * offer instead, so the list holds only the later candidates.
     */
    var iceCandidates: MutableList<IceCandidate>? = null
        private set
    /**
     * Written before setLocalDescription and read in onIceCandidate when the first candidate
     * arrives, so it must be set by then for onOfferCreated to fire.
     */
    private var offerSDP: String? = null
    /**
     * Set by ICE state changes and read by the delayed Disconnected check to decide whether the
     * link recovered in time.
     */
    private var isConnected = false

    /**
     * True from startReconnection until the next Connected state or dispose; it is forwarded to
     * the listener so offers and connections can be told apart from the first ones.
     */
    private var reconnection: Boolean = false
    private var reconnectionJob: Job? = null
    private var iceStateJob: Job? = null

    fun createConnection(
        turnServer: TurnServer,
        webSocketConnected: (() -> Boolean),
        upStreamConnectionListener: UpStreamConnectionListener
    ) {
        // A second call while a connection exists is ignored, keeping the first listener and TURN
        // servers.
        if (peerConnection == null) {
            listener = upStreamConnectionListener
            val configuration = RtcConfiguration(
                bundlePolicy = BundlePolicy.MaxCompat,
                iceServers = turnServer.toIceServersList(),
                sdpSemantics = SdpSemantics.UNIFIED_PLAN
            )
            peerConnection = PeerConnection(configuration)
            // Callbacks are registered inside a coroutine launched on ioDispatcher, so they may
            // not be in place yet when this returns.
            observers(webSocketConnected)
        }
    }

    /**
     *  Creating offer
     */
    suspend fun createOffer() {
        // Launched rather than awaited, so this returns before the offer exists; the listener
        // learns of it through onOfferCreated.
        coroutineScope.launch(coroutineScope.coroutineContext) {
            val peerConnection = this@UpStreamConnection.peerConnection ?: return@launch
            val offerAnswerOptions = OfferAnswerOptions()
            val sessionDescription = peerConnection.createOffer(offerAnswerOptions)
            sessionDescription?.let {
                offerSDP = sessionDescription.sdp
                // Reads the field again, so a dispose during createOffer skips setting the local
                // description.
                this@UpStreamConnection.peerConnection?.setLocalDescription(sessionDescription)
            }
        }
    }

    /**
     * Set the answer as remote description
     */
    suspend fun setAnswerSDP(answerSDP: String) {
        // Fire-and-forget: success or failure of setting the answer is only logged, never reported
        // to the listener.
        coroutineScope.launch(coroutineScope.coroutineContext) {
            peerConnection?.let { peerConnection ->
                val sessionDescription =
                    SessionDescription(SessionDescriptionType.Answer, answerSDP)
                peerConnection.setRemoteDescription(object : SdpObserverCallbacks {
                    override fun onCreateFailure(error: String?) {
                        Log.d("UpStreamConnection setAnswerSDP mediaConnectionMode = $mediaConnectionMode onCreateFailure $error")
                        RTCPMeetingsClient.instance().logger
                    }

                    override fun onCreateSuccess(sessionDescription: SessionDescription) {
                        Log.d("UpStreamConnection setAnswerSDP mediaConnectionMode = $mediaConnectionMode onCreateSuccess $sessionDescription ")
                    }

                    override fun onSetSuccess() {
                        Log.d("UpStreamConnection setAnswerSDP onSetSuccess mediaConnectionMode = $mediaConnectionMode")
                    }

                    override fun onSetFailure(error: String?) {
                        Log.d("UpStreamConnection setAnswerSDP onSetFailure $error ")
                        RTCPMeetingsClient.instance().logger
                    }
                }, sessionDescription)
            }
        }
    }

    /**
     * Add Ice Candidate
     */
    fun addIceCandidates(iceCandidates: List<IceCandidate>) {
        // Candidates are applied in list order; with no connection they are dropped.
        iceCandidates.forEach { iceCandidate ->
            peerConnection?.addIceCandidate(iceCandidate)
        }
    }

    /**
     * Add audio track
     */
    fun addAudioTrack() {
        // No-op until createAudioTrack has produced a track.
        val audioTrack = audioTrack ?: return
        peerConnection?.addTrack(audioTrack)
    }

    /**
     * Add Video track
     */
    fun addVideoTrack() {
        val videoTrack = videoTrack ?: return
        peerConnection?.addTrack(videoTrack)
    }

    /**
     * Audio permission should be handled by the client. After confirming all required permissions
     * addAudioTrack can be invoked.
     */
    suspend fun createAudioTrack(uniqueKey: Long) {
        // The track is created only once and only when audio permission is already granted;
        // otherwise this returns without a track, and audioTrackCreated stays false.
        if (audioTrack == null && !PermissionsUtil.needAudioPermission()) {
            withContext(coroutineScope.coroutineContext) {
                // For example, uniqueKey 42 gives "rtcp_local_audio_track42". The same id is used
                // to pull the track back out of the returned stream, and the cast leaves
                // audioTrack null if it is not an audio track.
                val id = "rtcp_local_audio_track$uniqueKey"
                audioTrack = MediaDevices.getUserMedia(
                    trackId = id,
                    audio = true
                ).getTrackById(id) as? AudioStreamTrack

                audioTrack?.enabled = true
            }
        }
    }

    /**
     * Video permission should be handled by the client. After confirming all required permissions
     * addVideoTrack can be invoked.
     */
    suspend fun createVideoTrack(
        videoCaptureSpec: VideoCaptureSpec,
        uniqueKey: Long
    ): RTCPMeetingVideo? {
        // Returns the existing meetingVideo unchanged when a track already exists or video
        // permission is missing.
        if (videoTrack == null && !PermissionsUtil.needVideoPermission()) {
            this.videoCaptureSpec = videoCaptureSpec
            // A throwaway scope is built only to obtain a Main-dispatcher context, so capture
            // setup runs on the main thread.
            val dispatcher = CoroutineScope(Dispatchers.Main).coroutineContext
           withContext(dispatcher) {
               try {
                   val id = "rtcp_local_video_track$uniqueKey"
                   videoTrack = MediaDevices.getUserMedia(
                       trackId = id,
                       video = true,
                       videoCaptureSpec = videoCaptureSpec
                   ).getTrackById(id) as? VideoStreamTrack

                   // The sink is attached at creation; disable removes it and enable adds it back.
                   val videoSink = VideoSink("", isScreenShare = false)

                   videoTrack?.enabled = true
                   videoTrack?.addSink(videoSink)
                   // Mirroring defaults to on only when isFrontCam reports true, so a null result
                   // counts as the back camera.
                   meetingVideo = videoTrack?.let { videoTrack ->
                       RTCPMeetingVideo(
                           videoTrack = videoTrack,
                           videoSinkDetails = videoSink.getVideoSinkDetails(),
                           videoSink = videoSink,
                           mirrorVideo = videoTrack.isFrontCam() == true
                       )
                   }
                   RTCPMeetingsClient.instance().logger
               }catch (e:Exception){
                   Log.d("createVideoTrack error happened $e")
               }
            }
        }
        return meetingVideo
    }

    /**
     * Together with videoTrackCreated, this decides whether ICE failures trigger reconnection.
     */
    fun audioTrackCreated(): Boolean = audioTrack != null

    fun videoTrackCreated(): Boolean = videoTrack != null

    fun getLocalMeetingVideo(): RTCPMeetingVideo? = meetingVideo

    fun updateMirrorLocalVideoState(isMirrored: Boolean) {
        // copy replaces the stored value only; RTCPMeetingVideo instances returned earlier keep
        // the old mirror flag.
        meetingVideo = meetingVideo?.copy(mirrorVideo = isMirrored)
    }

    fun enable() {
        when (mediaConnectionMode) {
            MediaConnectionMode.AUDIO -> audioTrack?.enabled = true
            // The track is enabled before its sink is re-attached, and disable undoes these steps
            // in reverse order.
            MediaConnectionMode.VIDEO -> {
                videoTrack?.enabled = true
                meetingVideo?.let { meetingVideo->
                    videoTrack?.addSink(meetingVideo.videoSink)
                }
            }

            MediaConnectionMode.SCREEN_SHARE -> screenShareTrack?.enabled = true
        }
    }

    fun disable() {
        when (mediaConnectionMode) {
            MediaConnectionMode.AUDIO -> audioTrack?.enabled = false
            MediaConnectionMode.VIDEO -> {
                meetingVideo?.let { meetingVideo->
                    videoTrack?.removeSink(meetingVideo.videoSink)
                }
                videoTrack?.enabled = false
            }

            MediaConnectionMode.SCREEN_SHARE -> screenShareTrack?.enabled = false
        }
    }

    /**
     * Reports false when the track for this mode does not exist.
     */
    fun isEnabled(): Boolean {
        return when (mediaConnectionMode) {
            MediaConnectionMode.AUDIO -> audioTrack?.enabled ?: false
            MediaConnectionMode.VIDEO -> videoTrack?.enabled ?: false
            MediaConnectionMode.SCREEN_SHARE -> screenShareTrack?.enabled ?: false
        }
    }

    fun isConnectionCreated(): Boolean {
        return peerConnection != null
    }

    fun isReconnecting(): Boolean {
        return reconnection
    }

    /**
     * Returns the camera facing after the switch, or null with no video track; meetingVideo's
     * mirror flag is left for updateMirrorLocalVideoState.
     */
    suspend fun flipCamera(): Boolean? {
        return withContext(coroutineScope.coroutineContext) {
            videoTrack?.switchCamera()
            videoTrack?.isFrontCam()
        }
    }

    /**
     * The reconnection and disconnect-check jobs are cancelled before the connection is closed.
     * Resetting iceCandidates and offerSDP means a later connection's first candidate again
     * triggers onOfferCreated. The listener is kept until the next createConnection replaces it.
     */
    fun dispose() {
        videoTrack?.stop()
        videoTrack = null
        screenShareTrack?.stop()
        screenShareTrack = null
        audioTrack?.stop()
        audioTrack = null
        reconnectionJob?.cancel()
        reconnectionJob = null
        reconnection = false
        iceStateJob?.cancel()
        iceStateJob = null
        peerConnection?.close()
        peerConnection = null
        iceCandidates = null
        // Stops the sink's mute detector before the wrapper is dropped.
        meetingVideo?.videoSink?.stopMuteDetector()
        meetingVideo = null
        videoCaptureSpec = null
        offerSDP = null
    }

    private fun observers(webSocketConnected: () -> Boolean) {
        coroutineScope.launch(ioDispatcher) {

            peerConnection?.setPeerConnectionCallbacks(object : PeerConnectionCallbacks {
                override fun onIceCandidate(iceCandidate: IceCandidate) {
                    // The first candidate is sent together with the offer
                    if (iceCandidates == null) {
                        iceCandidates = mutableListOf()
                        offerSDP?.let {
                            listener?.onOfferCreated(it, iceCandidate, reconnection)
                        }
                    } else {
                        // Stored, not sent; callers read them through the public iceCandidates
                        // getter.
                        iceCandidates?.add(iceCandidate)
                    }
                }

                override fun onIceConnectionStateChange(iceConnectionState: IceConnectionState) {
                    when (iceConnectionState) {
                        IceConnectionState.Connected -> {
                            // The listener sees the old reconnection flag before it is reset, so
                            // it can tell a recovery from a first connect.
                            listener?.onConnected(reconnection)
                            reconnectionJob?.cancel()
                            reconnection = false
                            isConnected = true
                        }

                        IceConnectionState.Failed -> {
                            isConnected = false
                            // With no local audio or video track, a Failed state is ignored and no
                            // reconnection starts.
                            if (audioTrackCreated() || videoTrackCreated()) {
                                startReconnection(webSocketConnected)
                                listener?.onFailed()
                            }
                        }

                        // Give the connection a moment to recover before treating it as failed
                        IceConnectionState.Disconnected -> {
                            isConnected = false
                            if (audioTrackCreated() || videoTrackCreated()) {
                                // The job is a child of coroutineScope's Job, so it is cancelled
                                // along with that scope.
                                iceStateJob?.cancel()
                                iceStateJob = coroutineScope.launch {
                                    delay(DownStreamConnection.ICE_STATE_CHECKING_DELAY)
                                    // If a Connected state arrived during the delay, this check
                                    // does nothing.
                                    if (!isConnected) {
                                        startReconnection(webSocketConnected)
                                        listener?.onFailed()
                                    }
                                }

                            }
                        }

                        else -> {}
                    }
                }

                // The remaining callbacks are intentionally empty for the sending side.
                override fun onSignalingStateChange(signalingState: SignalingState) {
                }

                override fun onTrack(track: TrackEvent) {
                }

                override fun onStandardizedIceConnection(iceConnectionState: IceConnectionState) {
                }

                override fun onConnectionStateChange(connectionState: PeerConnectionState) {
                }

                override fun onIceGatheringState(iceGatheringState: IceGatheringState) {
                }

                override fun onDataChannel(dataChannel: DataChannel) {
                }

                override fun onNegotiationNeeded() {
                }

                override fun onRemoveTrack(receiver: RtpReceiver) {
                }

                override fun onRemovedIceCandidates(candidates: List<IceCandidate>) {
                }

            })

        }
    }

    private fun startReconnection(webSocketConnected: () -> Boolean) {
        // Clearing these makes the first candidate after the ICE-restart offer go out again
        // through onOfferCreated, now with reconnection set to true.
        iceCandidates = null
        offerSDP = null
        reconnection = true
        reconnectionJob?.cancel()
        // The job is a child of coroutineScope's Job, so cancelling that scope also stops
        // reconnection. It runs until an ICE-restart offer is set, or until cancelled by a
        // Connected state, another startReconnection or dispose.
        reconnectionJob = CoroutineScope(coroutineScope.coroutineContext).launch {
            while (isActive) {
                Log.d("startReconnection reconnectionJob running for upstream mediaConnectionMode = $mediaConnectionMode")
                // While the websocket is down, no offer is attempted and the loop just waits for
                // the next round.
                if (webSocketConnected.invoke()) {
                    peerConnection?.let { pc ->
                        val offerAnswerOptions = OfferAnswerOptions(iceRestart = true)
                        val sessionDescription = pc.createOffer(offerAnswerOptions)
                        sessionDescription?.let {
                            offerSDP = sessionDescription.sdp
                            // Only a true result from setLocalDescription ends the loop; false or
                            // null falls through to the delay and another restart offer.
                            if (peerConnection?.setLocalDescription(sessionDescription) == true) return@launch
                        }
                    }
                }
                // For example, if the websocket stays down for three rounds, three intervals pass
                // before the first restart offer is tried.
                delay(DownStreamConnection.RECONNECTION_INTERVAL)
            }
        }
    }

    /**
     * onOfferCreated carries the offer SDP with the first gathered candidate, and onFailed is
     * called right after reconnection has been started.
     */
    interface UpStreamConnectionListener {
        fun onOfferCreated(offerSDP: String, iceCandidate: IceCandidate, reconnection: Boolean)
        fun onConnected(reconnection: Boolean)
        fun onFailed()
    }

    companion object

}
