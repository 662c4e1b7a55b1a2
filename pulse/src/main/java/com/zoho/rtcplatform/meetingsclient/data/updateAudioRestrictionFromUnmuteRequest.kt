/*
 * Applies the audio part of an unmute-restriction response across a conference in local storage.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleUnMuteRestrictionStatusResponse

internal suspend fun RTCPMeetingsRepository.updateAudioRestrictionFromUnmuteRequest(
    response: HandleUnMuteRestrictionStatusResponse
) {
    // If the audio section is null, the restriction is false and no ids are excluded, because a
    // null comparison with true yields false.
    localDataSource.updateEnableAudioRestrictedStatusForAll(
        conferenceId = response.conferenceId!!,
        isAudioRestricted = response.audio?.unMuteRestricted == true,
        excludeZuids = response.audio?.excludedIds ?: listOf()
    )
}
