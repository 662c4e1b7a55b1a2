/*
 * Draws the current audio-output icon inside a row; the image comes from the constructor, so
 * showing a different output needs a new instance.
 */
package com.zoho.rtcp_ui.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary

/**
 * Shows the current audio-output vector at 24dp. Only the image varies; the tint stays on-primary.
 */
private class GroupCallAudioOutputIcon(
    private val audioSourceIcon: ImageVector
) {
    /**
     * As an operator, the instance is called like a lambda, for example icon(rowScope).
     */
    @Composable
    operator fun invoke(p1: RowScope) {
        val modifier = Modifier.size(24.dp)
        val color = lightOnPrimary

        // The description text is fixed, so screen readers announce the same label whichever
        // output vector is shown.
        Icon(
            imageVector = audioSourceIcon,
            contentDescription = "audio_output_icon",
            modifier = modifier,
            tint = color
        )
    }
}
