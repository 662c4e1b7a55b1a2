package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

private suspend fun ObserveEnableAudioRestrictedStatus(viewModel: ParticipantsListUIViewModel) {

    val enableAudioRestrictedStatus =
        RTCPMeetingsClient.instance().enableAudioRestrictedStatus

    if (enableAudioRestrictedStatus.isSuccess()) {
        enableAudioRestrictedStatus.data
            .collectLatest {
                viewModel.unMuteRestrictState.value = it
                viewModel.updateUnMuteRestrictedStatusUseCase(it)
            }
    }
}
