/*
 * Starts the upstream video connection and, on success, collects its media data in a background
 * coroutine on the repository's scope, so this function returns without waiting for the stream to
 * end. Each OFFER is sent as a VIDEO-mode offer SDP in its own child coroutine. A failed start or
 * a failed offer send is logged.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingConnectionMode
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.MediaConnectionOperation
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingsMediaData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Opens the upstream video media channel. Registers a per-call coroutine that forwards
 * each media operation to the remote data source (OFFER) or updates in-memory reconnection
 * state (CONNECTED / FAILED).
 *
 * The readiness check handed to the data source reports whether the WMS registration
 * carries a session id.
 */
internal suspend fun startVideoUpStreamConnectionBody(
    repository: RTCPMeetingsRepository,
    fromOffer: Boolean,
): RTCPMeetingsClientResult<Flow<RTCPMeetingsMediaData>> {
    val result = repository.mediaConnectionDataSource.startVideoUpStreamConnection(
        fromOffer = fromOffer,
    ) {
        repository.wmsPollingClient?.wmsRegisterDetails?.sId != null
    }

    if (result.isSuccess) {
        // The collection runs until the flow completes or repository.coroutineScope is cancelled,
        // independently of the caller.
        repository.coroutineScope.launch(repository.ioDispatcher) {
            result.data.collect { data ->
                when (data.mediaOperation) {
                    // A separate child launch keeps a slow sendOfferSDP from delaying CONNECTED or
                    // FAILED updates, so several offer sends can overlap.
                    MediaConnectionOperation.OFFER -> launch(repository.ioDispatcher) {
                        // conferenceId, the SDP and the ICE candidate string must be non-null
                        // here, or `!!` throws inside this coroutine; data.reconnection marks the
                        // offer as a restart.
                        val offerSdpResult = repository.remoteDataSource.sendOfferSDP(
                            conferenceId = repository.inMemoryDataSource.conferenceId!!,
                            mode = MeetingConnectionMode.VIDEO,
                            description = data.sdp!!,
                            iceCandidate = data.iceCandidate?.candidate!!,
                            isRestart = data.reconnection,
                        )
                        if (!offerSdpResult.isSuccess) {
                            val error = offerSdpResult.error!!
                            Log.e(
                                message = error.cause?.message,
                                throwable = error.cause,
                            )
                        }
                    }

                    // CONNECTED clears the upstream reconnection flag and FAILED sets it.
                    MediaConnectionOperation.CONNECTED -> repository.inMemoryDataSource.updateVideoUpStreamReconnectionState(false)

                    MediaConnectionOperation.FAILED -> repository.inMemoryDataSource.updateVideoUpStreamReconnectionState(true)

                    else -> {}
                }
            }
        }
    }

    if (!result.isSuccess) {
        val error = result.error!!
        Log.e(message = error.message, throwable = error.cause)
    }

    // Returns the same result on success and failure alike, so the caller also sees the error
    // after it is logged.
    return result
}
