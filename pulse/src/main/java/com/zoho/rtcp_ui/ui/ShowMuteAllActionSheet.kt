/*
 * Opens the mute-all action sheet held by the view model; call it from a coroutine.
 */
package com.zoho.rtcp_ui.ui

import com.zoho.rtcp_ui.ui.viewmodel.ParticipantsListUIViewModel

suspend fun showMuteAllActionSheet(participantsListUIViewModel: ParticipantsListUIViewModel) {
    participantsListUIViewModel.muteAllActionSheetState.show()
}
