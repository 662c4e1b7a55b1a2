/*
 * Hides the end-call sheet held by the view model; call it from a coroutine.
 */
package com.zoho.rtcp_ui.ui

import com.zoho.rtcp_ui.ui.viewmodel.ParticipantsListUIViewModel

suspend fun hideEndCallSheet(participantsListUIViewModel: ParticipantsListUIViewModel) {
    participantsListUIViewModel.showEndCallSheet.hide()
}
