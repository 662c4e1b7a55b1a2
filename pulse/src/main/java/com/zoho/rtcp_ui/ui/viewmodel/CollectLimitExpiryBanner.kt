/*
 * Passes every limit-expiry banner state from the meetings client to handleDurationExpiry, and
 * collectLatest cancels a handler still running when a newer value arrives.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcp_ui.domain.toRTCPMeetingsUiResult
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ActiveSpeakerViewModel.collectLimitExpiryBanner() {
    RTCPMeetingsClient.instance().getShowLimitExpiryBannerNotifierState().toRTCPMeetingsUiResult().onSuccess { flow ->
        flow.collectLatest { handleDurationExpiry(it) }
    }
}
