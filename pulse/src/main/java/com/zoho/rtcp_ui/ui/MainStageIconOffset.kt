/*
 * Supplies an offset that shifts content up and left by the spotlight icon's pixel size, ignoring
 * density.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

private class MainStageIconOffset(private val spotlightIconPxValue: Float) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset {
        // toInt truncates toward zero, so 24.7f gives -24.
        val offsetPx = -spotlightIconPxValue.toInt()
        return IntOffset(offsetPx, offsetPx)
    }
}
