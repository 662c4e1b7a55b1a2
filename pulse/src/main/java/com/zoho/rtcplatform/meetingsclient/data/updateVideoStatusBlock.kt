/*
 * Applies a camera on/off change in order: to the live media connection, then to the stored state
 * for the user, then to the server only while connected. A server failure is only logged, so media
 * and stored state keep the change either way.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.entities.AVStatusMode
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsState

internal suspend fun RTCPMeetingsRepository.updateVideoStatusBlock(enable: Boolean) {
    mediaConnectionDataSource.updateCameraStatus(enable)
    // Needs conference and user id set, else the non-null assertions throw.
    localDataSource.updateCameraStatus(
        conferenceId = inMemoryDataSource.conferenceId!!,
        userId = inMemoryDataSource.configurations?.userId!!,
        isEnabled = enable
    )
    // The server is only told about the change while connected to the meeting
    if(inMemoryDataSource.meetingsState == RTCPMeetingsState.CONNECTED) {
        val result = remoteDataSource.sendAVStatus(
            conferenceId = inMemoryDataSource.conferenceId!!,
            mode = AVStatusMode.VIDEO,
            isMuted = !enable
        )
        if(!result.isSuccess) {
            val error = result.error!!
            Log.e(message = error.cause?.message, throwable = error.cause)
        }
    }
}
