/*
 * Starts the audio downstream media connection from the given offer SDP, remote ICE candidates and
 * stream ids, then handles each media event the connection flow emits. Answers go to the server in
 * a separate coroutine on the repository's IO dispatcher. Connect and fail events clear or set the
 * downstream reconnection flag in the in-memory data source. Reconnection events ask the server to
 * reconnect only while the network is up and the meeting has not ended. A failed start is only
 * logged.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcp_core.connection.IceCandidate
import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingConnectionMode
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.MediaConnectionMode
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.MediaConnectionOperation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Repository block class for audio downstream connection.
 * Handles SDP offer/answer and reconnection logic.
 */
internal class AudioDownStreamConnectionBlock(
    private val repository: RTCPMeetingsRepository,
    private val offerSdp: String,
    private val remoteIceCandidates: List<IceCandidate>,
    private val streamIds: List<String>,
) {

    /**
     * Suspends for as long as the returned flow is being collected; the scope is used only to
     * launch answer sends.
     */
    suspend fun invoke(scope: CoroutineScope) {
        val result = repository.mediaConnectionDataSource.startAudioDownStreamConnection(
            offerSdp,
            remoteIceCandidates,
            streamIds,
            WmsSessionIdCheck(repository)
        )

        if (result.isSuccess) {
            result.data!!.collect { mediaData ->
                when (mediaData.mediaOperation) {
                    MediaConnectionOperation.ANSWER -> {
                        // Launching here lets collection move on to the next event without waiting
                        // for the answer to be sent.
                        scope.launch(repository.ioDispatcher) {
                            // conferenceId and the answer SDP must be set or this coroutine
                            // throws; if the answer has no ICE candidate, an empty string is sent
                            // in its place.
                            val sendAnswerSDPResult = repository.remoteDataSource.sendAnswerSDP(
                                repository.inMemoryDataSource.conferenceId!!,
                                MeetingConnectionMode.AUDIO,
                                mediaData.sdp!!,
                                mediaData.iceCandidate?.candidate ?: ""
                            )

                            if (!sendAnswerSDPResult.isSuccess) {
                                val error = sendAnswerSDPResult.error!!
                                Log.e(message = error.cause?.message, throwable = error.cause)
                            }
                        }
                    }

                    // The flag stays true from a FAILED event until the next CONNECTED event
                    // clears it.
                    MediaConnectionOperation.CONNECTED -> {
                        repository.inMemoryDataSource.updateAudioDownStreamReconnectionState(false)
                    }

                    MediaConnectionOperation.FAILED -> {
                        repository.inMemoryDataSource.updateAudioDownStreamReconnectionState(true)
                    }

                    MediaConnectionOperation.RECONNECTION -> {
                        // Unlike the launch above, withContext suspends collection until the
                        // reconnection request finishes, so later events wait for it.
                        withContext(repository.ioDispatcher) {
                            // Skipped entirely when the network is down or the meeting has ended;
                            // otherwise conferenceId and the WMS register sId must be present or
                            // the !! throws.
                            if (repository.inMemoryDataSource.isNetworkAvailable.value &&
                                !repository.inMemoryDataSource.isMeetingEnded.value
                            ) {
                                val sendReconnectionResult =
                                    repository.remoteDataSource.sendReconnection(
                                        repository.inMemoryDataSource.conferenceId!!,
                                        MeetingConnectionMode.AUDIO,
                                        repository.wmsPollingClient?.wmsRegisterDetails?.sId!!
                                    )

                                // Only a successful request is reported back to the media
                                // connection data source for AUDIO mode; a failed one is just
                                // logged.
                                if (sendReconnectionResult.isSuccess) {
                                    repository.mediaConnectionDataSource.onSendReconnectionSuccess(
                                        MediaConnectionMode.AUDIO
                                    )
                                }

                                if (!sendReconnectionResult.isSuccess) {
                                    val error = sendReconnectionResult.error!!
                                    Log.e(message = error.cause?.message, throwable = error.cause)
                                }
                            }
                        }
                    }

                    else -> {}
                }
            }
        }

        // Also reached after collection ends; only a failed start is logged here, using the
        // result's own message.
        if (!result.isSuccess) {
            val error = result.error as RTCPMeetingsClientResult.Error
            Log.e(message = error.message, throwable = error.cause)
        }
    }
}
