/*
 * Approves one user's join request on the server and, only if that succeeds, deletes that user's
 * local waiting request.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsResponse

internal suspend fun RTCPMeetingsRepository.approveJoinRequestAndClear(confId: String, userId: String): RTCPMeetingsResponse<Unit> {
    return remoteDataSource.approveJoinRequest(confId, userId).also { response ->

        if (response.isSuccess) {
            with(localDataSource) {
                deleteWaitingRequest(confId, userId)
            }
        }
    }
}
