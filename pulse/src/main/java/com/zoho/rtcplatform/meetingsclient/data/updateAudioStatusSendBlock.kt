/*
 * Reports the user's audio mute state to the server for the current conference and hands the
 * response back unchanged, so callers see failures as well as successes.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsResponse
import com.zoho.rtcplatform.meetingsclient.domain.entities.AVStatusMode

internal suspend fun RTCPMeetingsRepository.updateAudioStatusSendBlock(
    enable: Boolean
): RTCPMeetingsResponse<Unit> {
    // isMuted is the inverse of enable, so enable=true reports unmuted.
    val result = remoteDataSource.sendAVStatus(
        conferenceId = inMemoryDataSource.conferenceId!!,
        mode = AVStatusMode.AUDIO,
        isMuted = !enable
    )
    if(!result.isSuccess) {
        // A failed result is expected to carry an error; only its cause is logged.
        val error = result.error!!
        Log.e(message = error.cause?.message, throwable = error.cause)
    }
    return result
}
