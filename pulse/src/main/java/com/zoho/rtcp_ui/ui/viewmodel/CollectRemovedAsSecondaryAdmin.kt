package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ActiveSpeakerViewModel.collectRemovedAsSecondaryAdmin() {
    val removedAsCoHost =
        RTCPMeetingsClient.instance().showRemovedAsSecondaryAdminNotifierState
    if (removedAsCoHost.isSuccess()) {
        removedAsCoHost.getData().collectLatest { showRemoved ->
            if (showRemoved) {
                showScrim.value = true
                hideScrimAfterDelay()
            }
            // Set for both values, so a false hides the snackbar without touching the scrim.
            showRemovedAsCoHostSnackBarState.value = showRemoved
        }
    }
}
