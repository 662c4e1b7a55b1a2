/*
 * Draws a row of round call-control buttons (mic toggle, optional camera toggle, end call and
 * optional more) and a snackbar with one action. PrimaryControlPanel reads the mic and camera
 * MutableState values during composition and passes plain booleans down, so changing those states
 * redraws the icons and colours. The buttons never write the states themselves; they only invoke
 * the callbacks they are given. MicButton and VideoOffButton share the same styling logic keyed on
 * one boolean, while the end-call and more buttons use Material Button.
 */
package com.zoho.rtcp_ui.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Snackbar
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CallEnd
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.MicOff
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material.icons.rounded.VideocamOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zoho.rtcp_ui.ui.theme.customButtonDisabledBackground
import com.zoho.rtcp_ui.ui.theme.darkSurfaceVariant
import com.zoho.rtcp_ui.ui.theme.lightError
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary
import com.zoho.rtcp_ui.ui.theme.lightOnSurface
import com.zoho.rtcp_ui.ui.theme.lightOnSurfaceVariant
import com.zoho.rtcp_ui.ui.theme.lightSurface

/**
 * Takes every colour and the icon from micMuted, but only the caller owns that state, so
 * onMicStatusChanged must flip it or the look never changes.
 */
@Composable
fun MicButton(
    buttonSize: Dp = 48.dp,
    enabled: Boolean,
    micMuted: Boolean,
    onMicStatusChanged: () -> Unit
) {
    // Background, border and tint swap together, so the muted state shows the error-coloured icon
    // on the light fill.
    val background = if (micMuted) lightOnPrimary else customButtonDisabledBackground
    val icon = if (micMuted) Icons.Rounded.MicOff else Icons.Rounded.Mic
    val tint = if (micMuted) lightError else lightOnPrimary
    val border = if (micMuted) lightOnPrimary else darkSurfaceVariant
    // Dimming is the only visual sign of the disabled state; taps are blocked separately through
    // clickable's enabled flag below.
    val alpha = if (enabled) 1f else 0.4f
    // Remembered so the same interaction source survives recomposition instead of being recreated
    // each time.
    val interactionSource = remember { MutableInteractionSource() }

    // Modifier order matters here. Clickable comes first, so the whole buttonSize circle takes
    // taps. Background and border come before alpha, so only the icon is dimmed. The 12dp padding
    // on each side of the default 48dp leaves exactly the 24dp icon size. Setting indication to
    // null shows no ripple on press.
    Box(
        modifier = Modifier
            .size(buttonSize)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onMicStatusChanged
            )
            .background(background, CircleShape)
            .border(1.dp, border, CircleShape)
            .padding(12.dp)
            .alpha(alpha),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = icon,
            contentDescription = "mic_icon",
            modifier = Modifier.size(24.dp),
            tint = tint
        )
    }
}

/**
 * Mirrors MicButton but is keyed on videoOff; styling changes should be made in both to keep them
 * matching.
 */
@Composable
fun VideoOffButton(
    buttonSize: Dp = 48.dp,
    enabled: Boolean,
    videoOff: Boolean,
    onVideoOffStatusChanged: () -> Unit
) {
    val background = if (videoOff) lightOnPrimary else customButtonDisabledBackground
    val icon = if (videoOff) Icons.Rounded.VideocamOff else Icons.Rounded.Videocam
    val tint = if (videoOff) lightError else lightOnPrimary
    val border = if (videoOff) lightOnPrimary else darkSurfaceVariant
    val alpha = if (enabled) 1f else 0.4f

    val interactionSource = remember { MutableInteractionSource() }

    // The 12dp padding is fixed. With buttonSize 56dp it leaves 32dp, so the 24dp icon sits
    // centred with room to spare; below 48dp the space left for the icon drops under 24dp.
    Box(
        modifier = Modifier
            .size(buttonSize)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onVideoOffStatusChanged
            )
            .background(background, CircleShape)
            .border(1.dp, border, CircleShape)
            .padding(12.dp)
            .alpha(alpha),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = icon,
            contentDescription = "video_icon",
            modifier = Modifier.size(24.dp),
            tint = tint
        )
    }
}

