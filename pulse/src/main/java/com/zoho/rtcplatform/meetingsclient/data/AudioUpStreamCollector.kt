/*
 * Consumes the audio upstream media flow and hands every emitted item to an
 * AudioUpStreamOperationCollector built from the caller's scope and the repository.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingsMediaData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class AudioUpStreamCollector(
    private val flow: Flow<RTCPMeetingsMediaData>,
    private val repository: RTCPMeetingsRepository
) {

    suspend fun collectIn(scope: CoroutineScope) {
        flow.collect(AudioUpStreamOperationCollector(scope, repository))
    }
}
