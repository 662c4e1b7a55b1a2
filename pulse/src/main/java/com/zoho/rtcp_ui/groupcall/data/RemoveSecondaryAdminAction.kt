/*
 * Revokes a member's secondary admin role through the meetings client, running the call on the IO
 * dispatcher and converting its reply into a UI result.
 */
package com.zoho.rtcp_ui.groupcall.data

import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult
import com.zoho.rtcp_ui.domain.toRTCPMeetingsUiResult
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun removeSecondaryAdminAction(member: RTCPMeetingsMember): RTCPMeetingsUiResult<Unit> {
    return withContext(Dispatchers.IO){
        RTCPMeetingsClient.instance().removeSecondaryAdmin(member.rtcpUserId).toRTCPMeetingsUiResult()
    }
}