/**
 * Shows the optional buttons only when their flags are set; the mic and video buttons are always
 * passed enabled = true.
 */
@Composable
fun PrimaryControlPanel(
    modifier: Modifier = Modifier,
    micMuted: MutableState<Boolean>,
    camMuted: MutableState<Boolean>,
    showVideoOffButton: Boolean,
    showMoreButton: Boolean,
    onMoreClickAction: () -> Unit,
    micClickAction: () -> Unit,
    videoOffClickAction: () -> Unit,
    endCallClickAction: () -> Unit
) {
    // With all four buttons the row is 4 × 48dp plus 3 × 32dp gaps, which is 288dp wide; each
    // hidden button removes one slot and one gap.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(32.dp),
        verticalAlignment = Alignment.Top
    ) {

        // Mic Button
        MicButton(
            buttonSize = 48.dp,
            enabled = true,
            micMuted = micMuted.value,
            onMicStatusChanged = micClickAction
        )

        // Video Off Button
        if (showVideoOffButton) {
            // buttonSize is left at its 48dp default, the same size the mic button is given
            // explicitly.
            VideoOffButton(
                enabled = true,
                videoOff = camMuted.value,
                onVideoOffStatusChanged =  videoOffClickAction
            )
        }

        // End Call Button
        EndCallButton(
            onClickAction = endCallClickAction
        )

        // More Button
        if (showMoreButton) {
            MoreButton(
                onClickAction = onMoreClickAction
            )
        }
    }
}

/**
 * Built on Material Button, so unlike the two toggles it shows the default ripple and elevation.
 */
@Composable
fun MoreButton(
    onClickAction: () -> Unit
) {
    // The icon below sets no tint, so contentColor supplies it.
    Button(
        onClick = { onClickAction() },
        modifier = Modifier.size(48.dp),
        shape = CircleShape,
        border = BorderStroke(1.dp, lightOnSurfaceVariant),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = customButtonDisabledBackground,
            contentColor = lightOnPrimary
        ),
        contentPadding = PaddingValues(12.dp)
    ) {
        Icon(
            imageVector = Icons.Rounded.MoreHoriz,
            contentDescription = "more_icon",
            modifier = Modifier.size(24.dp)
        )
    }
}

/**
 * Emits a Spacer and a Snackbar as siblings into the caller's layout, so the 16dp gap appears
 * above the snackbar only when the parent stacks its children vertically.
 */
@Composable
fun CustomSnackbar(
    text: String,
    actionTitle: String,
    action: () -> Unit
) {

    Spacer(Modifier.height(16.dp))

    // The action slot shows actionTitle in the error colour and passes action straight through as
    // its click handler.
    Snackbar(
        modifier = Modifier.padding(horizontal = 16.dp),
        action = {
            GhostButton(
                modifier = Modifier,
                contentColor = lightError,
                buttonText = actionTitle,
                onClickAction = action,
                contentPadding = PaddingValues(4.dp)
            )
        },
        backgroundColor = lightSurface
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, bottom = 12.dp),
            color = lightOnSurface,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            letterSpacing = 0.25.sp
        )
    }
}

/**
 * Has no enabled flag, so every tap reaches onClickAction.
 */
@Composable
fun EndCallButton(
    onClickAction: () -> Unit
) {
    Button(
        onClick = onClickAction,
        modifier = Modifier.size(48.dp),
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = lightError,
            contentColor = lightOnPrimary
        ),
        contentPadding = PaddingValues(12.dp)
    ) {
        // Sized like the other buttons, with 12dp padding inside 48dp leaving room for the 24dp
        // icon; the tint comes from the button's contentColor.
        Icon(
            imageVector = Icons.Rounded.CallEnd,
            contentDescription = "end_call_icon",
            modifier = Modifier.size(24.dp),
        )
    }
}
