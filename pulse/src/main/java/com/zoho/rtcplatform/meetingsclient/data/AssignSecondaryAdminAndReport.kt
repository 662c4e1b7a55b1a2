package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log

/**
 * Makes [userId] a co-host of the current conference using [remoteDataSource] and
 * logs the error if the request fails.
 */
internal suspend fun RTCPMeetingsRepository.assignSecondaryAdminAndReport(userId: String) {
    // Throws NullPointerException before the request when no conference ID is set; failures are
    // only logged.
    remoteDataSource.makeCoHost(
        conferenceId = inMemoryDataSource.conferenceId!!,
        peerId = userId
    ).also { response ->
        if (!response.isSuccess) {
            val error = response.error!!
            Log.e(message = error.cause?.message, throwable = error.cause)
        }
    }
}
