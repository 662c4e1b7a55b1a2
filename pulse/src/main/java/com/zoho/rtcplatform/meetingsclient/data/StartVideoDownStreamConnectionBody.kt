package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcp_core.connection.IceCandidate
import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.MediaConnectionOperation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Opens the downstream video media channel for remote streams and collects its media
 * operations: ANSWER is handled in a new coroutine on [scope], RECONNECTION is handled on
 * the repository's IO dispatcher, and CONNECTED / FAILED update the in-memory
 * reconnection state.
 */
internal suspend fun startVideoDownStreamConnectionBody(
    repository: RTCPMeetingsRepository,
    scope: CoroutineScope,
    offerSdp: String,
    remoteIceCandidates: List<IceCandidate>,
    streamIds: List<String>,
) {
    val result = repository.mediaConnectionDataSource.startVideoDownStreamConnection(
        offerSdp = offerSdp,
        remoteIceCandidates = remoteIceCandidates,
        streamIds = streamIds,
    ) {
        // Readiness check for the data source: true once the WMS registration carries a session
        // id.
        repository.wmsPollingClient?.wmsRegisterDetails?.sId != null
    }

    if (result.isSuccess) {
        // Collecting suspends this function until the flow completes.
        result.data.collect { data ->
            when (data.mediaOperation) {
                // Launched on scope so answering does not hold up collection of later operations.
                MediaConnectionOperation.ANSWER -> scope.launch(repository.ioDispatcher) {
                    repository.sendVideoAnswer(data)
                }

                // Runs inline, so later operations wait until the reconnection finishes.
                MediaConnectionOperation.RECONNECTION -> withContext(repository.ioDispatcher) {
                    repository.sendVideoReconnection()
                }

                MediaConnectionOperation.CONNECTED -> repository.inMemoryDataSource.updateVideoDownStreamReconnectionState(false)

                MediaConnectionOperation.FAILED -> repository.inMemoryDataSource.updateVideoDownStreamReconnectionState(true)

                else -> {}
            }
        }
    }

    // Failure is only logged; the function returns normally.
    if (!result.isSuccess) {
        val error = result.error!!
        Log.e(message = error.message, throwable = error.cause)
    }
}
