/*
 * Only when ended is true, finishes the call activity, stops the meeting service, then disposes
 * RTCPUi.
 */
package com.zoho.rtcp_ui.groupcall.data

import com.zoho.rtcp_ui.RTCPUi
import com.zoho.rtcp_ui.ui.GroupCallActivity
import com.zoho.rtcp_ui.ui.services.MeetingService

suspend internal fun handleMeetingEnded(ended: Boolean) {
    if (ended) {
        GroupCallActivity.activity?.finish()
        MeetingService.sharedInstance?.stopService()
        RTCPUi.dispose()
    }
}
