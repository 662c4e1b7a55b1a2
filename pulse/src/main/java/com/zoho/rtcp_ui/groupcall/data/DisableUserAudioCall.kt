/*
 * Mutes a member through the meetings client on the IO dispatcher, passing along whether unmuting
 * is restricted, as read through a repository-backed use case.
 */
package com.zoho.rtcp_ui.groupcall.data

import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult
import com.zoho.rtcp_ui.domain.toRTCPMeetingsUiResult
import com.zoho.rtcp_ui.groupcall.usecases.GetUnMuteRestrictedStatusUseCase
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun disableUserAudioCall(
    member: RTCPMeetingsMember,
    repository: MeetingRepository
): RTCPMeetingsUiResult<Unit> {
    return withContext(Dispatchers.IO) {
        // The restriction flag is fetched inside the IO context, before the client call.
        RTCPMeetingsClient.instance().disableUserAudio(
            member.rtcpUserId,
            getUnMuteRestrictedStatus(repository)
        ).toRTCPMeetingsUiResult()
    }
}

/**
 * Yields null whenever the use case result carries no data, and that null goes straight to the
 * client.
 */
private suspend fun getUnMuteRestrictedStatus(repository: MeetingRepository): Boolean? {
    return GetUnMuteRestrictedStatusUseCase(repository)().data
}
