/*
 * A no-argument callback that calls muteAllOrAskUnMuteAll with false, then hides
 * muteAllActionSheetState, the same sheet MuteAllAction hides.
 */
package com.zoho.rtcp_ui.ui

import com.zoho.rtcp_ui.ui.viewmodel.ParticipantsListUIViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class UnMuteAllAction(
    private val participantsListUIViewModel: ParticipantsListUIViewModel,
    private val scope: CoroutineScope
) : () -> Unit {
    override fun invoke() {
        // Passes false where MuteAllAction passes true.
        participantsListUIViewModel.muteAllOrAskUnMuteAll(false)
        // hide() suspends, so it is launched in scope and the view-model call above always runs
        // first.
        scope.launch { participantsListUIViewModel.muteAllActionSheetState.hide() }
    }
}
