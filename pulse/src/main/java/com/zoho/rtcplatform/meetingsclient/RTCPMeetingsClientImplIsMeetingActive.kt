/*
 * Runs the meeting-details use case once against the given repository and returns its Boolean
 * result in the client result wrapper; each call builds a new use case.
 */
package com.zoho.rtcplatform.meetingsclient

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetMeetingDetailsUseCase

internal suspend fun fetchMeetingDetails(repository: BaseRTCPMeetingsRepository): RTCPMeetingsClientResult<Boolean> {
    val gmduc = GetMeetingDetailsUseCase(repository)
    return gmduc.invoke()
}
