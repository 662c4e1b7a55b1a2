/*
 * Passes the restricted flag unchanged to the repository's updateUnMuteRestrictedState and returns
 * that call's result, adding no checks.
 */
package com.zoho.rtcp_ui.groupcall.usecases

import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

internal class UpdateUnMuteRestrictedStateUseCase(private val meetingRepository: BaseMeetingRepository){
    operator fun invoke(restricted: Boolean) = meetingRepository.updateUnMuteRestrictedState(restricted)
}
