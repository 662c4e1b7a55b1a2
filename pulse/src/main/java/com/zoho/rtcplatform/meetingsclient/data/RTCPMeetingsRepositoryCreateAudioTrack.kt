/*
 * Starts the shared audio manager's session, audio-only when the meeting is, and can first release
 * the session so it is set up again.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.audiomanager.RTCPAudioManager
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

internal suspend fun createAudioTrackLambda(forceInitAudioManager: Boolean, repository: RTCPMeetingsRepository): RTCPMeetingsClientResult<Unit> {
    if(forceInitAudioManager)
        RTCPAudioManager.instance().release()
    return RTCPAudioManager.instance().initAudioSession(repository.inMemoryDataSource.isAudioOnlyMeeting)
}
