/*
 * Sets showWaitingRoom from the enabled flag, the request count and the configuration's
 * approve/reject permission.
 */
package com.zoho.rtcp_ui.ui.viewmodel

internal suspend fun ParticipantsListUIViewModel.updateShowWaitingRoom(enabled: Boolean, requestListCount: Int?) {
    // A null count leaves showWaitingRoom unchanged, even when enabled is true.
    requestListCount?.let {
        showWaitingRoom.value = (enabled || requestListCount > 0) &&
                getRTCPMeetingsConfigurations()?.isApproveRejectJoinRequestActionAllowed() == true
    }
}
