/*
 * Forwards each call to the repository's getThemeColor and returns its result unchanged.
 */
package com.zoho.rtcp_ui.groupcall.usecases

import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

internal class GetThemeColorUseCase(private val meetingRepository: BaseMeetingRepository) {
    operator fun invoke() = meetingRepository.getThemeColor()
}
