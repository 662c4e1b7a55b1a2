/*
 * Makes the same startVideoUpStreamConnection(true) call that startWmsVideoUpStream makes.
 */
package com.zoho.rtcplatform.meetingsclient.data

internal suspend fun RTCPMeetingsRepository.startWmsVideoUpStreamRetry() {
    startVideoUpStreamConnection(true)
}
