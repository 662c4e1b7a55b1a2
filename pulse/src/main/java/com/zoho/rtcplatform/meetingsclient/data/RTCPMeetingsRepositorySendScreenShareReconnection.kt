/*
 * Asks the server to reconnect screen share media with one member. On success it tells the media
 * connection source, in screen share mode, and failures are only logged.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.MediaConnectionMode

internal suspend fun RTCPMeetingsRepository.sendScreenShareReconnection(memberId: String) {
    // When offline it returns silently, so no request is sent and no success is reported.
    if (!inMemoryDataSource.isNetworkAvailable.value) return

    // The conference id and the registered session id must both be present (see
    // isScreenShareRegistered), or this throws.
    val apiRequest = remoteDataSource.sendScreenShareReconnection(
        conferenceId = inMemoryDataSource.conferenceId!!,
        peerId = memberId,
        sessionId = wmsPollingClient?.wmsRegisterDetails?.sId!!
    )
    if (apiRequest.isSuccess) {
        mediaConnectionDataSource.onSendReconnectionSuccess(MediaConnectionMode.SCREEN_SHARE)
    }
    if (!apiRequest.isSuccess) {
        Log.e(message = apiRequest.error!!.cause?.message, throwable = apiRequest.error!!.cause)
    }
}
