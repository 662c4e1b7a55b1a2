/*
 * A no-argument callback that calls muteAllOrAskUnMuteAll with true, then hides
 * muteAllActionSheetState through the given scope.
 */
package com.zoho.rtcp_ui.ui

import com.zoho.rtcp_ui.ui.viewmodel.ParticipantsListUIViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MuteAllAction(
    private val participantsListUIViewModel: ParticipantsListUIViewModel,
    private val scope: CoroutineScope
) : () -> Unit {
    override fun invoke() {
        // Passes true where UnMuteAllAction passes false.
        participantsListUIViewModel.muteAllOrAskUnMuteAll(true)
        // hide() suspends, so it is launched in scope and the callback returns before the sheet
        // finishes closing.
        scope.launch { participantsListUIViewModel.muteAllActionSheetState.hide() }
    }
}
