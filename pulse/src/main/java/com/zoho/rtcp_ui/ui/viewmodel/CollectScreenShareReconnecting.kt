/*
 * Records the screen-share reconnecting state, shows the scrim at once while reconnecting and
 * hides it after a delay otherwise.
 */
package com.zoho.rtcp_ui.ui.viewmodel

internal suspend fun ActiveSpeakerViewModel.collectScreenShareReconnecting(isReconnecting: Boolean) {
    this.isScreenShareReconnecting.value = isReconnecting
    if (isReconnecting) {
        this.showScrim.value = true
    } else {
        this.hideScrimAfterDelay()
    }
}
