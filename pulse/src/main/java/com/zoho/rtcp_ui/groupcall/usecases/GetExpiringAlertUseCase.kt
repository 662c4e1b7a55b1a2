/*
 * Exposes the repository's expiring-alert value by forwarding each call to getExpiringAlert
 * unchanged.
 */
package com.zoho.rtcp_ui.groupcall.usecases

import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

internal class GetExpiringAlertUseCase(private val meetingRepository: BaseMeetingRepository){
    operator fun invoke() = meetingRepository.getExpiringAlert()
}
