/*
 * Wraps the engine's peer connection in plain Kotlin types: the enums and value classes here
 * translate configuration, descriptions and candidates in both directions. Each engine observer
 * event becomes a call on one PeerConnectionCallbacks. Events reported before
 * setPeerConnectionCallbacks are queued under the connection's lock and replayed in arrival order
 * once callbacks are set. Offer, answer and local description calls suspend on an SdpObserver,
 * while the remote description reports through a callback object, and close drops callbacks and
 * the queue before disposing the engine connection.
 */
package com.zoho.rtcp_core.connection

import com.zoho.rtcp_core.rtcp.DataChannelDataType
import com.zoho.rtcp_core.rtcp.toDataChannelDataType
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.webrtc.MediaConstraints
import org.webrtc.SdpObserver

/**
 * Mapped to the engine by uppercased name, so MaxBundle becomes MAXBUNDLE.
 */
enum class BundlePolicy { Balanced, MaxBundle, MaxCompat }

/**
 * Mapped by exact name, so entries must match the engine's spelling.
 */
enum class SdpSemantics { PLAN_B, UNIFIED_PLAN }

/**
 * Converted from the engine by ordinal, so entries must stay in the engine's order.
 */
enum class SignalingState { Stable, HaveLocalOffer, HaveLocalPranswer, HaveRemoteOffer, HaveRemotePranswer, Closed }

/**
 * Converted from the engine by ordinal, so entries must stay in the engine's order.
 */
enum class PeerConnectionState { New, Connecting, Connected, Disconnected, Failed, Closed }

/**
 * Read from the engine by ordinal and written to it by uppercased name, for example Pranswer
 * becomes PRANSWER.
 */
enum class SessionDescriptionType { Offer, Pranswer, Answer, Rollback }

/**
 * Only these three settings reach the engine; everything else keeps the engine's defaults.
 */
class RtcConfiguration(
    val bundlePolicy: BundlePolicy = BundlePolicy.Balanced,
    val iceServers: List<IceServer> = emptyList(),
    val sdpSemantics: SdpSemantics = SdpSemantics.UNIFIED_PLAN,
)

/**
 * Sent to the engine as the mandatory IceRestart constraint, with the string value true or false.
 */
data class OfferAnswerOptions(val iceRestart: Boolean = false)

data class SessionDescription(val type: SessionDescriptionType, val sdp: String) {
    /**
     * Builds a new engine description on each read.
     */
    internal val android get() = org.webrtc.SessionDescription(org.webrtc.SessionDescription.Type.valueOf(type.name.uppercase()), sdp)
}

data class IceCandidate(val sdpMid: String, val sdpMLineIndex: Int, val candidate: String) {
    internal val android get() = org.webrtc.IceCandidate(sdpMid, sdpMLineIndex, candidate)
}

/**
 * track is null when the engine's receiver track is neither audio nor video.
 */
class RtpReceiver internal constructor(val track: MediaStreamTrack?)

class RtpTransceiver internal constructor(val receiver: RtpReceiver)

class TrackEvent internal constructor(val streams: List<MediaStream>, val transceiver: RtpTransceiver)

/**
 * Used only by setRemoteDescription, which forwards all four engine callbacks and converts only
 * the description type.
 */
interface SdpObserverCallbacks {
    fun onCreateSuccess(sessionDescription: SessionDescription)
    fun onCreateFailure(error: String?)
    fun onSetSuccess()
    fun onSetFailure(error: String?)
}

/**
 * Every call comes through deliver, either at once on the thread the engine reports on or later in
 * one batch from setPeerConnectionCallbacks.
 */
interface PeerConnectionCallbacks {
    fun onIceCandidate(iceCandidate: IceCandidate)
    fun onIceConnectionStateChange(iceConnectionState: IceConnectionState)
    fun onSignalingStateChange(signalingState: SignalingState)
    fun onTrack(track: TrackEvent)
    fun onStandardizedIceConnection(iceConnectionState: IceConnectionState)
    fun onConnectionStateChange(connectionState: PeerConnectionState)
    fun onIceGatheringState(iceGatheringState: IceGatheringState)
    fun onDataChannel(dataChannel: DataChannel)
    fun onNegotiationNeeded()
    fun onRemoveTrack(receiver: RtpReceiver)
    fun onRemovedIceCandidates(candidates: List<IceCandidate>)
}

interface DataChannelObserver {
    fun onMessage(data: DataChannelDataType)
}

/**
 * Owns the engine channel: close unregisters the observer, then closes and disposes the channel,
 * in that order.
 */
class DataChannel internal constructor(private val android: org.webrtc.DataChannel) {
    /** Each binary message is parsed into a [DataChannelDataType] for this observer. */
    var messageObserver: DataChannelObserver? = null
        set(value) {
            // Every assignment registers a new engine observer; assigning null still registers
            // one, and its message handler then does nothing.
            field = value
            android.registerObserver(object : org.webrtc.DataChannel.Observer {
                override fun onBufferedAmountChange(previousAmount: Long) {}
                override fun onStateChange() {}
                override fun onMessage(buffer: org.webrtc.DataChannel.Buffer) {
                    // Uses the captured value rather than the field, so each message goes to the
                    // observer assigned when this registration was made.
                    value?.onMessage(buffer.data.toDataChannelDataType())
                }
            })
        }

