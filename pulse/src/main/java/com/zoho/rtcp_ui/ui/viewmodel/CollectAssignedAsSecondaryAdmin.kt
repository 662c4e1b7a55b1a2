/*
 * Subscribes to the meetings client's assigned-as-secondary-admin notifier when the call succeeds
 * and mirrors each emitted value into the view model's scrim and snackbar state.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ActiveSpeakerViewModel.collectAssignedAsSecondaryAdmin() {
    val assignedAsCoHostState =
        RTCPMeetingsClient.instance().getShowAssignedAsSecondaryAdminNotifierState()
    if (assignedAsCoHostState.isSuccess) {
        assignedAsCoHostState.data?.collectLatest { showAssigned ->
            if (showAssigned == true) {
                showScrim.value = true
                hideScrimAfterDelay()
            }
            // Null hides the snackbar, just like false.
            showAssignedAsCoHostSnackBarState.value = showAssigned == true
        }
    }
}
