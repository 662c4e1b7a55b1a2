/*
 * A no-argument callback that only forwards to the view model's endCall and keeps no state.
 */
package com.zoho.rtcp_ui.ui

import com.zoho.rtcp_ui.ui.viewmodel.ParticipantsListUIViewModel

internal class EndCallAction(
    private val participantsListUIViewModel: ParticipantsListUIViewModel
) : () -> Unit {
    override fun invoke() {
        participantsListUIViewModel.endCall()
    }

}
