/*
 * Starts the WMS video upstream connection, passing true.
 */
package com.zoho.rtcplatform.meetingsclient.data

internal suspend fun RTCPMeetingsRepository.startWmsVideoUpStream() {
    startVideoUpStreamConnection(true)
}
