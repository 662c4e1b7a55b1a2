/*
 * Sends screen-share ICE candidates under the configurations' userId instead of screenShareUserId,
 * and logs failures only.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.SetAnswerData

internal suspend fun RTCPMeetingsRepository.sendScreenShareAnswerIceCandidates(data: SetAnswerData) {
    // Throws if configurations or its userId is null.
    val response = remoteDataSource.sendScreenShareIceCandidates(
        inMemoryDataSource.conferenceId!!,
        inMemoryDataSource.configurations?.userId!!,
        data.iceCandidates
    )
    if (!response.isSuccess) {
        val error = response.error!!
        Log.e(message = error.cause?.message, throwable = error.cause)
    }
}
