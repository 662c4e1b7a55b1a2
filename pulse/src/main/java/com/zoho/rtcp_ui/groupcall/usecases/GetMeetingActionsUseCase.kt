/*
 * Hands the caller's UI-update callback, which takes a list of MeetingAction, straight to the
 * repository's getMeetingActions and returns that call's result.
 */
package com.zoho.rtcp_ui.groupcall.usecases

import com.zoho.rtcp_ui.groupcall.actions.meeting.MeetingAction
import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

internal class GetMeetingActionsUseCase(private val meetingRepository: BaseMeetingRepository) {
    operator fun invoke(updateMeetingActionsUi: (List<MeetingAction>) -> Unit) = meetingRepository.getMeetingActions(updateMeetingActionsUi)
}
