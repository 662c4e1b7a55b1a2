/*
 * Asks the repository to start the audio upstream connection, passing true.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientException

internal class OnWMSAudioUpStreamStart(
    private val repository: RTCPMeetingsRepository,
) {
    suspend fun invoke() {
        val result = repository.startAudioUpStreamConnection(true)
        if (!result.isSuccess) {
            // A failure is only logged and is neither thrown nor returned, so callers cannot tell
            // that the start failed.
            Log.e(
                message = "create audio upstream failed due to ${
                    result.error!!.toRTCPMeetingsClientException()
                }"
            )
        }
    }
}
