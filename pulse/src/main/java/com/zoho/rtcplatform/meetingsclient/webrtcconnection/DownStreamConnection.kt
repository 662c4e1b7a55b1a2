/*
 * Manages one receive-only WebRTC peer connection per media mode: it accepts a remote offer,
 * produces an answer, and attaches incoming video tracks to sinks kept per stream ID. The caller
 * creates the connection and then passes the offer to setOfferSDP. The answer SDP is stored and
 * handed to the listener together with the first locally gathered ICE candidate, while later
 * candidates accumulate for getIceCandidates. An ICE Failed state, or a Disconnected state that
 * persists, starts a retry loop; whenever the websocket is reported connected, that loop disposes
 * the connection and asks the listener to rebuild it.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

import com.zoho.rtcp_core.connection.BundlePolicy
import com.zoho.rtcp_core.connection.DataChannel
import com.zoho.rtcp_core.connection.IceCandidate
import com.zoho.rtcp_core.connection.IceConnectionState
import com.zoho.rtcp_core.connection.IceGatheringState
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
import com.zoho.rtcp_core.rtcp.VideoSink
import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.data.getIODispatcher

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * mediaConnectionMode decides whether incoming tracks become video sinks, and whether
 * getMeetingVideo ignores the requested stream ID.
 */
