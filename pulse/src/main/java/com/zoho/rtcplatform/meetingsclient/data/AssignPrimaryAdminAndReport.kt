package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log

/**
 * Makes [userId] the host of the current conference using [remoteDataSource] and
 * logs the error if the request fails.
 */
internal suspend fun RTCPMeetingsRepository.assignPrimaryAdminAndReport(userId: String) {
    // Throws NullPointerException before any request if no conference is set or no WMS sId is
    // registered.
    remoteDataSource.assignHost(
        conferenceId = inMemoryDataSource.conferenceId!!,
        peerId = userId,
        sessionId = wmsPollingClient?.wmsRegisterDetails?.sId!!
    ).also { response ->
        if (!response.isSuccess) {
            val error = response.error!!
            Log.e(message = error.cause?.message, throwable = error.cause)
        }
    }
}
