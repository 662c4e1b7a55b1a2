/*
 * Asks the repository to register its phone state receiver and returns its result.
 */
package com.zoho.rtcp_ui.groupcall.usecases

import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

internal class RegisterPhoneStateReceiverUseCase(private val meetingRepository: BaseMeetingRepository) {
    operator fun invoke() = meetingRepository.registerPhoneStateReceiver()
}
