/*
 * Draws the given flip-camera vector as a 24dp icon tinted lightOnPrimary, so callers choose the
 * image while size and color stay fixed.
 */
package com.zoho.rtcp_ui.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary

private class ConsentFlipCamIcon (
    private val flipCamIcon: ImageVector
) {
    @Composable
    operator fun invoke() {
        // 24dp matches the icon size used by the other call-control icons in this package.
        val modifier = Modifier.size(24.dp)
        val color = lightOnPrimary

        Icon(
            imageVector = flipCamIcon,
            contentDescription = "flip_icon",
            modifier = modifier,
            tint = color
        )
    }
}
