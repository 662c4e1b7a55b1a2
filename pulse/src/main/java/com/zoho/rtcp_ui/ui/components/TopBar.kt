/*
 * Composable top bars for the call, waiting-room, participant-list, consent and co-host/speaker
 * screens. Each bar takes its data as MutableState or plain values plus click callbacks, and
 * hoists all behaviour to the caller. Reading a state's value during composition makes the bar
 * recompose when the caller changes that state. Most bars wrap a Material TopAppBar whose content
 * padding adds the status-bar insets on top, so content sits below the system bar. The consent bar
 * is a plain Row that applies statusBarsPadding itself. The two list bars swap their title for a
 * focused BasicTextField while search is open.
 */
package com.zoho.rtcp_ui.ui.components

import android.annotation.SuppressLint
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.FiberManualRecord
import androidx.compose.material.icons.rounded.FlipCameraAndroid
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.MicOff
import androidx.compose.material.icons.rounded.People
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.toLowerCase
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.ui.CircularInfiniteProgressBar
import com.zoho.rtcp_ui.ui.theme.bodySmall
import com.zoho.rtcp_ui.ui.theme.customButtonDisabledBackground
import com.zoho.rtcp_ui.ui.theme.darkOnSurfaceVariant
import com.zoho.rtcp_ui.ui.theme.gestureChipSetText
import com.zoho.rtcp_ui.ui.theme.labelMedium
import com.zoho.rtcp_ui.ui.theme.lightError
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary
import com.zoho.rtcp_ui.ui.theme.listCardBackground
import com.zoho.rtcp_ui.ui.theme.secondaryControlPanelBackground
import com.zoho.rtcp_ui.ui.theme.titleMedium
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import java.text.SimpleDateFormat

/**
 * Main in-call bar. An optional connection banner stacks above a TopAppBar. The bar holds a left
 * block with back, title, timer and participant count, and a right block with camera or mic
 * controls plus the audio-output button. States read here drive layout: orientation chooses the
 * right-side control and changes padding, and isAudioReconnecting and isNetworkConnected show the
 * banner and change padding. videoOffClickAction, addReactionsClickAction, showParticipantsButton
 * and showVideoOffButton are accepted but never read in this body.
 */
