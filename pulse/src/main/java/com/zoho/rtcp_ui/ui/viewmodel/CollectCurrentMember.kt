/*
 * Follows the current member and runs collectLocalStagePlayer for each non-null one.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ActiveSpeakerViewModel.collectCurrentMember() {
    val currentMemberState = RTCPMeetingsClient.instance().getCurrentMemberObservable()
    if (currentMemberState.isSuccess) {
        // collectLatest cancels an unfinished call when a newer member arrives.
        currentMemberState.data?.collectLatest { member -> member?.let { collectLocalStagePlayer(it) } }
    }
}
