/*
 * Runs one WebRTC peer connection that receives sync data over a data channel and turns each
 * message into video, speaker or generic callbacks on a single listener. createConnection builds
 * the connection, the receive channel and the state callbacks. createOffer then sets a local
 * offer, and the first gathered ICE candidate hands that offer to the listener; setAnswerSDP and
 * addIceCandidates complete the exchange. An ICE disconnect or failure starts a timer that reports
 * the failure and then polls the web socket; once the socket is up, the connection is disposed and
 * the listener is asked to rebuild it. All state lives in mutable fields shared by these callbacks
 * and coroutines.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

import com.zoho.rtcp_core.connection.BundlePolicy
import com.zoho.rtcp_core.connection.DataChannel
import com.zoho.rtcp_core.connection.DataChannelObserver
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
import com.zoho.rtcp_core.rtcp.DataChannelDataType
import com.zoho.rtcp_core.rtcp.TurnServer
import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.data.IODispatcher
import com.zoho.rtcplatform.meetingsclient.domain.rtcpJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

/**
 * coroutineScope runs offer, answer, callback registration and reconnection polling. The failure
 * timers run in fresh scopes on IODispatcher, so only failureTimerJob can stop them.
 */
class DataChannelConnection(private val coroutineScope: CoroutineScope) {

    private var peerConnection : PeerConnection? = null
    private var sendDataChannel : DataChannel? = null
    private var receiveDataChannel : DataChannel? = null
    private var offerSDP : String? = null
    /**
     * True only between a Connected ICE state and the next Disconnected or Failed state. The
     * disconnect timer reads it to decide whether to report a failure.
     */
    private var isConnected= false
    /**
     * Set by startReconnection and cleared on Connected. It is passed to onOfferCreated and
     * onConnected so the listener can tell a rebuilt connection apart. dispose does not reset it,
     * so it carries over into the next createConnection.
     */
    private var reconnection= false
   /**
    * Null means no local candidate has been seen in the current offer round. The first candidate
    * only creates the empty list and later ones are appended. dispose and startReconnection both
    * reset it to null.
    */
   var iceCandidates : MutableList<IceCandidate>? = null
       private set
    /**
     * Each new job replaces and cancels the previous one, and dispose cancels both.
     */
    private var reconnectionJob: Job? = null
    private var failureTimerJob: Job? = null

    interface DataChannelConnectionListener{
        fun onOfferCreated(offerSdp: String, iceCandidate: IceCandidate, reconnection: Boolean)
        fun onConnected( reconnection: Boolean)
        fun onFailed()
        fun onReconnection()
        fun onVideoMessage(videoMapData: Map<String, String>, timeStampMap: Map<String, Long>?)
        fun onAudioMessage(speakersList: List<String>)
        fun onDataReceived(data: Map<String, JsonElement>)
    }

    private var listener : DataChannelConnectionListener? = null


    /**
     * Does nothing while a peer connection exists, so a second call before dispose keeps the old
     * connection and callbacks. isWebSocketConnected is captured for the reconnection loop.
     */
    fun createConnection(turnServer: TurnServer, isWebSocketConnected: () -> Boolean) {
        if(peerConnection == null) {
            val iceServers = turnServer.toIceServersList()
            val configuration =
                RtcConfiguration(
                    bundlePolicy = BundlePolicy.MaxCompat,
                    iceServers = iceServers,
                    sdpSemantics = SdpSemantics.UNIFIED_PLAN
                )
            peerConnection = PeerConnection(configuration)
            createReceiveDataChannel()
            observers(isWebSocketConnected)
        }
    }

   /**
    * Returns as soon as the coroutine is launched and does not wait for the offer. With no peer
    * connection or a null offer, nothing is stored and the listener never gets an offer.
    */
   suspend fun createOffer() {
       coroutineScope.launch(coroutineScope.coroutineContext) {
           val offerAnswerOptions = OfferAnswerOptions()
           val sessionDescription =
               peerConnection?.createOffer(offerAnswerOptions)
           if (sessionDescription != null) {
               // Stored before setLocalDescription so it is already present when onIceCandidate
               // reports the first candidate.
               offerSDP = sessionDescription.sdp
               peerConnection?.setLocalDescription(sessionDescription)
           }
       }
    }

    fun setDataChannelConnectionListener(dataChannelConnectionListener: DataChannelConnectionListener) {
        listener =   dataChannelConnectionListener
    }

