/*
 * Streams the pending join-request count into joinRequestCount, but only when the configuration
 * allows approve and reject actions; a positive count also sets notifyJoinRequest, shows the scrim
 * and calls hideScrimAfterDelay.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcp_ui.domain.toRTCPMeetingsUiResult
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ActiveSpeakerViewModel.collectJoinRequestCount() {
    RTCPMeetingsClient.instance().getAllJoinRequestCount().toRTCPMeetingsUiResult().onSuccess {
        it.collectLatest { count ->
            if (count != null) {
                // A null count or a missing configuration is ignored, so the previous count stays.
                getRTCPMeetingsConfigurations()?.let { configurations ->
                    if (configurations.isApproveRejectJoinRequestActionAllowed()) {
                        joinRequestCount.value = count
                        // A count of zero is stored, but it does not reset notifyJoinRequest.
                        if (count > 0) {
                            // notify join request pending
                            notifyJoinRequest.value = true
                            showScrim.value = true
                            hideScrimAfterDelay()
                            if (!showMoreButton.value) setMoreOptions()
                        }
                    }
                }
            }
        }
    }
}
