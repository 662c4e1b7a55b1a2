/*
 * Streams each value from the expiring-alert use case into showDurationExpiryAlertState; a failed
 * result leaves it unchanged.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ActiveSpeakerViewModel.collectExpiringAlert() {
    getExpiringAlertUseCase()
        .onSuccess { flow ->
            flow.collectLatest { showDurationExpiryAlertState.value = it }
        }
}
