/*
 * Makes the same request as sendRemoteIceCandidates, with false as the fourth argument and the
 * data's reconnection flag. On failure it logs the error cause.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingConnectionMode
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.SetAnswerData

internal suspend fun RTCPMeetingsRepository.sendRemoteIceCandidatesFallback(
    mode: MeetingConnectionMode,
    data: SetAnswerData
) {
    // A missing conference id throws here before any request is made.
    val response = remoteDataSource.sendIceCandidates(
        inMemoryDataSource.conferenceId!!,
        mode,
        data.iceCandidates,
        false,
        data.reconnection
    )
    if (!response.isSuccess) {
        val error = response.error!!
        Log.e(message = error.cause?.message, throwable = error.cause)
    }
}
