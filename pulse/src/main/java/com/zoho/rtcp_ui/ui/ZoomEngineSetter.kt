/*
 * Turns a mutable state into a callback: each ZoomEngine passed in replaces the stored one,
 * recomposing readers of that state.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.runtime.MutableState
import com.otaliastudios.zoom.ZoomEngine

private class ZoomEngineSetter(
    private val zoomEngineDelegate: MutableState<ZoomEngine>
) : (ZoomEngine) -> Unit {
    override fun invoke(engine: ZoomEngine) {
        zoomEngineDelegate.value = engine
    }
}
