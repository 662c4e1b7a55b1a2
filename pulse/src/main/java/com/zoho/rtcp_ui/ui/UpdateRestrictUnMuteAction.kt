/*
 * A no-argument callback that only forwards to updateRestrictUnMute on the view model, keeping no
 * state itself.
 */
package com.zoho.rtcp_ui.ui

import com.zoho.rtcp_ui.ui.viewmodel.ParticipantsListUIViewModel

internal class UpdateRestrictUnMuteAction(
    private val participantsListUIViewModel: ParticipantsListUIViewModel
) : () -> Unit {

    override fun invoke() {
        participantsListUIViewModel.updateRestrictUnMute()
    }
}
