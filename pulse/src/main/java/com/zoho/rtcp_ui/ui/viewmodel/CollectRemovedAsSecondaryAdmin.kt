/*
 * Mirrors the removed-as-secondary-admin notifier into scrim and snackbar state, like the
 * assigned-as-secondary-admin collector.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ActiveSpeakerViewModel.collectRemovedAsSecondaryAdmin() {
    val removedAsCoHost =
        RTCPMeetingsClient.instance().getShowRemovedAsSecondaryAdminNotifierState()
    if (removedAsCoHost.isSuccess) {
        removedAsCoHost.data?.collectLatest { showRemoved ->
            if (showRemoved == true) {
                showScrim.value = true
                hideScrimAfterDelay()
            }
            showRemovedAsCoHostSnackBarState.value = showRemoved == true
        }
    }
}
