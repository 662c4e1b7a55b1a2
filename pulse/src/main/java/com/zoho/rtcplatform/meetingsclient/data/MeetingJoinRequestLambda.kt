/*
 * Sends a join request for a meeting with a waiting room and tells the caller only whether it
 * succeeded. Before the remote call it sets the meeting state to WAITING and records the
 * audio-only choice in memory. A successful response sets the waiting-room request status to
 * PENDING.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientException
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientResultInternal
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsState
import com.zoho.rtcplatform.meetingsclient.domain.entities.WaitingRoomStatus

internal class MeetingJoinRequestLambda(
    private val repository: RTCPMeetingsRepository,
    private val audioOnlyMeeting: Boolean,
    private val userDisplayName: String,
) {
    suspend fun invoke(): RTCPMeetingsClientResult<Unit> {
        val isWaitingRoomEnabled = repository.inMemoryDataSource.waitingRoomEnabled.value
        // Throws rather than returning a failed result, both when no waiting room is enabled and
        // when the request is already ALLOWED.
        if (!isWaitingRoomEnabled || repository.inMemoryDataSource.waitingRoomRequestStatus.value == WaitingRoomStatus.ALLOWED) {
            throw RTCPMeetingsClientException("meeting request already approved")
        }
        // These in-memory changes are made before the request and stay in place if the request
        // fails.
        repository.inMemoryDataSource.meetingsState = RTCPMeetingsState.WAITING
        repository.inMemoryDataSource.isAudioOnlyMeeting = audioOnlyMeeting
        // A null conference id, polling client, register details or session id throws a
        // NullPointerException here.
        val response = repository.remoteDataSource.requestToJoinMeeting(
            conferenceId = repository.inMemoryDataSource.conferenceId!!,
            displayName = userDisplayName,
            sessionId = repository.wmsPollingClient?.wmsRegisterDetails?.sId!!,
        )
        if (response.isSuccess) {
            repository.inMemoryDataSource.updateWaitingRoomRequestStatus(WaitingRoomStatus.PENDING)
        }
        val result = response.toRTCPMeetingsClientResultInternal()
        // Callers only need to know whether the request went through, so the payload is dropped
        return if (result.isSuccess) {
            result.copy(Unit)
        } else {
            // A failed result is returned as the same object, so its error passes through
            // unchanged.
            @Suppress("UNCHECKED_CAST")
            result as RTCPMeetingsClientResult<Unit>
        }
    }
}
