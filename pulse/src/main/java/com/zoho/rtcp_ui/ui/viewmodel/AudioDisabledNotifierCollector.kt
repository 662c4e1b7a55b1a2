/*
 * Forwards the client's audio-disabled notifier flow into the view model, which drives the mute
 * snackbar and scrim; collect() suspends while collecting it.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal class AudioDisabledNotifierCollector(private val model: ActiveSpeakerViewModel) {
    suspend fun collect() {
        val result = RTCPMeetingsClient.instance().getShowAudioDisabledNotifierState()
        if (result.isSuccess)
            result.data?.collectLatest { showMuteSnackBar ->
                if (showMuteSnackBar == true) {
                    // A true value shows the scrim, then schedules its hiding; null or false only
                    // clears the snackbar.
                    model.showScrim.value = true
                    model.hideScrimAfterDelay()
                }
                model.showMuteSnackBarState.value = showMuteSnackBar == true
            }
    }
}
