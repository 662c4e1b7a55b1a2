package com.zoho.zohopulse.main.event

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Opens the meeting view when a meeting is already running,
 * otherwise starts the meeting (only when not coming from resume).
 */
suspend fun BroadcastRedirectActivity.callBroadcastCoroutine(fromResume: Boolean) {

    // Each branch waits for the flow's first value; a null first value throws.
    if (!fromResume) {
        val data = rtcpUi.meetingStatus.data as Flow<Boolean?>?
        if (data != null) {
            if (data.first()!!) {
                rtcpUi.openMeetingView()
            } else {
                startMeeting()
            }
        } else {
            startMeeting()
        }
    } else {
        val data = rtcpUi.meetingStatus.data as Flow<Boolean?>?
        if (data != null) {
            if (data.first()!!) {
                rtcpUi.openMeetingView()
            }
        }
    }
}
