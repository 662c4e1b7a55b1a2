/*
 * Mirrors the client's all-audio-disabled flow into muteAllState, suspending while collecting; a
 * failed result or null flow returns at once.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ObserveAllAudioDisabledStatus(viewModel: ParticipantsListUIViewModel) {

    val allAudioDisabledStatus = RTCPMeetingsClient.instance().getAllAudioDisabledStatus()

    if (allAudioDisabledStatus.isSuccess) {
        allAudioDisabledStatus.data
            ?.collectLatest {
                // Null emissions become false.
                viewModel.muteAllState.value = it == true
            }
    }
}
