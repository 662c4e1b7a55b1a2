/*
 * Mirrors the client's meeting title stream into meetingTitle.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ParticipantsListUIViewModel.observeMeetingTitle() {

    val result = RTCPMeetingsClient.instance().getMeetingTitle()
    if (result.isSuccess) {
        // Collecting suspends the caller until the flow ends, and a null title is stored as an
        // empty string.
        result.data?.collectLatest { meetingTitle ->
            this.meetingTitle.value = meetingTitle ?: ""
        }
    }
}
