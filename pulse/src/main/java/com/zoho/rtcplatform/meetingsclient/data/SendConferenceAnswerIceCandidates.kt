/*
 * Sends a conference's ICE candidates with true as the fourth argument, which is the only
 * difference from sendRemoteIceCandidates. A failed response is logged rather than thrown.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingConnectionMode
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.SetAnswerData

internal suspend fun RTCPMeetingsRepository.sendConferenceAnswerIceCandidates(
    mode: MeetingConnectionMode,
    data: SetAnswerData
) {
    // Throws NullPointerException if no conference id has been stored yet, so no request is sent.
    val response = remoteDataSource.sendIceCandidates(
        inMemoryDataSource.conferenceId!!,
        mode,
        data.iceCandidates,
        true,
        data.reconnection
    )
    if (!response.isSuccess) {
        val error = response.error!!
        Log.e(message = error.cause?.message, throwable = error.cause)
    }
}
