/*
 * Draws a 48dp circular, transparent, shadowless button showing a refresh icon, which runs
 * flipCamAction when tapped. It takes an AnimatedVisibilityScope so it can be used as content of
 * an animated visibility block.
 */
package com.zoho.rtcp_ui.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary

private class GroupCallFlipCamButton(
    private val flipCamAction: () -> Unit
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        val modifier = Modifier.size(48.dp)
        // A transparent background leaves only the icon visible over whatever lies behind the
        // button.
        val buttonColor = ButtonDefaults.buttonColors(
            backgroundColor = Color.Transparent
        )

        val circle = CircleShape
        // 12dp padding on each side of the 48dp button leaves 48 − 2 × 12 = 24dp, exactly the
        // icon's size.
        val paddingValue = PaddingValues(12.dp)

        Button(
            onClick = flipCamAction,
            modifier = modifier,
            elevation = null,
            shape = circle,
            colors = buttonColor,
            contentPadding = paddingValue,
            content = {
                Icon(
                    imageVector = Icons.Rounded.Refresh,
                    contentDescription = "flip_icon",
                    modifier = Modifier.size(24.dp),
                    tint = lightOnPrimary
                )
            }
        )
    }
}
