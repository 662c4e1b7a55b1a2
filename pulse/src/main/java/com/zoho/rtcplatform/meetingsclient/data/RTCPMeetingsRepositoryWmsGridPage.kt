/*
 * Stores one grid page's string map in local storage under the current conference id.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.local.MeetingsLocalDataSource

/**
 * Updates [MeetingsLocalDataSource] with the new [eachPage].
 */
internal suspend fun RTCPMeetingsRepository.updateWmsGridPage(
    eachPage: Map.Entry<Int, Map<String, String>>,
) {
    // Throws if conferenceId is null; the entry's Int key and its map are passed on unchanged.
    localDataSource.updateGridPageDetails(
        inMemoryDataSource.conferenceId!!,
        eachPage.key,
        eachPage.value,
    )
}
