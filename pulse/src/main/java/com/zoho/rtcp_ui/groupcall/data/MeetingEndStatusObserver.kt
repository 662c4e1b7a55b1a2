/*
 * Forwards each meeting-ended value from the client to handleMeetingEnded, treating null as not
 * ended.
 */
package com.zoho.rtcp_ui.groupcall.data

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

suspend fun observeMeetingEndStatus() {
    val result = RTCPMeetingsClient.instance().getIsMeetingEndedState()
    // A failed lookup observes nothing.
    if (result.isSuccess) {
        result.data?.collectLatest { handleMeetingEnded(it == true) }
    }
}
