/*
 * Sets the unmute snackbar state, showing the scrim first when the snackbar appears.
 */
package com.zoho.rtcp_ui.ui.viewmodel

internal class UnMuteSnackBarHandler(private val model: ActiveSpeakerViewModel) {
    suspend fun invoke(showUnMuteSnackBar: Boolean) {
        // When hiding the snackbar, the scrim is left untouched.
        if (showUnMuteSnackBar) {
            model.showScrim.value = true
            model.hideScrimAfterDelay()
        }
        model.showUnMuteSnackBarState.value = showUnMuteSnackBar
    }
}
