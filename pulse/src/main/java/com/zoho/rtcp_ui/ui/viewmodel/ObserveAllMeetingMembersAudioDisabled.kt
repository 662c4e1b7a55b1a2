/*
 * Forwards each emission of the client's all-members-audio-disabled flow to
 * setAllParticipantsMuted, suspending while collecting; a failed result or null flow returns at
 * once.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ObserveAllMeetingMembersAudioDisabled(viewModel: ParticipantsListUIViewModel) {

    val allMembersAudioDisabled =
        RTCPMeetingsClient.instance().isAllMeetingMembersAudioDisabled()
    if (allMembersAudioDisabled.isSuccess) {
        allMembersAudioDisabled.data
            ?.collectLatest { setAllParticipantsMuted(viewModel, it == true) }
    }
}
