/*
 * Keeps seven media connections for a meeting: upstream and downstream connections for audio,
 * video and screen share, plus a data channel. Each operation is wrapped in runCatching and
 * toRTCPMeetingsClientResult, so a thrown exception comes back as a failed result instead of
 * propagating. createConnection must run first. Before it, or after dispose, every field is null:
 * most calls do nothing through safe calls, while flipCamera fails. Each start method returns a
 * callbackFlow whose producer builds a peer connection with the shared turnServer and passes a
 * listener the producer scope. The set…AnswerSDP and set…RemoteIceCandidates methods then apply
 * the remote side and report local candidates and reconnection state.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

import com.zoho.rtcp_core.connection.IceCandidate
import com.zoho.rtcp_core.rtcp.TurnServer
import com.zoho.rtcp_core.rtcp.VideoCaptureSpec
import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientException
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow

/**
 * coroutineScope supplies the context for the answer and ICE methods and the scope for the Main
 * launches. ioDispatcher goes only to the three upstream connections. getTimeMillis is read once
 * each time a track is created.
 */
class RTCPMeetingsMediaConnectionDataSource(internal val coroutineScope: CoroutineScope, private val ioDispatcher: CoroutineDispatcher, private val getTimeMillis: () -> Long) {

    private var audioUpStreamConnection:UpStreamConnection?=null
    internal var videoUpStreamConnection:UpStreamConnection?=null
    internal var dataChannelConnection:DataChannelConnection?=null
    internal var screenShareUpStreamConnection:UpStreamConnection?=null

    private var audioDownStreamConnection:DownStreamConnection?=null
    internal var videoDownStreamConnection:DownStreamConnection?=null
    private var screenShareDownStreamConnection:DownStreamConnection?=null

    /**
     * Must be set before any start method is collected. While it is null, every start flow builds
     * nothing and just waits until it is closed.
     */
    var turnServer:TurnServer?=null

    /**
     * Builds a fresh instance for every field and overwrites the old one. Calling it after dispose
     * makes the data source usable again.
     */
    fun createConnection(){
        audioUpStreamConnection= UpStreamConnection(coroutineScope, ioDispatcher , MediaConnectionMode.AUDIO)
        videoUpStreamConnection= UpStreamConnection(coroutineScope, ioDispatcher, MediaConnectionMode.VIDEO)
        screenShareUpStreamConnection=UpStreamConnection(coroutineScope, ioDispatcher, MediaConnectionMode.SCREEN_SHARE)
        audioDownStreamConnection= DownStreamConnection(coroutineScope, MediaConnectionMode.AUDIO)
        videoDownStreamConnection= DownStreamConnection(coroutineScope, MediaConnectionMode.VIDEO)
        screenShareDownStreamConnection= DownStreamConnection(coroutineScope, MediaConnectionMode.SCREEN_SHARE)
        dataChannelConnection = DataChannelConnection(coroutineScope)
    }

    /**
     * The explicit Unit type keeps the result type fixed whatever createAudioTrack returns. With
     * no upstream audio connection this still succeeds and does nothing.
     */
    suspend fun createAudioTrack() = runCatching<Unit> {
        audioUpStreamConnection?.createAudioTrack(getTimeMillis())
    }.toRTCPMeetingsClientResult()

    /**
     * With no type argument, the result carries whatever createVideoTrack returns, or null when
     * the video connection is absent.
     */
    suspend fun createVideoTrack(spec:VideoCaptureSpec) = runCatching{
        videoUpStreamConnection?.createVideoTrack(spec, getTimeMillis())
    }.toRTCPMeetingsClientResult()

    /**
     * All connections are disposed before any field is nulled. If one dispose throws, the
     * remaining disposes and all the nulling are skipped, and that exception becomes the failed
     * result.
     */
    fun dispose() = runCatching{
        audioUpStreamConnection?.dispose()
        videoUpStreamConnection?.dispose()
        screenShareUpStreamConnection?.dispose()
        dataChannelConnection?.dispose()
        audioDownStreamConnection?.dispose()
        videoDownStreamConnection?.dispose()
        screenShareDownStreamConnection?.dispose()
        audioUpStreamConnection=null
        videoUpStreamConnection=null
        screenShareUpStreamConnection=null
        dataChannelConnection=null
        audioDownStreamConnection=null
        videoDownStreamConnection=null
        screenShareDownStreamConnection=null
    }.toRTCPMeetingsClientResult()

