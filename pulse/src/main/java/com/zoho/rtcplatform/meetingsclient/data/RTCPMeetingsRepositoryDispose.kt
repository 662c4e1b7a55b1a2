/*
 * Disposal releases the shared audio manager and returns its result.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.audiomanager.RTCPAudioManager
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

internal suspend fun disposeLambda(): RTCPMeetingsClientResult<Unit> {
    return RTCPAudioManager.instance().release()
}
