/*
 * Starts the WMS audio upstream connection, passing true.
 */
package com.zoho.rtcplatform.meetingsclient.data

internal suspend fun RTCPMeetingsRepository.startWmsAudioUpStream() {
    startAudioUpStreamConnection(true)
}