    /**
     * Only disposes the connection; the field still points to the same instance, so later calls
     * reach that instance.
     */
    fun disposeScreenShareDownStreamConnection() = runCatching<Unit>{
        screenShareDownStreamConnection?.dispose()
    }.toRTCPMeetingsClientResult()

    fun disposeScreenShareUpStreamConnection() = runCatching<Unit>{
        screenShareUpStreamConnection?.dispose()
    }.toRTCPMeetingsClientResult()

    /**
     * Unlike the safe-call methods, the !! makes a missing video connection throw
     * NullPointerException, which is returned as a failure.
     */
    suspend fun flipCamera()= runCatching{
        videoUpStreamConnection!!.flipCamera()
    }.toRTCPMeetingsClientResult()

    /**
     * A null description becomes an empty string and null candidates become an empty list. The
     * answer is set before the remote candidates are added, and local candidates are read only
     * after both steps. If the connection is null, the result is SetAnswerData with an empty list
     * and false.
     */
    suspend fun setAudioAnswerSDP(description: String?, remoteIceCandidates: List<IceCandidate>?) = runCatching{
        // Runs in the scope's own context, including its Job. If that scope is already cancelled,
        // withContext throws CancellationException, and runCatching turns it into a failed result.
        withContext(coroutineScope.coroutineContext) {
            audioUpStreamConnection?.setAnswerSDP(description ?: "")
            audioUpStreamConnection?.addIceCandidates(remoteIceCandidates ?: emptyList())
            // Keeps only each candidate's candidate string for SetAnswerData.
            val iceCandidates = audioUpStreamConnection?.iceCandidates?.map { it.candidate } ?: emptyList()
            val reconnectionStatus = audioUpStreamConnection?.isReconnecting() ?: false
            SetAnswerData(iceCandidates, reconnectionStatus)
        }
    }.toRTCPMeetingsClientResult()

    /**
     * Takes no arguments: it applies the remote candidates that startAudioDownStreamConnection
     * handed to setRemoteIceCandidates, then reports local candidates through getIceCandidates().
     */
    suspend fun setAudioRemoteIceCandidates() = runCatching{
        withContext(coroutineScope.coroutineContext) {
            audioDownStreamConnection?.addRemoteIceCandidates()
            val iceCandidates = audioDownStreamConnection?.getIceCandidates()?.map { it.candidate } ?: emptyList()
            val reconnectionStatus = audioDownStreamConnection?.isReconnecting() ?: false
            SetAnswerData(iceCandidates, reconnectionStatus)
        }
    }.toRTCPMeetingsClientResult()


    /**
     * Follows the same steps and null defaults as setAudioAnswerSDP, on the data channel.
     */
    suspend fun setDataChannelAnswerSDP(description: String?, remoteIceCandidates: List<IceCandidate>?) = runCatching{
        withContext(coroutineScope.coroutineContext) {
            dataChannelConnection?.setAnswerSDP(description ?: "")
            dataChannelConnection?.addIceCandidates(remoteIceCandidates ?: emptyList())
            val iceCandidates = dataChannelConnection?.iceCandidates?.map { it.candidate } ?: emptyList()
            val reconnectionStatus = dataChannelConnection?.isReconnecting() ?: false
            SetAnswerData(iceCandidates, reconnectionStatus)
        }
    }.toRTCPMeetingsClientResult()

    /**
     * Follows the same steps as setAudioAnswerSDP, on the screen-share upstream connection.
     */
    suspend fun setScreenShareAnswerSDP(description: String?, remoteIceCandidates: List<IceCandidate>?) = runCatching{
        withContext(coroutineScope.coroutineContext) {
            screenShareUpStreamConnection?.setAnswerSDP(description ?: "")
            screenShareUpStreamConnection?.addIceCandidates(remoteIceCandidates ?: emptyList())
            val iceCandidates = screenShareUpStreamConnection?.iceCandidates?.map { it.candidate } ?: emptyList()
            val reconnectionStatus = screenShareUpStreamConnection?.isReconnecting() ?: false
            SetAnswerData(iceCandidates, reconnectionStatus)
        }
    }.toRTCPMeetingsClientResult()