@Composable
fun GroupCallTopBar(
    meetingTitle: MutableState<String>,
    meetingTimer: MutableState<String>,
    participantsCount: MutableState<Int>,
    audioSourceIcon: ImageVector,
    minimizeClickAction: () -> Unit,
    audioOutPutClickAction: () -> Unit,
    participantsClickAction: () -> Unit,
    micClickAction: () -> Unit,
    videoOffClickAction: () -> Unit,
    addReactionsClickAction: () -> Unit,
    showParticipantsButton: Boolean,
    showRecordingIndicator: MutableState<Boolean>,
    showVideoOffButton: Boolean,
    orientation: MutableState<Int>,
    micMuted: MutableState<Boolean>,
    camMuted: MutableState<Boolean>,
    showDurationExpiryAlertState: MutableState<Boolean>,
    isAudioReconnecting: MutableState<Boolean>,
    isNetworkConnected: MutableState<Boolean>,
    flipCamAction: () -> Unit
) {

    // The column wraps its content height, so when the banner is absent the column is only as tall
    // as the app bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top
    ) {

        // The banner appears when audio is reconnecting or the network is down. Either case alone
        // is enough.
        if (isAudioReconnecting.value || !isNetworkConnected.value) {
            // statusBarsPadding is applied after the background and the 12dp padding. The banner
            // therefore reserves the status-bar area inside its own bounds, so the app bar below
            // must not add the insets a second time.
            Text(
                text = if (!isNetworkConnected.value) {
                    // A lost network takes priority over reconnecting. With isAudioReconnecting
                    // true and isNetworkConnected false, the waiting-for-network text is shown.
                    stringResource(R.string.meeting_waiting_for_network_text)
                } else
                    stringResource(R.string.meeting_reconnecting_text),
                color = lightOnPrimary,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(secondaryControlPanelBackground)
                    .padding(vertical = 12.dp)
                    .statusBarsPadding(),
                textAlign = TextAlign.Center,
                style = labelMedium
            )

        }

        // The app bar background is transparent with zero elevation. Only the vertical gradient
        // modifier paints behind it, fading from the first listed colour at the top to the second
        // at the bottom.
        TopAppBar(
            modifier = Modifier
                .background(
                    Brush.verticalGradient(
                        colors = listOf(Color(0x991B1B1B), Color(0x001B1B1B))
                    )
                )
                .fillMaxWidth(),
            backgroundColor = Color.Transparent,
            elevation = 0.dp,
            contentPadding = if (orientation.value == ORIENTATION_PORTRAIT && !isAudioReconnecting.value && isNetworkConnected.value) {
                // Status-bar insets go on the app bar only in portrait when no banner is shown.
                // For example: portrait, connected and not reconnecting uses the inset padding. If
                // the network drops, the banner now carries the status-bar padding and the bar
                // falls back to plain padding.
                rememberInsetsPaddingValues(
                    insets = WindowInsets.statusBars,
                    applyTop = true,
                    applyBottom = false,
                    additionalStart = 4.dp,
                    additionalTop = 8.dp,
                    additionalEnd = 4.dp,
                    additionalBottom = 8.dp
                )
            } else {
                // Landscape, or any state where the banner is visible, uses fixed padding of 4dp
                // horizontally and 8dp vertically, with no status-bar inset.
                PaddingValues(horizontal = 4.dp, vertical = 8.dp)
            }
        ) {
            // The whole left block, weighted 2 against the right controls, opens the participant
            // list on tap. The indication is null, so no ripple is shown. The back button inside
            // handles its own clicks.
            Row(
                modifier = Modifier
                    .weight(2.0f)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = participantsClickAction
                    ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A transparent circular 48dp button with 12dp content padding leaves a 24dp area
                // for the arrow icon. The same sizing is reused for every icon button in these
                // bars.
                Button(
                    onClick = minimizeClickAction,
                    modifier = Modifier.size(48.dp),
                    elevation = null,
                    shape = CircleShape,
                    colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent),
                    contentPadding = PaddingValues(12.dp),
                ) {
                    Icon(Icons.Rounded.ArrowBack, contentDescription = "back")
                }

                Spacer(modifier = Modifier.width(8.dp))

                Column {
                    // The title is limited to one line and ellipsized, so a long meeting name
                    // cannot push the timer row out of the column.
                    Text(
                        text = meetingTitle.value,
                        style = titleMedium,
                        color = lightOnPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Timer chip. When the duration expiry alert is on, it gets a lightError
                        // tint at 20% alpha inside a 16dp rounded shape. Otherwise it stays
                        // transparent, and the 4dp padding keeps its size the same in both states.
                        Row(
                            modifier = Modifier
                                .wrapContentSize()
                                .background(
                                    if (showDurationExpiryAlertState.value) lightError.copy(alpha = 0.2f) else Color.Transparent,
                                    RoundedCornerShape(16.dp)
                                )
                                .padding(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The recording image and its 4dp spacer are added before the timer
                            // text only while showRecordingIndicator is true. The chip grows by
                            // 20dp when they are present.
                            if (showRecordingIndicator.value) {
                                Image(
                                    painter = painterResource(R.drawable.ic_recording_indicator),
                                    contentDescription = "recording_icon",
                                    modifier = Modifier.size(16.dp)
                                )
                                Spacer(modifier = Modifier.width(4.dp))
                            }
                            Text(
                                text = meetingTimer.value,
                                color = lightOnPrimary,
                                style = bodySmall
                            )
                        }
                        Spacer(modifier = Modifier.width(8.dp))
                        // A 4dp dot icon separates the timer chip from the participant count, with
                        // 8dp of space on each side.
                        Icon(Icons.Rounded.FiberManualRecord, "icon", modifier = Modifier.size(4.dp), tint = lightOnPrimary)
                        Spacer(modifier = Modifier.width(8.dp))
                        Icon(Icons.Rounded.People, "icon", modifier = Modifier.size(16.dp), tint = lightOnPrimary)
                        Spacer(modifier = Modifier.width(4.dp))
                        // The participant count is shown exactly as the integer in
                        // participantsCount, converted with toString and without any formatting or
                        // cap.
                        Text(
                            text = participantsCount.value.toString(),
                            modifier = Modifier.padding(horizontal = 2.dp),
                            color = lightOnPrimary,
                            style = bodySmall
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.width(8.dp))

            Row {
                // Portrait shows the camera-flip button and landscape shows the mic toggle in the
                // same slot. The audio-output button follows in both orientations.
                if (orientation.value == ORIENTATION_PORTRAIT) {
                    // The flip button animates in and out with AnimatedVisibility and is shown
                    // only while the camera is not muted.
                    AnimatedVisibility(!camMuted.value) {
                        IconButton(
                            onClick = flipCamAction,
                            modifier = Modifier.size(48.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Rounded.FlipCameraAndroid,
                                contentDescription = "flip_cam_icon",
                                tint = lightOnPrimary
                            )
                        }
                    }
                } else {
                    // Defaults are the unmuted mic icon and tint. Both are swapped for MicOff and
                    // lightError when muted.
                    var micIcon = Icons.Rounded.Mic
                    var micTint = lightOnPrimary
                    if (micMuted.value) {
                        micIcon = Icons.Rounded.MicOff
                        micTint = lightError
                    }
                    Button(
                        onClick = micClickAction,
                        modifier = Modifier.size(48.dp),
                        elevation = null,
                        shape = CircleShape,
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent),
                        contentPadding = PaddingValues(12.dp),
                    ) {
                        Icon(micIcon, contentDescription = "mic_icon", tint = micTint)
                    }
                }
                // The audio-output button is always present. Its icon is whatever ImageVector the
                // caller passes, tinted lightOnPrimary.
                Button(
                    onClick = audioOutPutClickAction,
                    modifier = Modifier.size(48.dp),
                    elevation = null,
                    shape = CircleShape,
                    colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent),
                    contentPadding = PaddingValues(12.dp),
                ) {
                    Icon(audioSourceIcon, contentDescription = "audio_icon", tint = lightOnPrimary)
                }
            }
        }
    }


}
/**
 * The annotation silences the lint warning raised by constructing SimpleDateFormat without an
 * explicit Locale. The pattern below is therefore formatted with the default locale and time zone.
 */
