/*
 * Publishes a recording-stopped notice naming the member who acted, looked up by id in local
 * storage for the current conference.
 */
package com.zoho.rtcplatform.meetingsclient.data

import kotlinx.coroutines.flow.first
import com.zoho.rtcplatform.meetingsclient.domain.entities.RecordingNotifierData

internal suspend fun RTCPMeetingsRepository.stopRecordingNotifier(actionUId:String) {
    val localMember = localDataSource.getMeetingMemberById(inMemoryDataSource.conferenceId!!,actionUId).let { platformResponse ->
        if (platformResponse.isSuccess){
            // Only the first value the flow emits is used; a failed lookup gives null, so no
            // notice is sent.
            platformResponse.data.first()
        }else null
    }
    // Members without a name are not announced
    val memberName = localMember?.name
    if (memberName != null){
        inMemoryDataSource.updateRecordingNotifierState(
            RecordingNotifierData(RecordingNotifierData.RecordingAction.STOPPED,actionUId,memberName)
        )
    }
}
