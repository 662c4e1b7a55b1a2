/*
 * Forwards each call to the repository's getUnMuteRestrictedStatus and returns its result
 * unchanged, adding nothing.
 */
package com.zoho.rtcp_ui.groupcall.usecases

import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

internal class GetUnMuteRestrictedStatusUseCase(private val meetingRepository: BaseMeetingRepository) {
    operator fun invoke() = meetingRepository.getUnMuteRestrictedStatus()
}