@SuppressLint("SimpleDateFormat")
@Composable
fun InviteesWaitingRoomTopBar(topBarTitle: String, hostName: String, meetingStartTimeInMillis: Long, backClickAction: () -> Unit) {
        // The waiting-room bar for invitees uses the listCardBackground colour and status-bar
        // inset padding. It has no state parameters, so it recomposes only when the caller passes
        // new values.
        TopAppBar(
            modifier = Modifier.fillMaxWidth(),
            backgroundColor = listCardBackground,
            elevation = 0.dp,
            contentPadding = rememberInsetsPaddingValues(
                insets = WindowInsets.statusBars,
                applyTop = true,
                applyBottom = false,
                additionalStart = 4.dp,
                additionalTop = 8.dp,
                additionalEnd = 4.dp,
                additionalBottom = 8.dp
            )
        ) {
            Button(
                onClick = backClickAction,
                modifier = Modifier.size(48.dp),
                elevation = null,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color.Transparent
                ),
                shape = CircleShape,
                contentPadding = PaddingValues(12.dp),
            ) {
                Icon(Icons.Rounded.ArrowBack, contentDescription = "back")
            }

            Spacer(modifier = Modifier.width(8.dp))

            // The text column takes weight 1, so it fills the space after the back button and the
            // 8dp spacer, and long titles ellipsize instead of overflowing.
            Column(verticalArrangement = Arrangement.Top, modifier = Modifier.weight(1.0f)) {
                Text(
                    text = topBarTitle,
                    style = titleMedium,
                    color = lightOnPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = hostName,
                        style = bodySmall,
                        color = lightOnPrimary
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Icon(Icons.Rounded.FiberManualRecord, "icon", modifier = Modifier.size(4.dp), tint = lightOnPrimary)
                    Spacer(modifier = Modifier.width(8.dp))
                    // A new SimpleDateFormat is built on each recomposition. The Long is formatted
                    // as a two-digit day and month, a four-digit year, then a 12-hour time with an
                    // AM/PM marker.
                    Text(
                        text = SimpleDateFormat("dd/MM/yyyy, h:mm aa").format(meetingStartTimeInMillis),
                        color = lightOnPrimary,
                        style = bodySmall
                    )
                }
            }

        }


}
/**
 * The participant and request list bar switches between a header view and a search field, driven
 * by searchOpen. The trailing buttons depend on showWaitingRoom,
 * participantsCountIncludingInvitees and loadingState. Every input is a MutableState, so reads
 * here subscribe the bar to changes the caller makes.
 */
