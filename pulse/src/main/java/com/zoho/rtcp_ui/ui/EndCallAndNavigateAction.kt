/*
 * A callable that launches a coroutine in the given scope. It hides the end-call sheet, then
 * navigates to the assign-host-and-leave screen.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.material.ModalBottomSheetState
import androidx.navigation.NavController
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EndCallAndNavigateAction(
    private val scope: CoroutineScope,
    private val showEndCallSheetState: ModalBottomSheetState,
    private val navController: NavController?
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // hide() suspends until the sheet closes, so navigation waits for it. With a null
            // controller, only the sheet is hidden.
            showEndCallSheetState.hide()
            navController?.navigate(GroupCallScreens.AssignHostAndLeaveScreen.route)
        }
    }
}
