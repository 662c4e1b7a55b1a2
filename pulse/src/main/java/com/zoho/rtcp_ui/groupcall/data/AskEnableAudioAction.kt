/*
 * Requests that a member turn their audio on, running the meetings client call on the IO
 * dispatcher and wrapping the client's reply as a UI result for the caller.
 */
package com.zoho.rtcp_ui.groupcall.data

import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult
import com.zoho.rtcp_ui.domain.toRTCPMeetingsUiResult
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun askEnableAudioAction(member: RTCPMeetingsMember): RTCPMeetingsUiResult<Unit> {
    return withContext(Dispatchers.IO){
        RTCPMeetingsClient.instance().askEnableUserAudio(member.rtcpUserId).toRTCPMeetingsUiResult()
    }
}
