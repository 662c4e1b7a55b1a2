/*
 * A callable for leaving that checks the predicate each time it is invoked. It either opens a
 * confirmation dialog or ends the call at once.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LeaveConfirmationAction(
    private val askConfirmationBeforeLeave: () -> Boolean,
    private val scope: CoroutineScope,
    private val endCallAction: () -> Unit,
    private val showEndCallSheetState: ModalBottomSheetState,
    private val showLeaveConfirmationDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (askConfirmationBeforeLeave.invoke()) {
            scope.launch {
                // hide() suspends until the sheet closes, so the dialog flag is set only
                // afterwards. The else branch ends the call without touching the sheet.
                showEndCallSheetState.hide()
                showLeaveConfirmationDialog.value = true
            }
        } else endCallAction.invoke()
    }
}
