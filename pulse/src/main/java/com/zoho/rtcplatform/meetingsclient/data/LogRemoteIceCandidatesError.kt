/*
 * Applies remote ICE candidates for the given connection mode and logs the failure cause when the
 * result is unsuccessful, without rethrowing.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingConnectionMode

internal suspend fun RTCPMeetingsRepository.logRemoteIceCandidatesError(mode: MeetingConnectionMode) {
    val result = setRemoteIceCandidates(mode)
    if (!result.isSuccess) {
        // Any error type other than RTCPMeetingsClientResult.Error throws ClassCastException here.
        val error = result.error as RTCPMeetingsClientResult.Error
        Log.e( message = error.cause?.message, throwable = error.cause)
    }
}
