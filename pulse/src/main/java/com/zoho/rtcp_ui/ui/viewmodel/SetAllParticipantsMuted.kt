/*
 * Stores the given flag as the model's all-participants-muted state.
 */
package com.zoho.rtcp_ui.ui.viewmodel

internal fun setAllParticipantsMuted(
    model: ParticipantsListUIViewModel,
    isMuteStatus: Boolean
) {
    model.isAllParticipantsMuted.value = isMuteStatus
}
