/*
 * Clears the shared drag-in-progress flag by setting the state to false when invoked.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.runtime.MutableState

private class ResetDragInProgressTwo(
    private val dragInProgress: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        dragInProgress.value = false
    }
}
