/*
 * Returns the repository's observation of meeting end status, without transforming it.
 */
package com.zoho.rtcp_ui.groupcall.usecases

import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

internal class ObserveMeetingEndStatusUseCase(private val meetingRepository: BaseMeetingRepository) {
    operator fun invoke() = meetingRepository.observeMeetingEndStatus()
}
