package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the [RTCPMeetingsClient] ask-enable-audio notifier state when it is available.
 */
internal suspend fun ActiveSpeakerViewModel.collectAskEnableAudioNotifierState() {
    RTCPMeetingsClient.instance().getShowAskEnableAudioNotifierState().apply {
        // Without a successful state nothing is collected and the function returns at once.
        if (isSuccess) data?.collectLatest { UnMuteSnackBarHandler(this@collectAskEnableAudioNotifierState).invoke(it == true) }
    }
}
