/*
 * Starts the meeting on the server for the current conference and session, and marks local state
 * as connecting before the call. Mic and camera status are read from the media connection source
 * when the request is built. The remote result is converted into the client result type.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsState
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientResultInternal

internal suspend fun RTCPMeetingsRepository.startMeetingApiRequest(
    audioOnlyMeeting: Boolean,
    meetingTitle: String,
    userDisplayName: String
): RTCPMeetingsClientResult<Unit> {
    // The state is set to CONNECTING and the audio-only flag is stored before the request, and
    // neither is reset here if the request fails.
    inMemoryDataSource.meetingsState = RTCPMeetingsState.CONNECTING
    inMemoryDataSource.isAudioOnlyMeeting = audioOnlyMeeting
    // This throws if the conference id or the session id is null.
    return remoteDataSource.startMeeting(
        conferenceId = inMemoryDataSource.conferenceId!!,
        title = meetingTitle,
        displayName = userDisplayName,
        audioEnabled = mediaConnectionDataSource.getMicStatus(),
        videoEnabled = mediaConnectionDataSource.getCameraStatus(),
        sessionId = wmsPollingClient?.wmsRegisterDetails?.sId!!,
        audioOnly = audioOnlyMeeting
    ).toRTCPMeetingsClientResultInternal()
}
