/*
 * Puts a member into the spotlight through the meetings client on the IO dispatcher and returns
 * the client's reply converted to a UI result.
 */
package com.zoho.rtcp_ui.groupcall.data

import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult
import com.zoho.rtcp_ui.domain.toRTCPMeetingsUiResult
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun bringToSpotlightCall(member: RTCPMeetingsMember): RTCPMeetingsUiResult<Unit> =
    withContext(Dispatchers.IO) {
        // The member is identified to the client by rtcpUserId alone.
        RTCPMeetingsClient.instance().bringToSpotlight(member.rtcpUserId).toRTCPMeetingsUiResult()
    }
