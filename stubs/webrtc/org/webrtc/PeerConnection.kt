// Stand-in for the org.webrtc peer connection (see Media.kt). Offers and answers are plain SDP
// text listing one m-line per track or data channel; setting a local description "gathers" one
// loopback host candidate; ICE reports CONNECTED once both descriptions are set; a remote offer's
// "a=msid:<stream> <track>" lines come out as remote tracks through onAddTrack. Callbacks run on one
// signalling thread per factory, as in the real library.
package org.webrtc

import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SessionDescription(@JvmField val type: Type, @JvmField val description: String) {
    enum class Type { OFFER, PRANSWER, ANSWER, ROLLBACK }
}

class IceCandidate(@JvmField val sdpMid: String, @JvmField val sdpMLineIndex: Int, @JvmField val sdp: String) {
    override fun toString(): String = "$sdpMid:$sdpMLineIndex:$sdp"
}

interface SdpObserver {
    fun onCreateSuccess(sdp: SessionDescription)
    fun onSetSuccess()
    fun onCreateFailure(error: String?)
    fun onSetFailure(error: String?)
}

class RtpReceiver internal constructor(private val track: MediaStreamTrack?) {
    fun track(): MediaStreamTrack? = track
}

class RtpSender internal constructor(private val track: MediaStreamTrack?) {
    fun track(): MediaStreamTrack? = track
}

class RtpTransceiver internal constructor(private val receiver: RtpReceiver) {
    fun getReceiver(): RtpReceiver = receiver
}

class DataChannel internal constructor(private val label: String, private val id: Int) {
    enum class State { CONNECTING, OPEN, CLOSING, CLOSED }

    class Init {
        @JvmField var id: Int = -1
        @JvmField var negotiated: Boolean = false
        @JvmField var ordered: Boolean = true
    }

    class Buffer(@JvmField val data: ByteBuffer, @JvmField val binary: Boolean)

    interface Observer {
        fun onBufferedAmountChange(previousAmount: Long)
        fun onStateChange()
        fun onMessage(buffer: Buffer)
    }

    private var observer: Observer? = null
    private var state = State.CONNECTING

    fun label(): String = label
    fun id(): Int = id
    fun state(): State = state
    fun registerObserver(observer: Observer) {
        this.observer = observer
    }

    fun unregisterObserver() {
        observer = null
    }

    /**
     * The buffer is dropped and reaches no peer, and only the channel's state decides the result,
     * unlike the library's send, which passes the data over the channel to the remote end.
     */
    fun send(buffer: Buffer): Boolean = state == State.OPEN

    fun close() {
        state = State.CLOSED
        observer?.onStateChange()
    }

    fun dispose() = unregisterObserver()

    internal fun open() {
        if (state == State.CONNECTING) {
            state = State.OPEN
            observer?.onStateChange()
        }
    }
}

