package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.domain.entities.ExpiryDurationRemainsData

internal suspend fun ActiveSpeakerViewModel.handleDurationExpiry(data: ExpiryDurationRemainsData?) {
    // Assigned even when null, so null data clears the banner.
    durationExpiryBannerSnackBarState.value = data
    // Only a shown banner marks the expiring alert as seen
    data?.let {
        markExpiringAlertUseCase.invoke()
    }
}
