/*
 * Forwards each call to the repository's markExpiringAlert, taking no input and returning that
 * call's result.
 */
package com.zoho.rtcp_ui.groupcall.usecases

import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

internal class MarkExpiringAlertUseCase(private val meetingRepository: BaseMeetingRepository) {
    operator fun invoke() = meetingRepository.markExpiringAlert()
}
