/*
 * Two Compose button wrappers that fix the text style and content colour, so callers supply only a
 * colour, a label or icon, and a click handler. GhostButton hands its colour to a TextButton. Fab
 * switches between an extended and a circular floating button on a flag.
 */
package com.zoho.rtcp_ui.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ExtendedFloatingActionButton
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.zoho.rtcp_ui.ui.theme.labelLarge
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary

/**
 * A borderless text button in the given content colour.
 */
@Composable
fun GhostButton(
    modifier: Modifier = Modifier,
    contentColor: Color,
    buttonText: String,
    onClickAction: () -> Unit,
    contentPadding: PaddingValues = ButtonDefaults.TextButtonContentPadding
) {
    // Only the content colour is overridden, so the background keeps the TextButton default and
    // the button shows no fill.
    TextButton(
        onClick = onClickAction,
        modifier = modifier,
        colors = ButtonDefaults.textButtonColors(contentColor = contentColor),
        contentPadding = contentPadding
    ) {
        // labelLarge sets only size, weight and spacing, so the text takes its colour from the
        // button's content colour.
        Text(text = buttonText, style = labelLarge)
    }
}

/**
 * A floating button in the given colour; extended, it shows the count beside the icon.
 */
@Composable
fun Fab(
    isExtended: Boolean,
    iconName: ImageVector,
    color: Color,
    count: Int,
    action: () -> Unit
) {
    // When isExtended is false the count is not shown anywhere; only the icon appears.
    if (isExtended) {
        // The extended form prints the count beside the icon, so a count of 5 shows "5", in
        // lightOnPrimary on the given colour.
        ExtendedFloatingActionButton(
            text = { Text(text = count.toString(), style = labelLarge) },
            onClick = action,
            icon = { Icon(iconName, contentDescription = "fab_icon", modifier = Modifier.size(24.dp)) },
            backgroundColor = color,
            contentColor = lightOnPrimary
        )
    } else {
        FloatingActionButton(onClick = action, shape = CircleShape, backgroundColor = color, contentColor = lightOnPrimary) {
            // Both forms use the same content description and icon size, so switching isExtended
            // changes only the layout and the count text.
            Icon(iconName, contentDescription = "fab_icon", modifier = Modifier.size(24.dp))
        }
    }
}