    /**
     * Does for the screen-share downstream what setAudioRemoteIceCandidates does for audio.
     */
    suspend fun setScreenShareRemoteIceCandidates() = runCatching{
        withContext(coroutineScope.coroutineContext) {
            screenShareDownStreamConnection?.addRemoteIceCandidates()
            val iceCandidates = screenShareDownStreamConnection?.getIceCandidates()?.map { it.candidate } ?: emptyList()
            val reconnectionStatus = screenShareDownStreamConnection?.isReconnecting() ?: false
            SetAnswerData(iceCandidates, reconnectionStatus)
        }
    }.toRTCPMeetingsClientResult()

    /**
     * Follows the same steps as setAudioAnswerSDP, on the video upstream connection.
     */
    suspend fun setVideoAnswerSDP(description: String?, remoteIceCandidates: List<IceCandidate>?) = runCatching{
        withContext(coroutineScope.coroutineContext) {
            videoUpStreamConnection?.setAnswerSDP(description ?: "")
            videoUpStreamConnection?.addIceCandidates(remoteIceCandidates ?: emptyList())
            val iceCandidates = videoUpStreamConnection?.iceCandidates?.map { it.candidate } ?: emptyList()
            val reconnectionStatus = videoUpStreamConnection?.isReconnecting() ?: false
            SetAnswerData(iceCandidates, reconnectionStatus)
        }
    }.toRTCPMeetingsClientResult()

    /**
     * Does for the video downstream what setAudioRemoteIceCandidates does for audio.
     */
    suspend fun setVideoRemoteIceCandidates() = runCatching{
        withContext(coroutineScope.coroutineContext) {
            videoDownStreamConnection?.addRemoteIceCandidates()
            val iceCandidates = videoDownStreamConnection?.getIceCandidates()?.map { it.candidate } ?: emptyList()
            val reconnectionStatus = videoDownStreamConnection?.isReconnecting() ?: false
            SetAnswerData(iceCandidates, reconnectionStatus)
        }
    }.toRTCPMeetingsClientResult()

    /**
     * runCatching only wraps building the cold flow. The connection is made when the flow is
     * collected, and only if the audio downstream exists, is not yet created, and turnServer is
     * set. Otherwise the collector just waits until it cancels.
     */
    fun startAudioDownStreamConnection(offerSdp:String, remoteIceCandidates:List<IceCandidate>, streamIds:List<String>, webSocketConnected:()-> Boolean) = runCatching{
        callbackFlow{
                if(audioDownStreamConnection?.isConnectionCreated()==false) {
                    turnServer?.let {
                        Log.d(message = "startAudioDownStreamConnection: createConnection called offerSdp $offerSdp, remoteIceCandidates $remoteIceCandidates")
                        // streamIds are assigned before createConnection, so they are already set
                        // when the connection is built.
                        audioDownStreamConnection?.streamIds = streamIds
                        // The listener receives the producer scope, which is how connection events
                        // reach the collector. The offer is applied after the connection exists,
                        // then the remote candidates are handed over for
                        // setAudioRemoteIceCandidates.
                        audioDownStreamConnection?.createConnection(it, webSocketConnected, AudioDownStreamConnectionListener(this))
                        audioDownStreamConnection?.setOfferSDP(offerSdp)
                        audioDownStreamConnection?.setRemoteIceCandidates(remoteIceCandidates)
                    }
                }
            // Keeps the flow open after setup so the listener can keep sending; cancelling the
            // collector ends it.
            awaitClose()
        }
    }.toRTCPMeetingsClientResult()

