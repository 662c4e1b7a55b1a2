/*
 * Asks the remote source to spotlight a user in the current conference, and only logs the
 * failure's cause rather than returning or throwing it.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log

internal suspend fun bringToSpotlightLambda(repository: RTCPMeetingsRepository, userId: String) {
    val response = repository.remoteDataSource.bringToSpotlight(repository.inMemoryDataSource.conferenceId!!, userId)
    if(response.isSuccess.not()) {
        val error = response.error!!
        Log.e(message = error.cause?.message, exception = error.cause)
    }
}
