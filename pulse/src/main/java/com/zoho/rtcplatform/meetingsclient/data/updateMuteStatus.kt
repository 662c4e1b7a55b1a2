/*
 * Applies an AV status change for the connection host in local storage: the mic status, under a
 * condition, and then the audio-restriction flag.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.AVStatusResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleAVStatusResponse

internal suspend fun RTCPMeetingsRepository.updateMuteStatus(
    avStatus: AVStatusResponse,
    response: HandleAVStatusResponse
) {
    // A mute is always stored, but an unmute only counts when the host acted on itself. For
    // example, muted false with host A and acting user B skips this write.
    if (avStatus.muted || response.connectionHostId == response.actionUserId) {
        localDataSource.updateMicStatus(
            conferenceId = response.conferenceId!!,
            userId = response.connectionHostId!!,
            isEnabled = !avStatus.muted
        )
    }
    // Runs whether or not the mic status was written, so the restriction always follows the
    // response.
    localDataSource.updateEnableAudioRestrictedStatus(
        conferenceId = response.conferenceId!!,
        userId = response.connectionHostId!!,
        isAudioRestricted = response.unMuteRestricted
    )
}
