/*
 * Starts the audio upstream connection through the repository and logs any failure; as a suspend
 * function of a CoroutineScope it can be passed straight to launch as the block.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientException
import kotlinx.coroutines.CoroutineScope

/**
 * This class encapsulates the logic for creating audio upstream connection.
 */
internal class AudioUpStreamCreator(
    private val repository: RTCPMeetingsRepository,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        scope.run {
            val response = repository.startAudioUpStreamConnection()
            // A failure is only logged, so the launching coroutine finishes normally.
            if(!response.isSuccess) {
                // Expects a failed result's error to be RTCPMeetingsClientResult.Error; any other
                // type makes this cast throw.
                Log.e(message = "create audio upstream failed due to ${(response.error as RTCPMeetingsClientResult.Error).toRTCPMeetingsClientException()}")
            }
        }
    }

}
