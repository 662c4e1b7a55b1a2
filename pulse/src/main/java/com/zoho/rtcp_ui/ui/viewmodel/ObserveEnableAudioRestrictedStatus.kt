/*
 * Keeps the view model's unmute restriction in step with the platform: each emitted value sets the
 * state and goes to the update use case, while a failed lookup changes neither.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ObserveEnableAudioRestrictedStatus(viewModel: ParticipantsListUIViewModel) {

    val enableAudioRestrictedStatus =
        RTCPMeetingsClient.instance().getEnableAudioRestrictedStatus()

    if (enableAudioRestrictedStatus.isSuccess) {
        enableAudioRestrictedStatus.data
            ?.collectLatest {
                // A null emission counts as unrestricted.
                viewModel.unMuteRestrictState.value = it == true
                viewModel.updateUnMuteRestrictedStatusUseCase(it == true)
            }
    }
}
