/*
 * Shows a circular progress spinner in the given color, centered in a row, or renders nothing when
 * hidden.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun CircularInfiniteProgressBar(
    modifier: Modifier,
    color: Color,
    isDisplayed: Boolean,
) {
    // When isDisplayed is false no Row is emitted, so the modifier's size and padding take no
    // space.
    if (isDisplayed) {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // No progress value is passed, so the indicator spins indefinitely, drawn with a thin
            // 1.25 dp stroke.
            CircularProgressIndicator(
                color = color,
                strokeWidth = 1.25.dp,
            )
        }
    }
}
