/*
 * Sends the given ICE candidates for the current conference with false as the fourth argument and
 * with the data's reconnection flag. A failure is only logged, so callers never see it.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingConnectionMode
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.SetAnswerData

internal suspend fun RTCPMeetingsRepository.sendRemoteIceCandidates(
    mode: MeetingConnectionMode,
    data: SetAnswerData
) {
    val response = remoteDataSource.sendIceCandidates(
        inMemoryDataSource.conferenceId!!,
        mode,
        data.iceCandidates,
        false,
        data.reconnection
    )
    if (!response.isSuccess) {
        // Assumes error is present whenever isSuccess is false; if it isn't, this throws.
        val error = response.error!!
        Log.e(message = error.cause?.message, throwable = error.cause)
    }
}
