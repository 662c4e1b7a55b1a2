package com.zoho.rtcp_ui.groupcall.usecases

import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

/**
 * With no argument, the repository receives a null assignPrimaryAdminId.
 */
internal class EndMeetingUseCase(private val meetingRepository: BaseMeetingRepository) {
    operator fun invoke(assignPrimaryAdminId: String? = null) = meetingRepository.endMeeting(assignPrimaryAdminId)
}