class DownStreamConnection(
    private val coroutineScope: CoroutineScope,
    private val mediaConnectionMode: MediaConnectionMode,
) {
    companion object {
        /**
         * Milliseconds between iterations of the retry loop in startReconnection.
         */
        const val RECONNECTION_INTERVAL: Long = 1000
        /**
         * Milliseconds waited after ICE Failed before reconnection starts unconditionally.
         */
        const val ICE_ERROR_DELAY: Long = 2000
        /**
         * Milliseconds a Disconnected state may last; if ICE has not reported Connected by then,
         * reconnection starts.
         */
        const val ICE_STATE_CHECKING_DELAY: Long = 2000
    }

    /**
     * Candidates from the remote side; setRemoteIceCandidates stores them and they reach the
     * connection only when addRemoteIceCandidates is called.
     */
    private var remoteIceCandidates: MutableList<IceCandidate>? = null
    /**
     * Null until the first local candidate arrives. That candidate goes out with the answer and is
     * not stored here, so this list holds only the second and later ones.
     */
    private var iceCandidateList: MutableList<IceCandidate>? = null
    private var listener: DownStreamConnectionListener? = null

    private var peerConnection: PeerConnection? = null
    private val meetingVideos: HashMap<String, RTCPMeetingVideo> = HashMap()
    /**
     * Set from the created answer before setLocalDescription runs, so it is ready when gathering
     * yields the first candidate; dispose and startReconnection clear it.
     */
    private var answerSDP: String? = null
    private var isConnected: Boolean = false
    /**
     * True from the start of a reconnection until ICE reports Connected; it is passed to the
     * listener so it can tell a first connection from a restored one.
     */
    private var reconnection: Boolean = false
    private var reconnectionJob: Job? = null
    private var iceStateJob: Job? = null
    var streamIds: List<String> = emptyList()

    /**
     * Depending on the event, these are invoked from the main dispatcher, an IO coroutine, the
     * retry loop or directly from connection callbacks.
     */
    interface DownStreamConnectionListener {
        fun onRemoteVideo(screenShareStreamId: String) {}
        fun onAnswerCreated(sdp: String, iceCandidate: IceCandidate, reconnection: Boolean)
        fun onConnected(reconnection: Boolean)
        fun onFailed()
        fun onReconnection()
    }

    /**
     * Builds the peer connection from the TURN server list with max-compat bundling and
     * unified-plan SDP, then registers callbacks; the retry loop polls webSocketConnected later.
     */
    fun createConnection(
        turnServer: TurnServer,
        webSocketConnected: () -> Boolean,
        downStreamConnectionListener: DownStreamConnectionListener
    ) {
        // A second call while a connection exists does nothing, and does not replace the listener;
        // after dispose the field is null, so a new connection is built.
        if (peerConnection != null) return
        this.listener = downStreamConnectionListener
        val rtcConfiguration = RtcConfiguration(
            bundlePolicy = BundlePolicy.MaxCompat,
            iceServers = turnServer.toIceServersList(),
            sdpSemantics = SdpSemantics.UNIFIED_PLAN
        )
        peerConnection = PeerConnection(rtcConfiguration)
        observers(webSocketConnected)
    }

    private fun observers(webSocketConnected: () -> Boolean) {
        // Callbacks are registered inside a launched coroutine, so they are in place only once the
        // scope runs it, not necessarily when createConnection returns.
        coroutineScope.launch(coroutineScope.coroutineContext) {
            peerConnection?.setPeerConnectionCallbacks(object : PeerConnectionCallbacks {
                override fun onSignalingStateChange(signalingState: SignalingState) {}

                override fun onIceConnectionStateChange(iceConnectionState: IceConnectionState) {
                    Log.d(
                        message = "DownStreamConnection observers onIceConnectionStateChange " +
                                "mediaConnectionMode = ${mediaConnectionMode}, iceConnectionState = $iceConnectionState"
                    )
                    when (iceConnectionState) {
                        // The listener receives the flag before it is cleared, so
                        // onConnected(true) marks a finished reconnection; cancelling the job then
                        // stops the retry loop.
                        IceConnectionState.Connected -> {
                            listener?.onConnected(reconnection)
                            reconnection = false
                            isConnected = true
                            reconnectionJob?.cancel()
                            reconnectionJob = null
                        }

                        IceConnectionState.Failed -> {
                            isConnected = false
                            iceStateJob?.cancel()
                            // Failed does not wait for recovery: after 2000 ms reconnection
                            // starts, whatever state ICE is in by then. Any pending timer,
                            // including a Disconnected check, is cancelled first so that only one
                            // runs.
                            iceStateJob = CoroutineScope(getIODispatcher()).launch {
                                delay(ICE_ERROR_DELAY)
                                startReconnection(webSocketConnected)
                                listener?.onFailed()
                            }
                        }

                        IceConnectionState.Disconnected -> {
                            isConnected = false
                            // Give the connection a moment to recover before reconnecting
                            iceStateJob?.cancel()
                            iceStateJob = CoroutineScope(getIODispatcher()).launch {
                                delay(ICE_STATE_CHECKING_DELAY)
                                // Example: with Disconnected at 0 ms and Connected at 1500 ms,
                                // isConnected is true and the check at 2000 ms does nothing; if
                                // the connection is still down at 2000 ms, it reconnects.
                                if (!isConnected) {
                                    startReconnection(webSocketConnected)
                                    listener?.onFailed()
                                }
                            }
                        }

                        else -> {}
                    }
                }

                override fun onStandardizedIceConnection(iceConnectionState: IceConnectionState) {}

                override fun onRemovedIceCandidates(iceCandidates: List<IceCandidate>) {}

                override fun onDataChannel(dataChannel: DataChannel) {}

                // Only the first stream of the event is used, and its ID becomes the key for the
                // stored video.
                override fun onTrack(trackEvent: TrackEvent) {
                    Log.d(
                        message = "DownStreamConnection observers onTrack mediaConnectionMode = ${mediaConnectionMode} " +
                                trackEvent.streams[0].id
                    )
                    if (mediaConnectionMode == MediaConnectionMode.VIDEO ||
                        mediaConnectionMode == MediaConnectionMode.SCREEN_SHARE
                    ) {
                        // Sink creation and the map update run on the main dispatcher; a track
                        // that is not a VideoStreamTrack is logged but not stored.
                        CoroutineScope(Dispatchers.Main).launch {
                            val id = trackEvent.streams[0].id
                            val videoSink = VideoSink(id, mediaConnectionMode == MediaConnectionMode.SCREEN_SHARE)
                            val videoTrack = trackEvent.transceiver.receiver.track as? VideoStreamTrack
                            videoTrack?.let {
                                it.addSink(videoSink)
                                // A later track with the same stream ID replaces the earlier
                                // entry.
                                meetingVideos[id] = RTCPMeetingVideo(it, videoSink.getVideoSinkDetails(), videoSink)
                                RTCPMeetingsClient.instance().logger
                            }
                            // Only screen-share mode announces the new stream, matching
                            // getMeetingVideo, which ignores the requested ID in that mode.
                            if (mediaConnectionMode == MediaConnectionMode.SCREEN_SHARE) {
                                listener?.onRemoteVideo(id)
                            }
                            Log.d(message = "DownStreamConnection observers onTrack meetingVideos $meetingVideos videoTrack $videoTrack")
                        }
                    }
                }

                override fun onRemoveTrack(rtpReceiver: RtpReceiver) {}

                override fun onIceGatheringState(iceGatheringState: IceGatheringState) {}

                override fun onIceCandidate(iceCandidate: IceCandidate) {
                    Log.d(
                        message = "DownStreamConnection observers onIceCandidate " +
                                "mediaConnectionMode = ${mediaConnectionMode}, iceCandidate = $iceCandidate"
                    )
                    // The first candidate is sent together with the answer; later ones are collected
                    if (iceCandidateList == null) {
                        iceCandidateList = mutableListOf()
                        answerSDP?.let {
                            listener?.onAnswerCreated(it, iceCandidate, reconnection)
                        }
                    } else {
                        iceCandidateList?.add(iceCandidate)
                    }
                }

                override fun onNegotiationNeeded() {}

                override fun onConnectionStateChange(peerConnectionState: PeerConnectionState) {}
            })
        }
    }

    /**
     * Returns after launching the work, not after the answer exists; the answer reaches the
     * listener later through the first ICE candidate callback. Does nothing if no connection has
     * been created.
     */
    suspend fun setOfferSDP(desc: String) {
        Log.d(message = "DownStreamConnection setOfferSDP mediaConnectionMode = $mediaConnectionMode, scope = $coroutineScope, peerConnection = ${peerConnection}")
        coroutineScope.launch(coroutineScope.coroutineContext) {
            peerConnection?.apply {
                val sessionDescription =
                    SessionDescription(
                        type = SessionDescriptionType.Offer,
                        sdp = desc
                    )
                setRemoteDescription(
                    sdpObserver = object : SdpObserverCallbacks {
                        override fun onCreateSuccess(description: SessionDescription) {
                            Log.d(message = "DownStreamConnection createAnswer mediaConnectionMode = $mediaConnectionMode response createAnswer $description")
                        }

                        // The answer is created only after the remote offer has been applied.
                        override fun onSetSuccess() {
                            Log.d(message = "DownStreamConnection setOfferSDP mediaConnectionMode = $mediaConnectionMode onSetSuccess ")
                            coroutineScope.launch {
                                peerConnection?.apply {
                                    createAnswer(
                                        options = OfferAnswerOptions()
                                    )?.let { answeredSDP ->
                                        Log.d(message = "DownStreamConnection setOfferSDP mediaConnectionMode = $mediaConnectionMode createAnswer " +
                                                    "$answeredSDP ")
                                        answerSDP = answeredSDP.sdp
                                        // Setting the local description starts candidate
                                        // gathering, which drives onIceCandidate and with it the
                                        // onAnswerCreated callback.
                                        peerConnection?.setLocalDescription(
                                            description = answeredSDP
                                        )
                                    }
                                }
                            }
                        }

                        override fun onCreateFailure(error: String?) {
                            Log.d(message = "DownStreamConnection setOfferSDP mediaConnectionMode = $mediaConnectionMode onCreateFailure $error")
                            RTCPMeetingsClient.instance().logger
                        }

                        override fun onSetFailure(error: String?) {
                            Log.d(message = "DownStreamConnection setOfferSDP mediaConnectionMode = $mediaConnectionMode onSetFailure $error")
                            RTCPMeetingsClient.instance().logger
                        }
                    },
                    description = sessionDescription
                )
            }
        }
    }

    /**
     * Replaces any earlier stored candidates; none reach the connection until
     * addRemoteIceCandidates is called.
     */
    fun setRemoteIceCandidates(iceCandidates: List<IceCandidate>) {
        remoteIceCandidates = iceCandidates.toMutableList()
    }

    /**
     * Adds every stored candidate on each call, so repeated calls add them again; with no
     * connection or no stored list it does nothing.
     */
    fun addRemoteIceCandidates() {
        remoteIceCandidates?.forEach {
            peerConnection?.addIceCandidate(it)
        }
    }

    /**
     * Returns a copy, or null before the first local candidate arrives or after a reset.
     */
    fun getIceCandidates(): List<IceCandidate>? {
        return iceCandidateList?.toList()
    }

    fun isConnectionCreated(): Boolean {
        return peerConnection != null
    }

    fun isReconnecting(): Boolean {
        return reconnection
    }

    /**
     * In screen-share mode the ID is ignored and the first stored video is returned; HashMap order
     * is unspecified, so with several entries the choice is undefined. Other modes look up the
     * exact stream ID.
     */
    fun getMeetingVideo(streamID: String = ""): RTCPMeetingVideo? {
        return if (mediaConnectionMode == MediaConnectionMode.SCREEN_SHARE) {
            if (meetingVideos.values.isNotEmpty()) meetingVideos.values.first() else null
        } else {
            meetingVideos[streamID]
        }
    }

    /**
     * Has no effect for stream IDs with no stored video.
     */
    fun setTimestampToReceiveStream(streamID: String, timestamp: Long) {
        meetingVideos[streamID]?.videoSink?.serverTimestamp = timestamp
    }

    /**
     * Stops the retry loop without waiting for ICE to report Connected.
     */
    fun onSendReconnectionSuccess() {
        reconnectionJob?.cancel()
        reconnectionJob = null
    }

    /**
     * The retry job is kept while reconnecting, because that job calls dispose itself and would
     * otherwise cancel its own loop.
     */
    fun dispose() {
        Log.d(message = "DownStreamConnection mediaConnectionMode = $mediaConnectionMode dispose called")
        if (!reconnection) {
            reconnectionJob?.cancel()
            reconnectionJob = null
        }
        iceStateJob?.cancel()
        iceStateJob = null
        peerConnection?.close()
        peerConnection = null
        answerSDP = null
        iceCandidateList = null
        // Stored videos stay in the map after disposal and only their mute detectors are stopped,
        // so getMeetingVideo can still return them.
        meetingVideos.values.forEach {
            it.videoSink.stopMuteDetector()
        }
    }

    /**
     * Clears the answer and candidate list so that the next negotiation again sends its first
     * candidate with a fresh answer.
     */
    private fun startReconnection(webSocketConnected: () -> Boolean) {
        iceCandidateList = null
        answerSDP = null
        reconnection = true
        reconnectionJob?.cancel()
        reconnectionJob = null
        // Retry every interval until the reconnection succeeds and this job is cancelled
        reconnectionJob = CoroutineScope(coroutineScope.coroutineContext).launch {
            while (isActive) {
                Log.d(message = "startReconnection reconnectionJob running for downstream mediaConnectionMode = $mediaConnectionMode")
                // Each pass with the websocket up tears down the connection and asks the listener
                // to reconnect. The loop runs about once per 1000 ms until Connected or
                // onSendReconnectionSuccess cancels it.
                if (webSocketConnected() == true) {
                    dispose()
                    listener?.onReconnection()
                }
                delay(RECONNECTION_INTERVAL)
            }
        }
    }
}