    fun close() {
        android.unregisterObserver()
        android.close()
        android.dispose()
    }
}

/**
 * Maps by position, so IceConnectionState must list its entries in the engine's order.
 */
private fun org.webrtc.PeerConnection.IceConnectionState.toCommon() = IceConnectionState.entries[ordinal]

/**
 * A peer connection whose offer and answer calls suspend until the engine answers; a failed call
 * gives null.
 */
class PeerConnection(rtcConfiguration: RtcConfiguration) {
    private var callbacks: PeerConnectionCallbacks? = null
    /**
     * Events waiting for callbacks; setPeerConnectionCallbacks replays and clears them.
     */
    private val pending = mutableListOf<PeerConnectionCallbacks.() -> Unit>()

    /** Events the engine reports before the callbacks are set wait for them. */
    @Synchronized
    private fun deliver(event: PeerConnectionCallbacks.() -> Unit) {
        // Holding the lock here and in setPeerConnectionCallbacks means an event is either queued
        // before the replay or sent to the new callbacks, never lost in between.
        callbacks?.event() ?: pending.add(event)
    }

    /**
     * Created during construction with the observer below, so events can fire before the
     * constructor returns; callbacks and pending are declared above this so they already exist
     * when deliver runs.
     */
    private val android: org.webrtc.PeerConnection = WebRtc.peerConnectionFactory.createPeerConnection(
        org.webrtc.PeerConnection.RTCConfiguration(rtcConfiguration.iceServers.map { it.native }).apply {
            // For example MaxBundle becomes MAXBUNDLE; sdpSemantics below uses the name as it is,
            // such as UNIFIED_PLAN.
            bundlePolicy = org.webrtc.PeerConnection.BundlePolicy.valueOf(rtcConfiguration.bundlePolicy.name.uppercase())
            sdpSemantics = org.webrtc.PeerConnection.SdpSemantics.valueOf(rtcConfiguration.sdpSemantics.name)
        },
        object : org.webrtc.PeerConnection.Observer {
            override fun onSignalingChange(newState: org.webrtc.PeerConnection.SignalingState) {
                deliver { onSignalingStateChange(SignalingState.entries[newState.ordinal]) }
            }

            override fun onIceConnectionChange(newState: org.webrtc.PeerConnection.IceConnectionState) {
                deliver { onIceConnectionStateChange(newState.toCommon()) }
            }

            override fun onStandardizedIceConnectionChange(newState: org.webrtc.PeerConnection.IceConnectionState) {
                deliver { onStandardizedIceConnection(newState.toCommon()) }
            }

            override fun onConnectionChange(newState: org.webrtc.PeerConnection.PeerConnectionState) {
                deliver { onConnectionStateChange(PeerConnectionState.entries[newState.ordinal]) }
            }

            override fun onIceConnectionReceivingChange(receiving: Boolean) {}

            override fun onIceGatheringChange(newState: org.webrtc.PeerConnection.IceGatheringState) {
                deliver { onIceGatheringState(IceGatheringState.entries[newState.ordinal]) }
            }

            override fun onIceCandidate(candidate: org.webrtc.IceCandidate) {
                deliver { onIceCandidate(IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp)) }
            }

            override fun onIceCandidatesRemoved(candidates: Array<org.webrtc.IceCandidate>) {
                deliver { onRemovedIceCandidates(candidates.map { IceCandidate(it.sdpMid, it.sdpMLineIndex, it.sdp) }) }
            }

            // Stream events are ignored; tracks reach callers through onAddTrack.
            override fun onAddStream(stream: org.webrtc.MediaStream) {}
            override fun onRemoveStream(stream: org.webrtc.MediaStream) {}

            override fun onDataChannel(dataChannel: org.webrtc.DataChannel) {
                deliver { onDataChannel(DataChannel(dataChannel)) }
            }

            override fun onRenegotiationNeeded() {
                deliver { onNegotiationNeeded() }
            }

            override fun onAddTrack(receiver: org.webrtc.RtpReceiver, mediaStreams: Array<org.webrtc.MediaStream>) {
                // A new wrapper is made for each event, with no capture controller or source, so
                // stopping it only disables and disposes the engine track.
                val track = when (val track = receiver.track()) {
                    is org.webrtc.VideoTrack -> VideoStreamTrack(track)
                    is org.webrtc.AudioTrack -> AudioStreamTrack(track)
                    else -> null
                }
                // Each engine stream is wrapped and given the same track wrapper; when the track
                // kind is unknown, the streams stay without it.
                val streams = mediaStreams.map { stream -> MediaStream(stream).also { s -> track?.let(s::addTrack) } }
                // The transceiver only carries the receiver and is built from the event, not read
                // from the engine.
                deliver { onTrack(TrackEvent(streams, RtpTransceiver(RtpReceiver(track)))) }
            }

            override fun onRemoveTrack(receiver: org.webrtc.RtpReceiver) {
                val track = when (val track = receiver.track()) {
                    is org.webrtc.VideoTrack -> VideoStreamTrack(track)
                    is org.webrtc.AudioTrack -> AudioStreamTrack(track)
                    else -> null
                }
                // This wrapper is a new object, not the one handed to onTrack, so callers must
                // match tracks by id.
                deliver { onRemoveTrack(RtpReceiver(track)) }
            }
        },
    )

    /**
     * Replays queued events in arrival order and then clears them; calling it again redirects only
     * later events.
     */
    @Synchronized
    fun setPeerConnectionCallbacks(peerConnectionCallbacks: PeerConnectionCallbacks) {
        callbacks = peerConnectionCallbacks
        pending.forEach { peerConnectionCallbacks.it() }
        pending.clear()
    }

    /**
     * Only IceRestart is set; other offer and answer constraints keep the engine defaults.
     */
    private fun OfferAnswerOptions.toConstraints() = MediaConstraints().apply {
        mandatory.add(MediaConstraints.KeyValuePair("IceRestart", iceRestart.toString()))
    }

    /**
     * Resumes with the created description, or with null on failure and the error text dropped;
     * the set callbacks are empty because this observer serves only creation.
     */
    private suspend fun create(offer: Boolean, options: OfferAnswerOptions): SessionDescription? =
        suspendCancellableCoroutine { continuation ->
            val observer = object : SdpObserver {
                override fun onCreateSuccess(sdp: org.webrtc.SessionDescription) {
                    // The type maps by ordinal, so the engine's ANSWER becomes Answer.
                    val type = SessionDescriptionType.entries[sdp.type.ordinal]
                    continuation.resume(SessionDescription(type, sdp.description))
                }

                override fun onCreateFailure(error: String?) = continuation.resume(null)
                override fun onSetSuccess() {}
                override fun onSetFailure(error: String?) {}
            }
            // Cancelling the coroutine does not stop the engine call; a later resume on the
            // cancelled continuation is ignored.
            if (offer) android.createOffer(observer, options.toConstraints())
            else android.createAnswer(observer, options.toConstraints())
        }

    /**
     * Null when the engine reports a creation failure.
     */
    suspend fun createOffer(options: OfferAnswerOptions): SessionDescription? = create(true, options)

    /**
     * Needs a remote offer already set; without one the engine fails and this gives null.
     */
    suspend fun createAnswer(options: OfferAnswerOptions): SessionDescription? = create(false, options)

    /** Suspends until the engine took it; false when it refused. */
    suspend fun setLocalDescription(description: SessionDescription): Boolean =
        suspendCancellableCoroutine { continuation ->
            android.setLocalDescription(object : SdpObserver {
                // Creation callbacks do not fire for a set call, so they are left empty.
                override fun onCreateSuccess(sdp: org.webrtc.SessionDescription) {}
                override fun onCreateFailure(error: String?) {}
                override fun onSetSuccess() = continuation.resume(true)
                override fun onSetFailure(error: String?) = continuation.resume(false)
            }, description.android)
        }

    /**
     * Unlike setLocalDescription, this does not suspend; the outcome arrives on sdpObserver from
     * the engine.
     */
    fun setRemoteDescription(sdpObserver: SdpObserverCallbacks, description: SessionDescription) {
        android.setRemoteDescription(object : SdpObserver {
            // The description type converts by ordinal, the same way as for created descriptions.
            override fun onCreateSuccess(sdp: org.webrtc.SessionDescription) =
                sdpObserver.onCreateSuccess(SessionDescription(SessionDescriptionType.entries[sdp.type.ordinal], sdp.description))

            override fun onCreateFailure(error: String?) = sdpObserver.onCreateFailure(error)
            override fun onSetSuccess() = sdpObserver.onSetSuccess()
            override fun onSetFailure(error: String?) = sdpObserver.onSetFailure(error)
        }, description.android)
    }

    /**
     * Returns the engine's immediate answer, false when it rejects the candidate.
     */
    fun addIceCandidate(iceCandidate: IceCandidate): Boolean = android.addIceCandidate(iceCandidate.android)

    fun addTrack(track: MediaStreamTrack) {
        // The track id doubles as its only stream id, so each track is announced in a stream of
        // its own name.
        android.addTrack(track.android, listOf(track.id))
    }

    /**
     * Null when the engine cannot create the channel; Init carries only the id, and other settings
     * keep the engine defaults.
     */
    fun createDataChannel(label: String, id: Int): DataChannel? =
        android.createDataChannel(label, org.webrtc.DataChannel.Init().apply { this.id = id })?.let { DataChannel(it) }

    fun close() {
        // Callbacks and the queue are cleared under the lock first, so an event reported during
        // disposal is queued rather than delivered.
        synchronized(this) { callbacks = null; pending.clear() }
        // Tracks and data channels from this connection are not released here; their own stop or
        // close does that.
        android.dispose()
    }
}
