/*
 * Asks local storage to disable mic status across a conference after a mute-all response, passing
 * its excluded ids; a missing list becomes empty.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleMuteAllStatusResponse

internal suspend fun RTCPMeetingsRepository.disableMicStatusForAll(response: HandleMuteAllStatusResponse) {
    localDataSource.disableMicStatusForAll(response.conferenceId!!, response.excludedIds ?: listOf())
}