class PeerConnection internal constructor(private val observer: Observer, private val signalling: ExecutorService) {
    enum class TlsCertPolicy { TLS_CERT_POLICY_SECURE, TLS_CERT_POLICY_INSECURE_NO_CHECK }
    enum class BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }
    enum class SdpSemantics { PLAN_B, UNIFIED_PLAN }
    enum class IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }
    enum class IceGatheringState { NEW, GATHERING, COMPLETE }
    enum class PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }
    enum class SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    class IceServer internal constructor(
        @JvmField val urls: List<String>,
        @JvmField val username: String,
        @JvmField val password: String,
        @JvmField val tlsCertPolicy: TlsCertPolicy,
        @JvmField val hostname: String,
    ) {
        override fun toString(): String = "$urls [$username:$password] [$tlsCertPolicy] [$hostname]"

        class Builder internal constructor(private val urls: List<String>) {
            private var username = ""
            private var password = ""
            private var tlsCertPolicy = TlsCertPolicy.TLS_CERT_POLICY_SECURE
            private var hostname = ""
            fun setUsername(username: String) = apply { this.username = username }
            fun setPassword(password: String) = apply { this.password = password }
            fun setTlsCertPolicy(policy: TlsCertPolicy) = apply { this.tlsCertPolicy = policy }
            fun setHostname(hostname: String) = apply { this.hostname = hostname }
            /**
             * ALPN protocols are ignored here and left out of the built server (as are elliptic
             * curves in the next setter), whereas the library's builder keeps both in the
             * IceServer it creates.
             */
            fun setTlsAlpnProtocols(protocols: List<String>?) = this
            fun setTlsEllipticCurves(curves: List<String>?) = this
            fun createIceServer() = IceServer(urls, username, password, tlsCertPolicy, hostname)
        }

        companion object {
            @JvmStatic
            fun builder(urls: List<String>) = Builder(urls)
        }
    }

    class RTCConfiguration(@JvmField val iceServers: List<IceServer>) {
        @JvmField var bundlePolicy = BundlePolicy.BALANCED
        @JvmField var sdpSemantics = SdpSemantics.UNIFIED_PLAN
    }

    interface Observer {
        fun onSignalingChange(newState: SignalingState)
        fun onIceConnectionChange(newState: IceConnectionState)
        fun onStandardizedIceConnectionChange(newState: IceConnectionState) {}
        fun onConnectionChange(newState: PeerConnectionState) {}
        fun onIceConnectionReceivingChange(receiving: Boolean)
        fun onIceGatheringChange(newState: IceGatheringState)
        fun onIceCandidate(candidate: IceCandidate)
        fun onIceCandidatesRemoved(candidates: Array<IceCandidate>)
        fun onAddStream(stream: MediaStream)
        fun onRemoveStream(stream: MediaStream)
        fun onDataChannel(dataChannel: DataChannel)
        fun onRenegotiationNeeded()
        fun onAddTrack(receiver: RtpReceiver, mediaStreams: Array<MediaStream>) {}
        fun onRemoveTrack(receiver: RtpReceiver) {}
        fun onTrack(transceiver: RtpTransceiver) {}
    }

    private val senders = mutableListOf<Pair<MediaStreamTrack, List<String>>>()
    private val dataChannels = mutableListOf<DataChannel>()
    private var local: SessionDescription? = null
    private var remote: SessionDescription? = null
    private val remoteCandidates = mutableListOf<IceCandidate>()
    private var iceState = IceConnectionState.NEW
    private var ufrag = newUfrag()

    private fun newUfrag() = UUID.randomUUID().toString().take(8)

    private fun describe(type: SessionDescription.Type, constraints: MediaConstraints): String {
        if (constraints.mandatory.any { it.key == "IceRestart" && it.value == "true" }) ufrag = newUfrag()
        val direction = if (type == SessionDescription.Type.OFFER) "sendonly" else "recvonly"
        val lines = mutableListOf("v=0", "o=- ${System.nanoTime()} 2 IN IP4 127.0.0.1", "s=-", "t=0 0")
        val remoteMedia = remote?.description?.lines()?.filter { it.startsWith("m=") }.orEmpty()
        val media = if (type == SessionDescription.Type.ANSWER) remoteMedia.map { it.removePrefix("m=").substringBefore(' ') }
        else senders.map { it.first.kind() } + dataChannels.map { "application" }
        media.forEachIndexed { mid, kind ->
            lines += "m=$kind 9 UDP/TLS/RTP/SAVPF 96"
            lines += "a=mid:$mid"
            lines += "a=ice-ufrag:$ufrag"
            if (type == SessionDescription.Type.OFFER && mid < senders.size) {
                lines += "a=msid:${senders[mid].second.firstOrNull() ?: "-"} ${senders[mid].first.id()}"
            }
            lines += if (kind == "application") "a=sctp-port:5000" else "a=$direction"
        }
        return lines.joinToString("\r\n", postfix = "\r\n")
    }

    fun createOffer(sdpObserver: SdpObserver, constraints: MediaConstraints) = signalling.execute {
        sdpObserver.onCreateSuccess(SessionDescription(SessionDescription.Type.OFFER, describe(SessionDescription.Type.OFFER, constraints)))
    }

    fun createAnswer(sdpObserver: SdpObserver, constraints: MediaConstraints) = signalling.execute {
        if (remote?.type != SessionDescription.Type.OFFER) sdpObserver.onCreateFailure("no remote offer")
        else sdpObserver.onCreateSuccess(SessionDescription(SessionDescription.Type.ANSWER, describe(SessionDescription.Type.ANSWER, constraints)))
    }

    fun setLocalDescription(sdpObserver: SdpObserver, sdp: SessionDescription) = signalling.execute {
        if (iceState == IceConnectionState.CLOSED) return@execute sdpObserver.onSetFailure("closed")
        local = sdp
        observer.onSignalingChange(if (sdp.type == SessionDescription.Type.OFFER) SignalingState.HAVE_LOCAL_OFFER else SignalingState.STABLE)
        sdpObserver.onSetSuccess()
        observer.onIceGatheringChange(IceGatheringState.GATHERING)
        observer.onIceCandidate(IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 ${9000 + (ufrag.hashCode() and 0xfff)} typ host ufrag $ufrag"))
        observer.onIceGatheringChange(IceGatheringState.COMPLETE)
        connectWhenReady()
    }

    fun setRemoteDescription(sdpObserver: SdpObserver, sdp: SessionDescription) = signalling.execute {
        if (iceState == IceConnectionState.CLOSED) return@execute sdpObserver.onSetFailure("closed")
        if (!sdp.description.startsWith("v=0")) return@execute sdpObserver.onSetFailure("malformed SDP")
        remote = sdp
        observer.onSignalingChange(if (sdp.type == SessionDescription.Type.OFFER) SignalingState.HAVE_REMOTE_OFFER else SignalingState.STABLE)
        sdp.description.lines().filter { it.startsWith("a=msid:") }.forEach { line ->
            val ids = line.removePrefix("a=msid:").trim().split(' ')
            val streamId = ids[0]
            val trackId = ids.getOrElse(1) { streamId }
            val video = sdp.description.substringBefore(line).substringAfterLast("m=").startsWith("video")
            val track = if (video) VideoTrack(trackId, null) else AudioTrack(trackId)
            val stream = MediaStream(streamId).apply { if (track is VideoTrack) addTrack(track) else addTrack(track as AudioTrack) }
            val receiver = RtpReceiver(track)
            observer.onAddTrack(receiver, arrayOf(stream))
            observer.onTrack(RtpTransceiver(receiver))
        }
        sdpObserver.onSetSuccess()
        connectWhenReady()
    }

    private fun connectWhenReady() {
        if (local != null && remote != null && iceState != IceConnectionState.CONNECTED) {
            iceState = IceConnectionState.CONNECTED
            observer.onIceConnectionChange(IceConnectionState.CHECKING)
            observer.onIceConnectionChange(IceConnectionState.CONNECTED)
            observer.onStandardizedIceConnectionChange(IceConnectionState.CONNECTED)
            observer.onConnectionChange(PeerConnectionState.CONNECTED)
            dataChannels.forEach { it.open() }
        }
    }

    /**
     * The candidate is only recorded in remoteCandidates and is never used to connect, unlike the
     * library, which hands it to ICE; the connection reports CONNECTED here only once both
     * descriptions are set.
     */
    fun addIceCandidate(candidate: IceCandidate): Boolean = remoteCandidates.add(candidate)

    fun addTrack(track: MediaStreamTrack, streamIds: List<String>): RtpSender {
        senders += track to streamIds
        return RtpSender(track)
    }

    /**
     * Only the label and init.id are used here; ordered and negotiated are ignored, whereas the
     * library applies them to the channel it creates.
     */
    fun createDataChannel(label: String, init: DataChannel.Init): DataChannel =
        DataChannel(label, init.id).also { dataChannels += it }

    fun iceConnectionState(): IceConnectionState = iceState

    fun close() = signalling.execute {
        if (iceState != IceConnectionState.CLOSED) {
            iceState = IceConnectionState.CLOSED
            dataChannels.forEach { it.close() }
            observer.onIceConnectionChange(IceConnectionState.CLOSED)
            observer.onConnectionChange(PeerConnectionState.CLOSED)
        }
    }

    fun dispose() = close()
}

class PeerConnectionFactory private constructor() {
    private val signalling: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "signalling").apply { isDaemon = true } }

    class Builder internal constructor() {
        fun createPeerConnectionFactory() = PeerConnectionFactory()
    }

    /**
     * The configuration is ignored in this stub (ICE servers, bundle policy, SDP semantics),
     * whereas the library builds the connection from it.
     */
    fun createPeerConnection(configuration: PeerConnection.RTCConfiguration, observer: PeerConnection.Observer): PeerConnection =
        PeerConnection(observer, signalling)

    fun createAudioSource(constraints: MediaConstraints) = AudioSource(constraints)
    /**
     * The source is ignored here, so nothing links the track to it, unlike the library, whose
     * audio track takes its audio from the given source.
     */
    fun createAudioTrack(id: String, source: AudioSource) = AudioTrack(id)
    fun createVideoSource(isScreencast: Boolean) = VideoSource(isScreencast)
    fun createVideoTrack(id: String, source: VideoSource) = VideoTrack(id, source)
    fun createLocalMediaStream(label: String) = MediaStream(label)
    fun dispose() {
        signalling.shutdown()
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
