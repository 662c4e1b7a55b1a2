/*
 * Sends the video SDP answer for the in-memory conference and logs the cause if sending fails.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingConnectionMode
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingsMediaData

internal suspend fun RTCPMeetingsRepository.sendVideoAnswer(data: RTCPMeetingsMediaData){
    val result = remoteDataSource.sendAnswerSDP(
        inMemoryDataSource.conferenceId!!,
        MeetingConnectionMode.VIDEO,
        data.sdp!!,
        data.iceCandidate?.candidate ?: ""
    )
    if(!result.isSuccess){
        val error = result.error!!
        Log.e(
            message = error.cause?.message,
            cause = error.cause
        )
    }
}
