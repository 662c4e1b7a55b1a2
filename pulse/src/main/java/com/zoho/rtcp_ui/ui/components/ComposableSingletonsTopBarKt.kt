/*
 * Supplies nineteen composable contents for top bar buttons: eighteen are 24 dp rounded icons and
 * one is a text label. All but lambda_19 take a RowScope receiver, matching a Row-content slot
 * such as a Material Button's content, while lambda_19 takes none and so fits slots typed () ->
 * Unit. Tints are split between the theme color LightOnPrimary and a fixed Color.White, which does
 * not follow the theme. Each value is built once, when the object is first accessed, so repeated
 * compositions receive the same lambda instance.
 */
package com.zoho.rtcp_ui.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Cameraswitch
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.MeetingRoom
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.VideocamOff
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.ui.theme.LightOnPrimary
import com.zoho.rtcp_ui.ui.theme.TitleSmall

/**
 * Button contents used by the top bars.
 */
object `ComposableSingletons$TopBarKt` {

    /**
     * Tinted with LightOnPrimary; lambda_3 is identical to this one, and lambda_5 shows the same
     * icon in fixed white instead.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.ExpandMore,
            contentDescription = "minimize_icon",
            modifier = Modifier.size(24.dp),
            tint = LightOnPrimary
        )
    }

    /**
     * Shares its icon and tint with lambda_4; the two differ only in their description, "flip
     * icon" against "switch_cam_icon".
     */
    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Cameraswitch,
            contentDescription = "flip icon",
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }

    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.ExpandMore,
            contentDescription = "minimize_icon",
            modifier = Modifier.size(24.dp),
            tint = LightOnPrimary
        )
    }

    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Cameraswitch,
            contentDescription = "switch_cam_icon",
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }

    /**
     * Same icon and description as lambda_1 and lambda_3, differing only in its fixed white tint.
     */
    internal val lambda_5: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.ExpandMore,
            contentDescription = "minimize_icon",
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }

    /**
     * The icon is fixed and this lambda reads no state, so a caller that needs a different look
     * for another audio route must pass different content.
     */
    internal val lambda_6: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.VolumeUp,
            contentDescription = "audio_output_icon",
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }

    internal val lambda_7: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.PersonAdd,
            contentDescription = "add_person_icon",
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }

    internal val lambda_8: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Mic,
            contentDescription = "mic_icon",
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }

    /**
     * Shows the video-off icon unconditionally; like the other values here, it reads no call
     * state.
     */
    internal val lambda_9: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.VideocamOff,
            contentDescription = "video_off_icon",
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }

    internal val lambda_10: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.MoreVert,
            contentDescription = "more_icon",
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }

    /**
     * Identical to lambda_10; both draw the same white MoreVert icon with the same description.
     */
    internal val lambda_11: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.MoreVert,
            contentDescription = "more_icon",
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }

    /**
     * First of five identical back-arrow contents (lambda_12, 13, 15, 16 and 18), all tinted
     * LightOnPrimary with the description "back_icon".
     */
    internal val lambda_12: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.ArrowBack,
            contentDescription = "back_icon",
            modifier = Modifier.size(24.dp),
            tint = LightOnPrimary
        )
    }

    internal val lambda_13: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.ArrowBack,
            contentDescription = "back_icon",
            modifier = Modifier.size(24.dp),
            tint = LightOnPrimary
        )
    }

    /**
     * The only text content here: stringResource resolves the label during composition from the
     * current configuration, so it follows the device locale, and it is styled with TitleSmall in
     * LightOnPrimary.
     */
    internal val lambda_14: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.meeting_invitees_admit_all),
            color = LightOnPrimary,
            style = TitleSmall
        )
    }

    internal val lambda_15: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.ArrowBack,
            contentDescription = "back_icon",
            modifier = Modifier.size(24.dp),
            tint = LightOnPrimary
        )
    }

    internal val lambda_16: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.ArrowBack,
            contentDescription = "back_icon",
            modifier = Modifier.size(24.dp),
            tint = LightOnPrimary
        )
    }

    /**
     * Waiting room icon in LightOnPrimary; its description contains spaces, unlike most
     * descriptions here, which use underscores.
     */
    internal val lambda_17: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.MeetingRoom,
            contentDescription = "waiting room icon",
            modifier = Modifier.size(24.dp),
            tint = LightOnPrimary
        )
    }

    internal val lambda_18: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.ArrowBack,
            contentDescription = "back_icon",
            modifier = Modifier.size(24.dp),
            tint = LightOnPrimary
        )
    }

    /**
     * Unlike every other value here, it has no RowScope receiver, so it can fill a slot typed ()
     * -> Unit, such as an IconButton's content or a top app bar's navigationIcon. Its description
     * is "back_arrow_icon" rather than "back_icon".
     */
    internal val lambda_19: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.ArrowBack,
            contentDescription = "back_arrow_icon",
            modifier = Modifier.size(24.dp),
            tint = LightOnPrimary
        )
    }
}
