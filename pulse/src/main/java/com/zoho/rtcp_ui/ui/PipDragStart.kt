/*
 * Drag-start handler that marks a drag as in progress, ignoring the start position.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class PipDragStart(private val dragInProgress: MutableState<Boolean>) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        dragInProgress.value = true
    }
}