    /**
     * The check runs at collection time, so a track created after this call but before collection
     * still counts.
     */
    fun startAudioUpStreamConnection(fromOffer: Boolean, webSocketConnected:()-> Boolean) = runCatching{
        callbackFlow{
                // "!= true" treats a missing connection the same as a missing track. When
                // fromOffer is true this is not an error: the flow closes before any connection
                // is built.
                if (audioUpStreamConnection?.audioTrackCreated() != true) {
                    // This throw happens inside the producer, so it fails the flow's collection,
                    // not the returned result.
                    if(!fromOffer) throw RTCPMeetingsClientException("Audio track is not created")
                    // Ends the flow normally, so the awaitClose below returns at once.
                    close()
                } else {
                    if (audioUpStreamConnection?.isConnectionCreated() == false) {
                        turnServer?.let {
                            Log.d(message = "startAudioUpStreamConnection: createConnection called")
                            audioUpStreamConnection?.createConnection(it, webSocketConnected, AudioUpStreamConnectionListener(this))
                            // The track is added after the connection is created and before
                            // createOffer, so it is attached when the offer is made.
                            audioUpStreamConnection?.addAudioTrack()
                            audioUpStreamConnection?.createOffer()
                        }
                    }
                }
            awaitClose()
        }
    }.toRTCPMeetingsClientResult()

    /**
     * The listener is registered before createConnection. Besides the producer scope, it gets this
     * data source, the turn server and webSocketConnected.
     */
    fun startDataChannelConnection(webSocketConnected:()-> Boolean)= runCatching{
        callbackFlow{
                if (dataChannelConnection?.isConnectionCreated()==false) {
                    turnServer?.let {
                        Log.d(message = "startDataChannelConnection: createConnection called")
                        dataChannelConnection?.setDataChannelConnectionListener(
                            DataChannelListener(
                                this,
                                this@RTCPMeetingsMediaConnectionDataSource,
                                it,
                                webSocketConnected)
                        )
                        dataChannelConnection?.createConnection(it, webSocketConnected)
                        // Unlike the downstream paths, the local side creates the offer here;
                        // setDataChannelAnswerSDP later applies the answer.
                        dataChannelConnection?.createOffer()
                    }
                }

            awaitClose()
        }
    }.toRTCPMeetingsClientResult()

    /**
     * Same sequence as the audio downstream, except no stream ids are assigned.
     */
    fun startScreenShareDownStreamConnection(
        offerSdp:String,
        remoteIceCandidates:List<IceCandidate>,
        webSocketConnected:()-> Boolean)= runCatching{
        callbackFlow{
                if (screenShareDownStreamConnection?.isConnectionCreated()==false) {
                    turnServer?.let {
                        Log.d(message = "startScreenShareDownStreamConnection: createConnection called")
                        screenShareDownStreamConnection?.createConnection(it, webSocketConnected, ScreenShareDownStreamConnectionListener(this))
                        screenShareDownStreamConnection?.setOfferSDP(offerSdp)
                        screenShareDownStreamConnection?.setRemoteIceCandidates(remoteIceCandidates)
                    }
                }
            awaitClose()
        }
    }.toRTCPMeetingsClientResult()


    /**
     * Same sequence as startAudioDownStreamConnection, with VideoDownStreamListener.
     */
    fun startVideoDownStreamConnection(offerSdp:String, remoteIceCandidates:List<IceCandidate>, streamIds:List<String>, webSocketConnected:()-> Boolean)= runCatching{
        callbackFlow{
                if (videoDownStreamConnection?.isConnectionCreated()==false) {
                    turnServer?.let {
                        Log.d(message = "startVideoDownStreamConnection: createConnection called")
                        videoDownStreamConnection?.streamIds = streamIds
                        videoDownStreamConnection?.createConnection(it, webSocketConnected, VideoDownStreamListener(this))
                        videoDownStreamConnection?.setOfferSDP(offerSdp)
                        videoDownStreamConnection?.setRemoteIceCandidates(remoteIceCandidates)
                    }
                }
            awaitClose()
        }
    }.toRTCPMeetingsClientResult()


