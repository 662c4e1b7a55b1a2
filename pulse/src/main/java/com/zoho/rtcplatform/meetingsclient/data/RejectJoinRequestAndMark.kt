package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsResponse

/*
 * Rejects the join request remotely and, on success, marks the waiting request as rejected locally.
 */
internal suspend fun RTCPMeetingsRepository.rejectJoinRequestAndMark(
    confId: String,
    userId: String
): RTCPMeetingsResponse<Unit> {
    val response = remoteDataSource.rejectJoinRequest(confId, userId)
    // Local state changes only after remote success, so a failed rejection leaves the request
    // waiting.
    if (response.isSuccess) localDataSource.changeWaitingRequestAsRejected(confId, userId)
    return response
}
