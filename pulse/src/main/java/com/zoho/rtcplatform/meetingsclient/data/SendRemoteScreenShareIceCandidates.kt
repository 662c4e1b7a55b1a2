/*
 * Sends screen-share ICE candidates for the conference under the user id currently held in
 * screenShareUserId, and logs any failed response.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.SetAnswerData

internal suspend fun RTCPMeetingsRepository.sendRemoteScreenShareIceCandidates(data: SetAnswerData) {
    // Both the conference id and the screenShareUserId value must be set, or this throws before
    // sending.
    val response = remoteDataSource.sendScreenShareIceCandidates(
        inMemoryDataSource.conferenceId!!,
        inMemoryDataSource.screenShareUserId.value!!,
        data.iceCandidates
    )
    if (!response.isSuccess) {
        val error = response.error!!
        Log.e(message = error.cause?.message, throwable = error.cause)
    }
}
