/*
 * Opens the audio upstream connection and, on success, starts a background collector for its media
 * flow on the repository's coroutine scope and IO dispatcher. The result goes back to the caller
 * unchanged, and a failure is logged first.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingsMediaData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal class AudioUpStreamStarter(
    private val repository: RTCPMeetingsRepository,
    private val fromOffer: Boolean,
) {

    suspend operator fun invoke(): RTCPMeetingsClientResult<Flow<RTCPMeetingsMediaData>> {
        val result = repository.mediaConnectionDataSource.startAudioUpStreamConnection(
            fromOffer, WmsSessionIdCheck(repository)
        )

        with(repository) {
            if (result.isSuccess) {
                // The collector runs in its own launched coroutine, so invoke returns without
                // waiting for the flow to finish.
                coroutineScope.launch(ioDispatcher) {
                    AudioUpStreamCollector(result.data!!, repository).collectIn(this)
                }
            }
            if (!result.isSuccess) {
                result.error!!.also { Log.e(message = it.message, cause = it.cause) }
            }
        }
        return result
    }
}
