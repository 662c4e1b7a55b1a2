/*
 * Sends the screen share answer SDP for one peer to the remote source and logs the failure cause
 * instead of throwing when the request fails.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingsMediaData

internal suspend fun RTCPMeetingsRepository.sendScreenShareAnswer(userId: String, messageData: RTCPMeetingsMediaData) {
    // The conference id and the SDP must be set or the code throws, while a missing ICE candidate
    // falls back to an empty value.
    val apiRequest = remoteDataSource.sendScreenShareAnswerSDP(
        conferenceId = inMemoryDataSource.conferenceId!!,
        peerId = userId,
        description = messageData.sdp!!,
        iceCandidate = messageData.iceCandidate?.candidate ?: ""
    )
    if (!apiRequest.isSuccess) {
        Log.e(message = apiRequest.error!!.cause?.message, throwable = apiRequest.error!!.cause)
    }
}
