/*
 * Turns each value of the assigned-as-primary-admin notifier flow into
 * showAssignedAsHostSnackBarState, raising the scrim first when the value is true.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the [RTCPMeetingsClient] assigned-as-primary-admin notifier state and updates [ActiveSpeakerViewModel.showAssignedAsHostSnackBarState]
 */
internal suspend fun ActiveSpeakerViewModel.collectAssignedAsPrimaryAdminNotifierState() {
    RTCPMeetingsClient.instance().getShowAssignedAsPrimaryAdminNotifierState().apply {
        if (isSuccess) {
            data?.collectLatest {
                if (it == true) {
                    showScrim.value = true
                    hideScrimAfterDelay()
                }
                // Both false and null hide the snackbar, but the scrim flag is left as it is.
                showAssignedAsHostSnackBarState.value = it == true
            }
        }
    }
}
