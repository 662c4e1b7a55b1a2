/*
 * Forwards the enable-audio-restricted notifier flow to showUnMuteRestrictedSnackBarState, setting
 * showScrim and calling hideScrimAfterDelay on every true value.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the [RTCPMeetingsClient] enable-audio-restricted notifier state and updates [ActiveSpeakerViewModel.showUnMuteRestrictedSnackBarState]
 */
internal suspend fun ActiveSpeakerViewModel.collectEnableAudioRestrictedNotifierState() {
    // If the call is not a success or data is null, nothing is collected and the snackbar state
    // keeps its last value.
    RTCPMeetingsClient.instance().getShowEnableAudioRestrictedNotifierState().apply {
        if (isSuccess) {
            data?.collectLatest {
                if (it == true) {
                    showScrim.value = true
                    hideScrimAfterDelay()
                }
                showUnMuteRestrictedSnackBarState.value = it == true
            }
        }
    }
}
