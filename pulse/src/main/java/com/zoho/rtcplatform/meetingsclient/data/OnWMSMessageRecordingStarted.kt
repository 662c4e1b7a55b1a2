/*
 * Turns a recording-started message into a STARTED recording notice that carries the acting user's
 * id and stored name.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.domain.entities.RecordingNotifierData
import kotlinx.coroutines.flow.first

internal suspend fun RTCPMeetingsRepository.onWMSMessageRecordingStarted(
    actionUId: String
) {
    // The non-null assertion throws if no conference id is held in memory.
    val result = localDataSource.getMeetingMemberById(
        conferenceId = inMemoryDataSource.conferenceId!!,
        userId = actionUId
    )
    if (result.isSuccess.not()) {
        return
    }
    // Only the first value of the member flow is read; a missing member or a null name leaves the
    // notifier state unchanged.
    result.data.first()?.let { meetingMember ->
        meetingMember.name?.let { actionUName ->
            inMemoryDataSource.updateRecordingNotifierState(
                RecordingNotifierData(
                    status = RecordingNotifierData.RecordingAction.STARTED,
                    actionUserId = actionUId,
                    actionUserName = actionUName
                )
            )
        }
    }
}
