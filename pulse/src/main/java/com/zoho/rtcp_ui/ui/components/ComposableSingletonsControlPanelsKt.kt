/*
 * Holds five composable icon contents for the control panels, each a 24 dp rounded Material icon
 * drawn by Icon with a fixed text description. Every value has a RowScope receiver, so it fits a
 * slot typed as Row content, such as the content of a Material Button. Object properties are
 * created once on first access, so every caller shares the same lambda instance.
 */
package com.zoho.rtcp_ui.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddReaction
import androidx.compose.material.icons.rounded.CallEnd
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.QuestionAnswer
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Icon contents of the control panel buttons. The icons keep the default tint.
 */
object `ComposableSingletons$ControlPanelsKt` {

    /**
     * The description is a plain literal rather than a string resource, so screen readers read it
     * unchanged in every locale.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.AddReaction,
            contentDescription = "add_reactions_icon",
            modifier = Modifier.size(24.dp))
    }

    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.CallEnd,
            contentDescription = "call_end_icon",
            modifier = Modifier.size(24.dp))
    }

    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.MoreVert,
            contentDescription = "more_icon",
            modifier = Modifier.size(24.dp))
    }

    /**
     * Same icon as lambda_1; only the description differs, which keeps the secondary panel's
     * button distinguishable when it is looked up by description.
     */
    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.AddReaction,
            contentDescription = "secondary_panel_add_reactions_icon",
            modifier = Modifier.size(24.dp))
    }

    internal val lambda_5: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.QuestionAnswer,
            contentDescription = "secondary_panel_message_icon",
            modifier = Modifier.size(24.dp))
    }
}
