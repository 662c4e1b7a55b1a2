/*
 * Sets the camera status of the response's connection host in local storage from an AV status
 * entry.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.AVStatusResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleAVStatusResponse

internal suspend fun RTCPMeetingsRepository.updateCameraStatusFor(
    response: HandleAVStatusResponse,
    avStatus: AVStatusResponse
) {
    // Enabled is the inverse of muted, so muted true stores the camera as disabled.
    localDataSource.updateCameraStatus(
        conferenceId = response.conferenceId!!,
        userId = response.connectionHostId!!,
        isEnabled = !avStatus.muted
    )
}
