/*
 * Adapts a no-argument show-controls callback into a tap handler, discarding the position.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.ui.geometry.Offset

private class PipShowControls(private val showControlsAction: () -> Unit) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        showControlsAction()
    }
}
