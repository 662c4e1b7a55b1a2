/*
 * Forwards the view type string to the repository unchanged and returns its result.
 */
package com.zoho.rtcp_ui.groupcall.usecases

import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

internal class UpdateViewTypeUseCase(private val meetingRepository: BaseMeetingRepository) {
    operator fun invoke(viewType: String) = meetingRepository.updateViewType(viewType)
}