  /**
   * Suspends until setRemoteDescription returns in the scope's context. Success or failure is only
   * logged and never reaches the listener.
   */
  suspend  fun setAnswerSDP(answerSdp: String) {
      withContext(coroutineScope.coroutineContext) {
          val sdp = SessionDescription(SessionDescriptionType.Answer, answerSdp)
          peerConnection?.setRemoteDescription(object: SdpObserverCallbacks{
              override fun onCreateSuccess(sessionDescription: SessionDescription) {
                  Log.d(message = "DataChannelConnection setAnswerSDP onCreateSuccess ${sessionDescription}")
              }

              override fun onCreateFailure(error: String?) {
                  Log.d(message = "DataChannelConnection setAnswerSDP onCreateFailure ${error}")
                  RTCPMeetingsClient.instance().logger
              }

              override fun onSetSuccess() {
                  Log.d(message = "DataChannelConnection setAnswerSDP onSetSuccess ")
              }

              override fun onSetFailure(error: String?) {
                  Log.d(message = "DataChannelConnection setAnswerSDP onSetFailure ${error}")
                  RTCPMeetingsClient.instance().logger
              }

          }, sdp)
      }
    }

    /**
     * Candidates are added in list order. They are dropped without notice when no peer connection
     * exists, and an empty list does nothing.
     */
    fun addIceCandidates(iceCandidates: List<IceCandidate>) {
        iceCandidates.forEach {
            peerConnection?.addIceCandidate(it)
        }

    }

    fun isConnectionCreated(): Boolean {
        return peerConnection!=null
    }

    /**
     * True from the moment ICE failure handling starts reconnection until the next Connected
     * state.
     */
    fun isReconnecting(): Boolean {
        return reconnection
        
    }

    /**
     * Timers are cancelled first so a pending failure or reconnect loop cannot act on the
     * torn-down connection. The listener and reconnection flag are kept, so createConnection can
     * reuse this object. When called from the reconnection loop, this cancels that loop's own job.
     */
    fun dispose() {
        reconnectionJob?.cancel()
        reconnectionJob = null
        failureTimerJob?.cancel()
        failureTimerJob = null
        sendDataChannel?.close()
        sendDataChannel = null
        receiveDataChannel = null
        peerConnection?.close()
        peerConnection = null
        iceCandidates = null
        offerSDP = null

    }

    /**
     * Registration runs in a launched coroutine, so callbacks attach after createConnection
     * returns. peerConnection is read when the coroutine runs, so a connection disposed before
     * then gets no callbacks.
     */
    private fun observers(isWebSocketConnected: () -> Boolean) {
        coroutineScope.launch {
            peerConnection?.setPeerConnectionCallbacks(object : PeerConnectionCallbacks {
                override fun onSignalingStateChange(signalingState: SignalingState) {
                    // Called when the signaling state of the peer connection changes, indicating the progress of the SDP offer-answer exchange.

                }

                override fun onIceConnectionStateChange(iceConnectionState: IceConnectionState) {
                    // Called when the ICE (Interactive Connectivity Establishment) connection state changes, indicating the progress of establishing a connection with the remote peer.
                    Log.d(
                        message = "DataChannelConnection onIceConnectionStateChange  ${iceConnectionState}"
                    )
                    when (iceConnectionState) {
                        IceConnectionState.Connected -> {
                            // The listener is called before the flags change, so a rebuilt
                            // connection still reports reconnection as true.
                            listener?.onConnected(reconnection)
                            isConnected = true
                            reconnection = false
                        }

                        IceConnectionState.Disconnected -> {
                            isConnected=false
                                failureTimerJob?.cancel()
                                // Each Disconnected replaces any pending timer. If Connected
                                // arrives within ICE_STATE_CHECKING_DELAY, isConnected is true and
                                // nothing is reported. Connected does not cancel this timer, so
                                // the isConnected check is what covers that case.
                                failureTimerJob = CoroutineScope(IODispatcher).launch {
                                    delay(DownStreamConnection.ICE_STATE_CHECKING_DELAY)
                                    if (!isConnected) {
                                        listener?.onFailed()
                                        startReconnection(isWebSocketConnected)
                                    }
                                }

                        }

                        IceConnectionState.Failed -> {
                            isConnected=false
                            failureTimerJob?.cancel()
                            // Unlike Disconnected, this reports failure after ICE_ERROR_DELAY
                            // whatever state follows, unless another Disconnected or Failed
                            // replaces the timer.
                            failureTimerJob = CoroutineScope(IODispatcher).launch {
                                delay(DownStreamConnection.ICE_ERROR_DELAY)
                                listener?.onFailed()
                                startReconnection(isWebSocketConnected)
                            }
                        }

                       else -> {}
                    }

                }

                override fun onStandardizedIceConnection(iceConnectionState: IceConnectionState) {
                    // Called when the standardized ICE connection state changes, providing a more detailed and consistent view of the ICE connection.

                }

                override fun onConnectionStateChange(peerConnectionState: PeerConnectionState) {
                    // Called when the overall state of the peer connection changes.

                }

                override fun onIceGatheringState(iceGatheringState: IceGatheringState) {
                    // Called when the ICE gathering state changes, indicating the progress of gathering ICE candidates.

                }

                override fun onIceCandidate(iceCandidate: IceCandidate) {
                    // Called when a new local ICE candidate is generated during the ICE candidate gathering process.
                    Log.d(
                        message = "DataChannelConnection onIceCandidate  ${iceCandidate}"
                    )
                    // For candidates c1, c2, c3: c1 creates the empty list and goes to
                    // onOfferCreated with the stored offer, and the list ends as [c2, c3]. If
                    // offerSDP is null when c1 arrives, the list is still created, so no later
                    // candidate calls onOfferCreated.
                    if(iceCandidates==null) {
                        iceCandidates = mutableListOf()
                        offerSDP?.let { listener?.onOfferCreated(offerSdp = it, iceCandidate = iceCandidate,reconnection) }
                    } else {
                        iceCandidates?.add(iceCandidate)
                    }
                }

                override fun onRemovedIceCandidates(iceCandidates: List<IceCandidate>) {
                    // Called when previously added local ICE candidates are removed.

                }

                override fun onTrack(trackEvent: TrackEvent) {
                    // Called when a new media track is added.

                }

                override fun onDataChannel(dataChannel: DataChannel) {
                    // Called when a data channel is established.

                }

                override fun onRemoveTrack(rtpReceiver: RtpReceiver) {
                    // Called when an existing media track is removed.

                }

                override fun onNegotiationNeeded() {
                    // Called when a new SDP offer is required.
                }

            })
        }

    }

