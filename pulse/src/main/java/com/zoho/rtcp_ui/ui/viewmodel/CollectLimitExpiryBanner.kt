package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

private suspend fun ActiveSpeakerViewModel.collectLimitExpiryBanner() {
    // On failure nothing is collected; a newer value cancels an unfinished handler.
    RTCPMeetingsClient.instance().showLimitExpiryBannerNotifierState.onSuccess { flow ->
        flow.collectLatest { limitExpiryBannerHandler(it) }
    }
}
