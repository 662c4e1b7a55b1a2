/*
 * Asks the server to reconnect the video connection for the current conference and WMS session,
 * then tells mediaConnectionDataSource on success or logs the cause on failure.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingConnectionMode
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.MediaConnectionMode

internal suspend fun RTCPMeetingsRepository.sendVideoReconnection(){
    // Returns early if the network is down or the meeting has ended; a null flag does not stop the
    // request.
    if(inMemoryDataSource.isNetworkAvailable.value==false){
        return
    }
    if(inMemoryDataSource.isMeetingEnded.value==true){
        return
    }
    val result = remoteDataSource.sendReconnection(
        conferenceId = inMemoryDataSource.conferenceId!!,
        mode = MeetingConnectionMode.VIDEO,
        sessionId = wmsPollingClient?.wmsRegisterDetails?.sId!!
    )
    if(result.isSuccess){
        mediaConnectionDataSource.onSendReconnectionSuccess(
            connectionMode = MediaConnectionMode.VIDEO
        )
    }
    if(!result.isSuccess){
        val error = result.error!!
        Log.e(
            message = error.cause?.message,
            cause = error.cause
        )
    }
}
