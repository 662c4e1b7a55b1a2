/*
 * Starts the video up-stream connection by delegating to startVideoUpStreamConnection.
 */
package com.zoho.rtcplatform.meetingsclient.data

internal suspend fun RTCPMeetingsRepository.onWMSMessageStartVideoUpStream() = startVideoUpStreamConnection()
