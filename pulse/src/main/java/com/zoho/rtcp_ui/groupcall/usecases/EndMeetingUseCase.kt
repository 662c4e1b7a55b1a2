package com.zoho.rtcp_ui.groupcall.usecases

import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

/**
 * With no argument, the repository receives a null meetingId.
 */
internal class EndMeetingUseCase(private val meetingRepository: BaseMeetingRepository) {
    operator fun invoke(meetingId: String? = null) = meetingRepository.endMeeting(meetingId)
}
