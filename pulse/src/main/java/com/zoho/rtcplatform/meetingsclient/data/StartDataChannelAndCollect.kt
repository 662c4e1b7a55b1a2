/*
 * Opens the data channel connection and, on success, suspends while collecting its media events
 * into RTCPMeetingsMediaCollector until the flow ends. A failure is only logged.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log

internal suspend fun RTCPMeetingsRepository.startDataChannelAndCollect() {
    val result = mediaConnectionDataSource.startDataChannelConnection(WmsSessionIdCheck(this))
    if (result.isSuccess)
        result.data.collect(RTCPMeetingsMediaCollector(this))
    else
        if (!result.isSuccess)
            Log.e(message = result.error!!.message, throwable = result.error!!.cause)
}
