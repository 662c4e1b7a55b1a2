/*
 * A no-argument callback that launches hideEndCallSheet on the given scope and then navigates to
 * the AssignHostAndLeaveScreen route.
 */
package com.zoho.rtcp_ui.ui

import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens
import com.zoho.rtcp_ui.ui.viewmodel.ParticipantsListUIViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AssignHostAndLeaveAction(
    private val participantsListUIViewModel: ParticipantsListUIViewModel,
    private val scope: CoroutineScope
) : () -> Unit {

    override fun invoke() {
        // Launched without waiting, so navigation below starts while the hide may still be
        // running.
        scope.launch { hideEndCallSheet(participantsListUIViewModel) }
        // When the use case yields no nav controller, the safe call skips navigation without any
        // error.
        participantsListUIViewModel.getNavControllerUseCase.invoke()
            ?.navigate(GroupCallScreens.AssignHostAndLeaveScreen.route)
    }

}
