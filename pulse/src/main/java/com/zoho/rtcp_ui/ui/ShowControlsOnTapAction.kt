/*
 * Adapts a no-argument action to an Offset callback, discarding the tap position.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.ui.geometry.Offset

private class ShowControlsOnTapAction(
    private val showControlsAction: () -> Unit
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        showControlsAction()
    }
}
