/*
 * Looks up one member of the current conference and, if the lookup succeeds, stores a copy of that
 * member marked as screen share back into the local source. The lookup result itself is returned
 * unchanged. Callers get the same flow whether or not the insert ran, and failures are only
 * logged.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

internal suspend fun RTCPMeetingsRepository.updateScreenShareMember(userId: String): RTCPMeetingsClientResult<Flow<RTCPMeetingsMember?>> {
    // The conference id must be set, or this throws.
    return localDataSource.getSingleUserTypeMember(inMemoryDataSource.conferenceId!!, userId)
        .also {  memberData ->
            if (memberData.isSuccess) {
                // Only the first emitted value is used, and a null member skips the insert. The
                // copy is stored with audio weight 100 and stage position -2.
                memberData.data.first()?.let { member ->
                    localDataSource.insertOrReplaceMeetingMember(
                        conferenceId = inMemoryDataSource.conferenceId!!,
                        member = member.copy(viewType = ViewType.SCREEN_SHARE),
                        audioWeight = 100,
                        stagePosition = -2
                    )
                }
            }
            if (!memberData.isSuccess) {
                Log.e(message = memberData.error!!.cause?.message, throwable = memberData.error!!.cause)
            }
        }
}
