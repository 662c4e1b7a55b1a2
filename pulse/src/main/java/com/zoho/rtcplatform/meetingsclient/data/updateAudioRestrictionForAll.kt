/*
 * Applies a mute-all response's unmute-restriction flag across a conference in local storage,
 * along with its excluded ids. A null conference id throws, and a missing exclusion list becomes
 * empty.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleMuteAllStatusResponse

internal suspend fun RTCPMeetingsRepository.updateAudioRestrictionForAll(
    response: HandleMuteAllStatusResponse
) {
    localDataSource.updateEnableAudioRestrictedStatusForAll(
        conferenceId = response.conferenceId!!,
        isAudioRestricted = response.unMuteRestricted,
        excludeZuids = response.excludedIds ?: listOf()
    )
}