@Composable
fun ParticipantsOrRequestScreenTopBar(
    topBarHeader: MutableState<String>,
    participantsCount: MutableState<Int>,
    participantsCountIncludingInvitees: MutableState<Int>,
    showWaitingRoom: MutableState<Boolean>,
    searchOpen: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    loadingState: MutableState<Boolean>,
    onWaitingRoomClick: () -> Unit,
    onSearchValueChange: (String) -> Unit,
    onCloseOrSearchClick: () -> Unit,
    backClickAction: () -> Unit
) {

    // The FocusRequester is remembered so the same instance survives recompositions. It can be
    // attached to the search field and targeted by the effect below.
    val focusRequester = remember { FocusRequester() }
    // The effect is keyed on searchOpen.value, so it restarts each time search opens or closes. It
    // requests focus only on opening. It runs after the composition that added the field, so the
    // focusRequester modifier is already attached.
    LaunchedEffect(searchOpen.value) {
        if (searchOpen.value) {
            focusRequester.requestFocus()
        }
    }

    TopAppBar(
        modifier = Modifier.fillMaxWidth(),
        backgroundColor = secondaryControlPanelBackground,
        elevation = 0.dp,
        contentPadding = rememberInsetsPaddingValues(
            insets = WindowInsets.statusBars,
            applyTop = true,
            applyBottom = false,
            additionalStart = 4.dp,
            additionalTop = 8.dp,
            additionalEnd = 4.dp,
            additionalBottom = 8.dp
        )
    ) {
        Button(
            onClick = backClickAction,
            modifier = Modifier.size(48.dp),
            elevation = null,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.Transparent
            ),
            shape = CircleShape,
            contentPadding = PaddingValues(12.dp),
        ) {
            Icon(Icons.Rounded.ArrowBack, contentDescription = "back")
        }

        // The key is the count itself, so the block reruns whenever the count changes. The result
        // always equals the current participantsCount value.
        val participantsCountNow = remember(participantsCount.value) { participantsCount.value }

        // While search is open, the search field replaces both the 8dp spacer and the header
        // column.
        if (searchOpen.value) {
            // The decoration box calls innerTextField only when the query has text. Autocorrect is
            // disabled, and singleLine keeps the field to one row.
            BasicTextField(
                value = searchQuery.value,
                onValueChange = onSearchValueChange,
                modifier = Modifier
                    .padding(start = 6.dp)
                    .weight(1.0f)
                    .focusRequester(focusRequester),
                textStyle = TextStyle.Default.copy(
                    color = lightOnPrimary,
                    fontSize = 16.sp,
                    lineHeight = 24.sp
                ),
                keyboardOptions = remember { KeyboardOptions(autoCorrect = false) },
                singleLine = true,
                cursorBrush = SolidColor(lightOnPrimary),
                decorationBox = { innerTextField ->
                    if (searchQuery.value.isNotEmpty()) {
                        innerTextField()
                    }
                }
            )
        }else{
            Spacer(modifier = Modifier.width(8.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                modifier = Modifier.weight(1.0f)
            ) {
                // The header state captured on first composition is kept
                Text(
                    text = remember { topBarHeader }.value,
                    style = titleMedium,
                    color = lightOnPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The subtitle is shown only for more than one participant. A count of 3 shows it,
                // while 1 or 0 shows only the header.
                if (participantsCountNow > 1) {
                    Spacer(modifier = Modifier.height(4.dp))
                    // The label uses the role's details.collectiveName, or falls back to
                    // role.value when details or collectiveName is null. It is then lowercased
                    // with the current locale and prefixed by the count and a space.
                    val role = MemberRole.PARTICIPANT
                    Text(
                        text = "$participantsCountNow ${(role.details?.collectiveName ?: role.value).toLowerCase(Locale.current)}",
                        style = bodySmall,
                        color = gestureChipSetText,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
        Spacer(modifier = Modifier.width(8.dp))

        Row {


            // The waiting-room button is hidden while search is open, even if showWaitingRoom is
            // true.
            if (showWaitingRoom.value && !searchOpen.value) {
                Button(
                    onClick = {
                        onWaitingRoomClick.invoke()
                    },
                    modifier = Modifier
                        .size(48.dp),
                    elevation = null,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color.Transparent
                    ),
                    shape = CircleShape,
                    contentPadding = PaddingValues(12.dp),
                ) {
                    Icon(painter = painterResource(R.drawable.waiting_room_icon), contentDescription = "waiting",modifier = Modifier
                        .size(24.dp))
                }
            }
            // The search/close control appears only when participantsCountIncludingInvitees is
            // above 20. At 21 it is shown, and at 20 neither the button nor the progress bar is
            // composed.
            if (participantsCountIncludingInvitees.value > 20) {
                // While loading with search open, CircularInfiniteProgressBar takes the button's
                // place. The 12dp padding plus 24dp size fill the same 48dp a button would occupy.
                if (loadingState.value && searchOpen.value) {
                    CircularInfiniteProgressBar(
                        modifier = Modifier
                            .padding(12.dp)
                            .size(24.dp),
                        color = lightOnPrimary,
                        isDisplayed = true
                    )
                } else {
                    Button(
                        onClick = {
                            onCloseOrSearchClick.invoke()
                        },
                        modifier = Modifier
                            .size(48.dp),
                        elevation = null,
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Color.Transparent
                        ),
                        shape = CircleShape,
                        contentPadding = PaddingValues(12.dp),
                    ) {
                        // One callback serves both purposes. The icon alone shows whether a tap
                        // will close search (close icon) or open it (search icon), based on
                        // searchOpen.
                        if (searchOpen.value) {
                            Icon(painter = painterResource(R.drawable.ic_close), contentDescription = "close", tint = lightOnPrimary)
                        } else {
                            Icon(painter = painterResource(R.drawable.icon_search), contentDescription = "search")
                        }
                    }
                }
            }
        }
    }


}
/**
 * The bar for the consent screen is built as a plain Row rather than a TopAppBar. The back and
 * audio icon buttons are always shown, and the flip-camera button is toggled by showVideo. The
 * icons are supplied by the caller.
 */
@Composable
fun ConsentScreenTopBar(
    topBarTitle: String,
    backIcon: ImageVector,
    backClickAction: () -> Unit,
    audioIcon: ImageVector,
    audioSelectAction: () -> Unit,
    flipCamIcon: ImageVector,
    flipCamAction: () -> Unit,
    showVideo: MutableState<Boolean>
) {

    // statusBarsPadding comes first, so the 64dp height and the gradient apply only below the
    // status bar. The 8dp top and bottom padding then leave 64 - 8 - 8 = 48dp, which exactly fits
    // the 48dp icon buttons.
    Row(
        modifier = Modifier
            .statusBarsPadding()
            .fillMaxWidth()
            .height(64.dp)
            .background(
                Brush.verticalGradient(
                    colors= listOf(Color(0x991B1B1B),Color(0x001B1B1B))
                )
            )
            .padding(start = 4.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
    ) {

        IconButton(
            onClick = backClickAction,
            modifier = Modifier.size(48.dp)
        ) {
            Icon(
                imageVector = backIcon,
                contentDescription = "back_arrow_icon",
                modifier = Modifier.size(24.dp),
                tint = lightOnPrimary
            )
        }

        Spacer(modifier = Modifier.width(8.dp))


        // The title column has weight 2. It is the only weighted child, so it takes all the width
        // left after the fixed-size buttons and spacers.
        Column(
            verticalArrangement = Arrangement.Top,
            modifier = Modifier.weight(2.0f)
        ) {
            Text(
                text = topBarTitle,
                color = lightOnPrimary,
                style = titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        Spacer(modifier = Modifier.width(8.dp))

        // The flip-camera button animates in and out with showVideo.value. When hidden, the audio
        // button moves left into the freed space.
        AnimatedVisibility(showVideo.value) {
            IconButton(
                onClick = flipCamAction,
                modifier = Modifier
                    .size(48.dp)

            ) {
                Icon(
                    imageVector = flipCamIcon,
                    contentDescription = "flip_cam_icon",
                    modifier = Modifier.size(24.dp),
                    tint = lightOnPrimary
                )
            }
        }


        // The audio-select button stays visible regardless of showVideo and always ends the row.
        IconButton(
            onClick = audioSelectAction,
            modifier = Modifier
                .size(48.dp)
        ) {
            Icon(
                imageVector = audioIcon,
                contentDescription = "audio_icon",
                modifier = Modifier.size(24.dp),
                tint = lightOnPrimary
            )
        }

    }
}
/**
 * The host's waiting-room bar shows a title, a request-count subtitle and an admit-all button.
 * Both the subtitle and the button depend on requestsCount. additionalEnd is 0 here, and a fixed
 * 16dp spacer at the end sets the right margin instead.
 */
@Composable
fun HostWaitingRoomTopBar(topBarTitle: String, requestsCount: MutableState<Int>, admitAllClickAction: () -> Unit, backClickAction: () -> Unit) {

    TopAppBar(
        modifier = Modifier.fillMaxWidth(),
        backgroundColor = secondaryControlPanelBackground,
        elevation = 0.dp,
        contentPadding = rememberInsetsPaddingValues(
            insets = WindowInsets.statusBars,
            applyTop = true,
            applyBottom = false,
            additionalStart = 4.dp,
            additionalTop = 8.dp,
            additionalEnd = 0.dp,
            additionalBottom = 8.dp
        )
    ) {
        Button(
            onClick = backClickAction,
            modifier = Modifier.size(48.dp),
            elevation = null,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.Transparent
            ),
            shape = CircleShape,
            contentPadding = PaddingValues(12.dp),
        ) {
            Icon(Icons.Rounded.ArrowBack, contentDescription = "back")
        }

        Spacer(modifier = Modifier.width(8.dp))

        Column(verticalArrangement = Arrangement.Top, modifier = Modifier.weight(1.0f)) {
            Text(topBarTitle, style = titleMedium, color = lightOnPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The subtitle passes the count as the format argument of the
            // meeting_invitees_requests string. It appears only for two or more requests, so a
            // single request shows just the title.
            if (requestsCount.value > 1) {
                Spacer(modifier = Modifier.height(4.dp))

                Text(
                    text = stringResource(R.string.meeting_invitees_requests, requestsCount.value),
                    style = bodySmall,
                    color = darkOnSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        Spacer(modifier = Modifier.width(8.dp))
        // Admit-all uses the same more-than-one threshold. With one pending request, neither the
        // subtitle nor the button is composed.
        if (requestsCount.value > 1) {
            // requiredHeight forces 36dp regardless of incoming constraints, and the width wraps
            // the label plus 16dp of horizontal padding on each side.
            Button(
                onClick = {
                    admitAllClickAction.invoke()
                },
                modifier = Modifier
                    .requiredHeight(36.dp),
                elevation = null,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = customButtonDisabledBackground
                ),
                shape = RoundedCornerShape(size = 24.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
            ) {
                Text(stringResource(R.string.meeting_admit_all))
            }
        }

        // This spacer is always present, so the trailing 16dp margin exists even when the
        // admit-all button is absent.
        Spacer(modifier = Modifier.width(16.dp))

    }
}
/**
 * A stateless variant of the list bar. All inputs are plain values, so the caller must recompose
 * it with new arguments for search state, query or count changes to show. Search replaces the
 * title and subtitle. The search/close control appears only when participantsCount is above 10.
 */
@Composable
fun AddCoHostAndAddSpeakerScreenTopBar(
    topBarTitle: String,
    topBarSubTitle: String,
    participantsCount: Int,
    searchOpen: Boolean,
    searchQuery: String,
    onSearchValueChange: (String) -> Unit,
    onCloseOrSearchClick: () -> Unit,
    backClickAction: () -> Unit
) {

    // The requester is remembered across recompositions, but it only targets something while the
    // search field, which carries the focusRequester modifier, is composed.
    val focusRequester = remember { FocusRequester() }

    TopAppBar(
        modifier = Modifier.fillMaxWidth(),
        backgroundColor = secondaryControlPanelBackground,
        elevation = 0.dp,
        contentPadding = rememberInsetsPaddingValues(
            insets = WindowInsets.statusBars,
            applyTop = true,
            applyBottom = false,
            additionalStart = 4.dp,
            additionalTop = 8.dp,
            additionalEnd = 4.dp,
            additionalBottom = 8.dp
        )
    ) {
        Button(
            onClick = backClickAction,
            modifier = Modifier.size(48.dp),
            elevation = null,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.Transparent
            ),
            shape = CircleShape,
            contentPadding = PaddingValues(12.dp),
        ) {
            Icon(Icons.Rounded.ArrowBack, contentDescription = "back")
        }

        // This is a plain alias of the parameter. Unlike the other list bar, it is not wrapped in
        // remember.
        val participantsCountNow = participantsCount

        if (searchOpen) {
            // The field gets no start padding, so it begins right after the back button. The
            // decoration box composes the inner field only when searchQuery is non-empty.
            BasicTextField(
                value = searchQuery,
                onValueChange = { onSearchValueChange(it) },
                modifier = Modifier
                    .weight(1.0f)
                    .focusRequester(focusRequester),
                textStyle = TextStyle.Default.copy(
                    color = lightOnPrimary,
                    fontSize = 16.sp,
                    lineHeight = 24.sp
                ),
                keyboardOptions = remember { KeyboardOptions(autoCorrect = false) },
                singleLine = true,
                cursorBrush = SolidColor(lightOnPrimary),
                decorationBox = { innerTextField ->
                    if (searchQuery.isNotEmpty()) {
                        innerTextField()
                    }
                }
            )
            // The effect is keyed on Unit and sits inside the searchOpen branch. It runs once each
            // time that branch enters composition, so closing and reopening search requests focus
            // again.
            LaunchedEffect(Unit) {
                focusRequester.requestFocus()
            }
        }else{

            Spacer(modifier = Modifier.width(8.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                modifier = Modifier.weight(1.0f)
            ) {
                Text(
                    text = topBarTitle,
                    style = titleMedium,
                    color = lightOnPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = topBarSubTitle,
                    style = bodySmall,
                    color = darkOnSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // A count of 11 shows the 8dp spacer and the search/close button, while 10 or fewer shows
        // neither.
        if (participantsCountNow > 10) {
            Spacer(modifier = Modifier.width(8.dp))
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {


                Button(
                    onClick = {
                        onCloseOrSearchClick.invoke()
                    },
                    modifier = Modifier
                        .size(48.dp),
                    elevation = null,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color.Transparent
                    ),
                    shape = CircleShape,
                    contentPadding = PaddingValues(12.dp),
                ) {
                    // The icon flips between close and search on searchOpen, and both paths call
                    // the same onCloseOrSearchClick. Unlike the other list bar, the search icon
                    // here is also tinted lightOnPrimary.
                    if (searchOpen) {
                        Icon(painter = painterResource(R.drawable.ic_close), contentDescription = "close", tint = lightOnPrimary)
                    } else {
                        Icon(painter = painterResource(R.drawable.icon_search), contentDescription = "search", tint = lightOnPrimary)
                    }
                }
            }
        }
    }
}
