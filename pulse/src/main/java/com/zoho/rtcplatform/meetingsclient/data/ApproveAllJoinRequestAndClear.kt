/*
 * Approves all pending join requests for a conference on the server, then clears the matching
 * local waiting requests.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsResponse

internal suspend fun RTCPMeetingsRepository.approveAllJoinRequestAndClear(confId: String): RTCPMeetingsResponse<Unit> {
    return remoteDataSource.approveAllJoinRequest(confId).also { response ->

        if (response.isSuccess) {
            with(localDataSource) {
                deleteAllWaitingRequests(confId)
            }
        }
    }
}
