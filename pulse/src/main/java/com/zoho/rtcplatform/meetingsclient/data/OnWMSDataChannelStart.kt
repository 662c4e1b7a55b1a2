/*
 * Asks the repository to start the data channel connection.
 */
package com.zoho.rtcplatform.meetingsclient.data

internal class OnWMSDataChannelStart(
    private val repository: RTCPMeetingsRepository,
) {
    suspend fun invoke() {
        repository.startDataChannelConnection()
    }
}
