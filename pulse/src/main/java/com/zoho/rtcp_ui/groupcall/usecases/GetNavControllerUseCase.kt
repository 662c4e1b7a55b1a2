/*
 * Returns the repository's current navigation controller, adding no logic of its own.
 */
package com.zoho.rtcp_ui.groupcall.usecases

import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

internal class GetNavControllerUseCase(private val meetingRepository: BaseMeetingRepository) {
    operator fun invoke() = meetingRepository.getNavController()
}
