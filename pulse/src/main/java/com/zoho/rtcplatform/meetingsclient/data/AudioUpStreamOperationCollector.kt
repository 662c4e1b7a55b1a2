/*
 * Collects media events from the audio upstream connection. An offer is posted to the server in a
 * coroutine launched in the given scope on the repository's IO dispatcher, with the event's
 * reconnection flag passed along. Connect and fail events clear or set the upstream reconnection
 * flag in the in-memory data source, and all other operations are ignored.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingConnectionMode
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.MediaConnectionOperation
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingsMediaData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

/** Class to send offer sdp to the server and track the upstream reconnection state */
internal class AudioUpStreamOperationCollector(
    private val scope: CoroutineScope,
    private val repository: RTCPMeetingsRepository,
) : FlowCollector<RTCPMeetingsMediaData> {

    /**
     * Returns without waiting for the offer send, so the emitting flow is not held up by the
     * network call.
     */
    override suspend fun emit(value: RTCPMeetingsMediaData) {
        when (value.mediaOperation) {
            MediaConnectionOperation.OFFER -> {
                scope.launch(repository.ioDispatcher) {
                    // conferenceId, the SDP and the ICE candidate string must all be non-null, or
                    // the launched coroutine throws.
                    val sendOfferSDPResult = repository.remoteDataSource.sendOfferSDP(
                        repository.inMemoryDataSource.conferenceId!!,
                        MeetingConnectionMode.AUDIO,
                        value.sdp!!,
                        value.iceCandidate?.candidate!!,
                        value.reconnection
                    )

                    // Failures are only logged, with the message taken from the error's data
                    // rather than its cause.
                    if (!sendOfferSDPResult.isSuccess) {
                        val error = sendOfferSDPResult.error!!
                        Log.e(message = error.data?.message, throwable = error.cause)
                    }
                }
            }

            MediaConnectionOperation.CONNECTED -> {
                repository.inMemoryDataSource.updateAudioUpStreamReconnectionState(false)
            }

            MediaConnectionOperation.FAILED -> {
                repository.inMemoryDataSource.updateAudioUpStreamReconnectionState(true)
            }

            else -> {}
        }
    }
}
