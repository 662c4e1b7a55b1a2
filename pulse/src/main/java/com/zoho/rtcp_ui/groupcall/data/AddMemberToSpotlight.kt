/*
 * Asks the meetings client to spotlight this member by user id and wraps the reply as a UI result.
 */
package com.zoho.rtcp_ui.groupcall.data

import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult
import com.zoho.rtcp_ui.domain.toRTCPMeetingsUiResult
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RTCPMeetingsMember.addMemberToSpotlight(): RTCPMeetingsUiResult<Unit> =
    withContext(Dispatchers.IO) {
        RTCPMeetingsClient.instance().bringToSpotlight(rtcpUserId).toRTCPMeetingsUiResult()
    }
