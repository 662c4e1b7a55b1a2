/*
 * Tap handler that ignores the tap position and only runs the show-controls action.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.ui.geometry.Offset

private class ShowControlsOnTapStage(
    private val showControlsAction: () -> Unit
) : (androidx.compose.ui.geometry.Offset) -> Unit {
    override fun invoke(offset: Offset) {
        showControlsAction()
    }
}
