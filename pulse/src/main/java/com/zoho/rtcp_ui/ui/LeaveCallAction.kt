/*
 * Picks what a leave tap does when this object is invoked as a no-argument function. It opens the
 * end-call bottom sheet if other participants are present and the end action is allowed. Otherwise
 * it either raises the leave-confirmation flag or ends the call directly.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LeaveCallAction(
    private val participantsCount: MutableState<Int>,
    private val currentConfigurations: () -> RTCPMeetingsConfigurations?,
    private val scope: CoroutineScope,
    private val askConfirmationBeforeLeave: () -> Boolean,
    private val showLeaveConfirmationDialog: MutableState<Boolean>,
    private val endCallAction: () -> Unit,
    private val showEndCallSheetState: ModalBottomSheetState,
) : () -> Unit {
    override fun invoke() {
        // A count of 1 or less skips the end-call sheet.
        if (participantsCount.value > 1) {
            // A null configuration falls through to the confirmation check below.
            currentConfigurations()?.let {
                if (it.isEndActionAllowed()) {
                    // show() suspends, so it is launched in the scope, and return keeps the leave
                    // path below from also running.
                    scope.launch { showEndCallSheetState.show() }
                    return
                }
            }
        }
        if (askConfirmationBeforeLeave()) showLeaveConfirmationDialog.value = true
        else endCallAction()
    }
}