    /**
     * Same rules as startAudioUpStreamConnection: a missing video track fails the collection when
     * fromOffer is false, and otherwise just closes the flow.
     */
    fun startVideoUpStreamConnection(fromOffer: Boolean, webSocketConnected:()-> Boolean)= runCatching{
        callbackFlow{
                if (videoUpStreamConnection?.videoTrackCreated() != true) {
                    if(!fromOffer) throw RTCPMeetingsClientException("Video track is not created")
                    close()
                } else {
                    if (videoUpStreamConnection?.isConnectionCreated() == false) {
                        turnServer?.let {
                            Log.d(message = "startVideoUpStreamConnection: createConnection called")
                            videoUpStreamConnection?.createConnection(it, webSocketConnected, VideoUpStreamListener(this))
                            // Adds the video track after the connection exists and before the
                            // offer, as the audio path does.
                            videoUpStreamConnection?.addVideoTrack()
                            videoUpStreamConnection?.createOffer()
                        }
                    }
                }

            awaitClose()
        }
    }.toRTCPMeetingsClientResult()


    /**
     * Returns as soon as the launch is scheduled on Main. The result reflects only whether
     * launching failed; the outcome of UpdateCameraStatus is not reported.
     */
    fun updateCameraStatus(enabled:Boolean) = runCatching<Unit>{
        coroutineScope.launch (Dispatchers.Main) {
            // Builds an UpdateCameraStatus and calls it straight away through its invoke operator.
            UpdateCameraStatus(enabled, this@RTCPMeetingsMediaConnectionDataSource)()
        }
    }.toRTCPMeetingsClientResult()


    /**
     * Runs on the caller's thread, unlike camera and screen-share updates. With no audio upstream
     * connection it does nothing and succeeds.
     */
    fun updateMicStatus(enabled:Boolean) = runCatching<Unit>{
        if(enabled) audioUpStreamConnection?.enable()
        else audioUpStreamConnection?.disable()
    }.toRTCPMeetingsClientResult()


    /**
     * Like updateCameraStatus, this only schedules the work on Main; the result does not reflect
     * the outcome.
     */
    fun updateScreenShareStatus(enabled:Boolean) = runCatching<Unit>{
        coroutineScope.launch (Dispatchers.Main){
            UpdateScreenShareStatus(enabled, this@RTCPMeetingsMediaConnectionDataSource)()
        }
    }.toRTCPMeetingsClientResult()

    /**
     * Reports false when the connection is absent, whether before createConnection or after
     * dispose.
     */
    fun getMicStatus() = audioUpStreamConnection?.isEnabled() ?: false

    fun getCameraStatus() = videoUpStreamConnection?.isEnabled() ?: false

    fun getScreenShareStatus() = screenShareUpStreamConnection?.isEnabled() ?: false

    /**
     * Only downstream connections are notified: the mode picks audio, screen share or video, and
     * any other mode does nothing.
     */
    fun onSendReconnectionSuccess(connectionMode: MediaConnectionMode){
        when(connectionMode){
            MediaConnectionMode.AUDIO -> {
                audioDownStreamConnection?.onSendReconnectionSuccess()
            }
            MediaConnectionMode.SCREEN_SHARE -> {
                screenShareDownStreamConnection?.onSendReconnectionSuccess()
            }
            MediaConnectionMode.VIDEO -> {
                videoDownStreamConnection?.onSendReconnectionSuccess()
            }
            else -> {

            }
        }
    }

    /**
     * Returns null when there is no video upstream connection.
     */
    fun getLocalMeetingVideo() = videoUpStreamConnection?.getLocalMeetingVideo()

    fun updateMirrorLocalVideoState(value: Boolean){
        videoUpStreamConnection?.updateMirrorLocalVideoState(value)
    }

    /**
     * Returns null when there is no video downstream connection.
     */
    fun getMeetingVideo(streamID:String)=videoDownStreamConnection?.getMeetingVideo(streamID)

    fun getScreenShareMeetingVideo()=screenShareDownStreamConnection?.getMeetingVideo()

    /**
     * Forwarded only when the video downstream connection exists; otherwise the timestamp is
     * dropped.
     */
    fun setTimestampToReceiveStream(streamID: String, timestamp: Long){
        videoDownStreamConnection?.setTimestampToReceiveStream(streamID, timestamp)
    }

}
