/*
 * Starts the WMS data channel connection, with no arguments.
 */
package com.zoho.rtcplatform.meetingsclient.data

internal suspend fun RTCPMeetingsRepository.startWmsDataChannel() {
    startDataChannelConnection()
}
