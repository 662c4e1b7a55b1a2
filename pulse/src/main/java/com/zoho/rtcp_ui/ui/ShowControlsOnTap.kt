/*
 * Tap handler that ignores the tap position and only runs the show-controls action.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.ui.geometry.Offset

internal class ShowControlsOnTap(
    private val showControlsAction: () -> Unit
) : (androidx.compose.ui.geometry.Offset) -> Unit {
    override fun invoke(offset: Offset) {
        showControlsAction()
    }
}
