/*
 * Copies each recording notifier action into recordingSnackBarState; nothing is collected if the
 * client call fails or returns no flow.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ActiveSpeakerViewModel.collectRecordingNotifier() {
    val recordingNotifier = RTCPMeetingsClient.instance().getRecordingNotifierState()
    if (recordingNotifier.isSuccess) {
        recordingNotifier.data?.collectLatest { action ->
            recordingSnackBarState.value = action
        }
    }
}
