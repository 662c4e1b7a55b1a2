package com.zoho.zohopulse.main.event

import com.zoho.zohopulse.commonUtils.CommonUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Opens the meeting view if a meeting is running, otherwise starts the broadcast
 * or opens the online meeting join link depending on the stream type.
 */
suspend fun BroadcastRedirectActivity.onCreateCoroutine() {

    // A null status flow counts as no meeting running.
    meetingStatus = rtcpUi.meetingStatus.data as Flow<Boolean>?
    if (meetingStatus?.first() ?: false) {
        rtcpUi.openMeetingView()
    } else {
        isClicked = true
        // Stream types other than the three listed only set clicked and open nothing.
        if (broadcastEventViewModel?.streamModel?.value?.type == "BROADCAST") {
           val model = broadcastObject
            // A scheduled conference without a conference key yet has to be started first
            if (model?.isScheduledConference == true && model.isConfOver != true && (model.confkey?.length
                    ?: 0) == 0 && (broadcastEventViewModel?.streamModel?.value?.broadcast?.confkey?.length
                    ?: 0) == 0
            ) {
                // An empty or null confkey on both the object and the stream counts as missing.
                broadcastEventViewModel?.startBroadcastAPICall(streamId)
            } else {
                broadcastEventViewModel?.broadcastAPICall(streamId)
            }
        } else if (broadcastEventViewModel?.streamModel?.value?.type == "MSMEETING" || broadcastEventViewModel?.streamModel?.value?.type == "ZOOM_MEETING") {
            // Without a join link nothing is opened.
            if (broadcastEventViewModel?.streamModel?.value?.event?.onlineMeeting?.joinLink != null) {
                CommonUtils.openDeeplinkInBrowserIntent(
                    broadcastEventViewModel?.streamModel?.value?.event?.onlineMeeting?.joinLink,
                    this
                )
            }
        }
    }
}
