/*
 * Joins the stored conference through the remote data source once waiting-room admission allows
 * it, recording connecting state and the audio-only flag beforehand, and wraps the response as a
 * client result.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientException
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsState
import com.zoho.rtcplatform.meetingsclient.domain.entities.WaitingRoomStatus
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientResultInternal

internal suspend fun joinMeetingApiRequest(repository: RTCPMeetingsRepository, audioOnlyMeeting: Boolean, userDisplayName: String): RTCPMeetingsClientResult<Unit> {
    // With a waiting room enabled, any status other than ALLOWED throws before any state is
    // touched.
    if (repository.inMemoryDataSource.waitingRoomEnabled.value &&
        repository.inMemoryDataSource.waitingRoomRequestStatus.value != WaitingRoomStatus.ALLOWED
    ) {
        throw RTCPMeetingsClientException("un authorized join request")
    }
    repository.inMemoryDataSource.meetingsState = RTCPMeetingsState.CONNECTING
    repository.inMemoryDataSource.isAudioOnlyMeeting = audioOnlyMeeting

    // Mic and camera status are read at call time; a missing conference ID, polling client or
    // session ID throws at the non-null assertions.
    return repository.remoteDataSource.joinMeeting(
        conferenceId = repository.inMemoryDataSource.conferenceId!!,
        displayName = userDisplayName,
        audioEnabled = repository.mediaConnectionDataSource.getMicStatus(),
        videoEnabled = repository.mediaConnectionDataSource.getCameraStatus(),
        sessionId = repository.wmsPollingClient?.wmsRegisterDetails?.sId!!,
        audioOnly = audioOnlyMeeting
    ).toRTCPMeetingsClientResultInternal()
}
