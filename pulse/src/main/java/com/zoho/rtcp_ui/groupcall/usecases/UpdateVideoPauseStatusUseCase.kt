/*
 * Forwards the paused and muted flags to the repository together in one call, unchanged.
 */
package com.zoho.rtcp_ui.groupcall.usecases

import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

internal class UpdateVideoPauseStatusUseCase(private val meetingRepository: BaseMeetingRepository) {
    operator fun invoke(paused: Boolean, muted: Boolean) = meetingRepository.updateVideoPauseStatus(paused, muted)
}
