/*
 * Starts a screen-share downstream media connection and, if it starts, collects its event stream,
 * acting on each event's mediaOperation. Remote video events save the stream id for the current
 * conference. Answer and reconnection events send signalling in launched coroutines, so collection
 * goes on while they run. Connected and failed events clear or set the in-memory downstream
 * reconnection flag. A failed start is only logged.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcp_core.connection.IceCandidate
import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.MediaConnectionOperation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Starts the screen share downstream connection and reacts to its media events.
 * [scope] is the scope the SDP answer is sent in.
 */
internal suspend fun RTCPMeetingsRepository.screenShareDownStreamConnection(
    scope: CoroutineScope,
    offerSdp: String,
    remoteIceCandidates: List<IceCandidate>,
    screenShareUserId: String
){
    val response = mediaConnectionDataSource.startScreenShareDownStreamConnection(
        offerSdp,
        remoteIceCandidates,
        WmsSessionIdCheck(this)
    )
    if(response.isSuccess){
        // Collecting suspends this function for as long as the flow keeps emitting, so the caller
        // resumes only once the stream ends.
        response.data.collect {
            when(it.mediaOperation){
                MediaConnectionOperation.REMOTE_VIDEO -> {
                    // Events with no stream id are skipped; inside this block `it` is the stream
                    // id, not the event.
                    it.screenShareStreamId?.let {
                        withContext(ioDispatcher) {
                            // Throws if no conference id is held in memory.
                            val conferenceId = inMemoryDataSource.conferenceId!!
                            localDataSource.updateScreenShareStreamId(
                                conferenceId,
                                screenShareUserId,
                                it
                            )
                        }
                    }
                }
                MediaConnectionOperation.ANSWER->{
                    // Launched in the scope passed in rather than awaited, so sending the answer
                    // does not hold up the next event.
                    scope.launch(ioDispatcher) {
                        sendScreenShareAnswer(screenShareUserId, it)
                    }
                }
                MediaConnectionOperation.CONNECTED->{
                    // The member update finishes on the IO dispatcher before the reconnection flag
                    // is cleared.
                    withContext(ioDispatcher) {
                        updateScreenShareMember(
                            screenShareUserId
                        )
                    }
                    inMemoryDataSource.updateScreenShareDownStreamReconnectionState(false)
                }
                MediaConnectionOperation.FAILED->{
                    // Set here and cleared again on CONNECTED.
                    inMemoryDataSource.updateScreenShareDownStreamReconnectionState(true)
                }
                MediaConnectionOperation.RECONNECTION->{
                    // Uses the repository's own coroutineScope, not the scope parameter.
                    coroutineScope.launch(ioDispatcher) {
                        sendScreenShareReconnection(screenShareUserId)
                    }
                }
                else->{}
            }
        }
    }
    if(!response.isSuccess){
        // The cast throws if a failed response holds any other error type.
        val error = response.error as RTCPMeetingsClientResult.Error
        Log.e(
            message = error.message,
            cause = error.cause
        )
    }
}