    private fun createReceiveDataChannel() {
        receiveDataChannel = peerConnection?.createDataChannel("receive_channel", 1)
        coroutineScope.launch(coroutineScope.coroutineContext) {
            receiveDataChannel?.messageObserver =
                object : DataChannelObserver {
                    override fun onMessage(data: DataChannelDataType) {
                        Log.d(
                            message = "DataChannelConnection createReceiveDataChannel data ${data}"
                        )
                        val syncData = data.syncData
                        // Null or empty sync data is ignored. Otherwise the text must parse as a
                        // JSON object, since parseToJsonElement and jsonObject throw inside
                        // onMessage.
                        if (!syncData.isNullOrEmpty()) {
                            val json = Json.parseToJsonElement(syncData)
                            Log.d(
                                message = "DataChannelConnection createReceiveDataChannel syncData video ${json.jsonObject}"
                            )
                            RTCPMeetingsClient.instance().logger
                            // Keys are checked in order video, speakers, then fallback. A message
                            // with both video and speakers produces only the video callback.
                            if (json.jsonObject.contains("video")) {
                                // The value is JSON text stored as a JSON string, so it is decoded
                                // twice. For {"video":"{\"a\":\"b\"}"}, the first decode gives
                                // {"a":"b"} and the second gives the map a to b.
                                val jsonString =
                                    rtcpJson.decodeFromString<String>(json.jsonObject["video"].toString())
                                val videoMapData = rtcpJson.decodeFromString<Map<String,String>>(jsonString)
                                // rtptimestamp is read only alongside video, with the same double
                                // decoding into String to Long. It is null when the key is absent.
                                val timeStampMap = if(json.jsonObject.contains("rtptimestamp")) {
                                rtcpJson.decodeFromString<String>(json.jsonObject["rtptimestamp"].toString()).let {
                                    rtcpJson.decodeFromString<Map<String,Long>>(it)
                                }
                            }else null
                            listener?.onVideoMessage(videoMapData,timeStampMap)

                        } else if (json.jsonObject.contains("speakers")) {
                                val jsonString =
                                    rtcpJson.decodeFromString<String>(json.jsonObject["speakers"].toString())
                                // For "speakers":"[\"a\",\"b\"]", the inner text [\"a\",\"b\"]
                                // decodes to the list a, b.
                                val speakersList = rtcpJson.decodeFromString<Array<String>>(jsonString)
                                listener?.onAudioMessage(speakersList.toList())

                            } else {
                              // Objects with neither key are passed on whole as a map of top-level
                              // keys to elements.
                              listener?.onDataReceived(json.jsonObject.toMap())
                            }
                        }
                    }
                }
        }
    }


    /**
     * Clearing iceCandidates and offerSDP makes the next offer round start fresh. The flag is then
     * reported through onOfferCreated and onConnected.
     */
    private fun startReconnection(isWebSocketConnected: () -> Boolean) {
        iceCandidates = null
        offerSDP = null
        reconnection = true
        reconnectionJob?.cancel()
        // Polls once a second until the web socket is back, then resets the connection
        reconnectionJob = CoroutineScope(coroutineScope.coroutineContext).launch {
            while (isActive) {
                if(isWebSocketConnected() == true){
                    dispose()
                    listener?.onReconnection()
                }
                delay(DownStreamConnection.RECONNECTION_INTERVAL)
            }

        }
    }

}
