/*
 * Saves the user's mic state locally for the current conference, without telling the server;
 * throws if conference or user id is unset.
 */
package com.zoho.rtcplatform.meetingsclient.data

internal suspend fun RTCPMeetingsRepository.updateAudioStatusMicBlock(enable: Boolean) {
    localDataSource.updateMicStatus(
        conferenceId = inMemoryDataSource.conferenceId!!,
        userId = inMemoryDataSource.configurations?.userId!!,
        isEnabled = enable
    )
}
