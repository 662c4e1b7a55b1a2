/*
 * Saves one grid page's string map to local storage under its integer key for the current
 * conference.
 */
package com.zoho.rtcplatform.meetingsclient.data

internal suspend fun RTCPMeetingsRepository.updateGridPage(eachPage: Map.Entry<Int, Map<String, String>>) {
    localDataSource.updateGridPageDetails(
        inMemoryDataSource.conferenceId!!,
        eachPage.key,
        eachPage.value
    )
}
