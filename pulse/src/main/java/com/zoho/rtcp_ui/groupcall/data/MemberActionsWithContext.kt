package com.zoho.rtcp_ui.groupcall.data

import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Moves askEnableAudioAction onto the IO dispatcher, whatever thread the caller suspends on.
 */
suspend fun memberActionsWithContext(member: RTCPMeetingsMember): RTCPMeetingsUiResult<Unit> = withContext(Dispatchers.IO) {
    askEnableAudioAction(member)
}
