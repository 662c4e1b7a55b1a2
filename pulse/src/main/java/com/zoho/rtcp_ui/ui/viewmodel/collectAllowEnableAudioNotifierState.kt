/*
 * Mirrors the client's allow-enable-audio notifier flow into showAllowUnMuteSnackBarState, showing
 * the scrim whenever the flow emits true.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the [RTCPMeetingsClient] allow-enable-audio notifier state and updates [ActiveSpeakerViewModel.showAllowUnMuteSnackBarState]
 */
internal suspend fun ActiveSpeakerViewModel.collectAllowEnableAudioNotifierState() {
    RTCPMeetingsClient.instance().getShowAllowEnableAudioNotifierState().apply {
        if (isSuccess) {
            // Suspends while the flow is active, so it needs its own coroutine; a failed result or
            // null data returns at once.
            data?.collectLatest {
                if (it == true) {
                    showScrim.value = true
                    hideScrimAfterDelay()
                }
                // Null counts as false here.
                showAllowUnMuteSnackBarState.value = it == true
            }
        }
    }
}
