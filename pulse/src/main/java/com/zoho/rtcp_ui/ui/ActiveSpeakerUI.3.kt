package com.zoho.rtcp_ui.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Fullscreen
import androidx.compose.material.icons.rounded.FullscreenExit
import androidx.compose.material.icons.rounded.MicOff
import androidx.compose.material.icons.rounded.ScreenShare
import androidx.compose.material.icons.rounded.VideocamOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.otaliastudios.zoom.ZoomEngine
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.domain.toUiEntity
import com.zoho.rtcp_ui.ui.components.SpeakingAnimation
import com.zoho.rtcp_ui.ui.theme.darkBackground
import com.zoho.rtcp_ui.ui.theme.labelMedium
import com.zoho.rtcp_ui.ui.theme.lightError
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary
import com.zoho.rtcp_ui.ui.theme.ssFullScreenBtnBg
import com.zoho.rtcp_ui.ui.theme.stageUserBg
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType
import kotlin.math.roundToInt

/**
 * This draws the main stage tile for one member: video or zoomable screen share, a name label with
 * status icons, a spotlight badge, and a fullscreen toggle for screen shares. Tapping the video
 * calls showControlsAction.
 */
@Composable
fun MainStagePlayer(
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    mainStageMember: MutableState<RTCPMeetingsMember>,
    parentMaxWidth: Dp,
    parentMaxHeight: Dp,
    orientation: MutableState<Int>,
    showControlsAction: () -> Unit,
    audioOnlyMeeting: Boolean,
    mirrorVideo: MutableState<Boolean>,
    isScreenShareReconnecting: MutableState<Boolean>,
    themeColor: Color,

    ) {
    val context = LocalContext.current
    val activity = LocalContext.current as Activity
    // The width is divided by this factor and the height is then taken as 3/4 of that width, so
    // the portrait stage is always 4:3. For example, a 400dp parent gives about 374.8dp by
    // 281.1dp.
    val aspectRatio = 1.0672042f
    val parentWidth = parentMaxWidth / aspectRatio
    val parentHeight = parentWidth * (3f / 4f)
    var zoomEngine by remember { mutableStateOf(ZoomEngine(context)) }
    // This runs during composition, so every recomposition in landscape forces portrait again
    // unless the main stage shows a screen share. Only a screen share is allowed to stay in
    // landscape.
    if (orientation.value == Configuration.ORIENTATION_LANDSCAPE && (mainStageMember.value.viewType != ViewType.SCREEN_SHARE)) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
    // In portrait the stage gets the fixed 4:3 size. In landscape only the height is fixed and the
    // width follows the content. The clip also cuts off anything drawn outside these rounded
    // bounds.
    BoxWithConstraints(
        modifier = if (orientation.value == Configuration.ORIENTATION_PORTRAIT)
            Modifier
                .width(parentWidth)
                .height(parentHeight)
                .clip(RoundedCornerShape(8.dp))
                .background(stageUserBg)
        else Modifier
            .height(parentMaxHeight)
            .clip(RoundedCornerShape(8.dp))
            .background(stageUserBg),
        propagateMinConstraints = false,
        contentAlignment = Alignment.Center
    ) {
        Log.d("UIRecomposition", "recomposition in MainStagePlayer ")
        // In an audio-only meeting, neither the avatar nor the video is drawn unless the stage
        // holds a screen share.
        if (!audioOnlyMeeting || mainStageMember.value.viewType == ViewType.SCREEN_SHARE) {
            MeetingUserDp(
                _meetingMember = mainStageMember.value.toUiEntity(),
                modifier = Modifier
                    .size(64.dp)
                    .align(Alignment.Center)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
                isMainStage = true
            )
            Log.d(
                "DuplicateFrameDetection",
                "MainStagePlayer: userId = ${mainStageMember.value.rtcpUserId}, streamId = ${mainStageMember.value.meetingVideo?.videoSink?.streamId}"
            )
            mainStageMember.value.meetingVideo?.let { meetingVideo ->
                val viewType = mainStageMember.value.viewType
                // The branch order matters. The local user's tile follows the mirror setting even
                // when it is a screen share. Other screen shares are never mirrored, and everyone
                // else gets null. The state is rebuilt only when the user id or the mirror setting
                // changes.
                val shouldMirrorVideo: MutableState<Boolean?> = remember(mainStageMember.value.rtcpUserId, mirrorVideo.value) {
                    mutableStateOf(
                        when {
                            currentConfigurations()?.userId == mainStageMember.value.rtcpUserId -> mirrorVideo.value
                            viewType == ViewType.SCREEN_SHARE -> false
                            else -> null
                        }
                    )
                }
                // A screen share always counts as video on, whatever videoEnabled says. The state
                // is rebuilt when videoEnabled or the view type changes.
                val isVideoOn = remember(mainStageMember.value.videoEnabled, mainStageMember.value.viewType) {
                    mutableStateOf(viewType == ViewType.SCREEN_SHARE || mainStageMember.value.videoEnabled)
                }
                // Only a landscape screen share gets the zoomable layout. It reports its engine
                // back, and that engine replaces the one created above. Every other case uses the
                // plain renderer.
                if ((orientation.value == Configuration.ORIENTATION_LANDSCAPE) && mainStageMember.value.viewType == ViewType.SCREEN_SHARE) {
                    MeetingZoomLayout(
                        modifier = Modifier
                            .pointerInput(Unit) {
                                detectTapGestures(onTap = { showControlsAction() })
                            }
                            .align(Alignment.Center),
                        videoContent = meetingVideo,
                        clickEvents = showControlsAction,
                        zoomEngine = { zoomEngine = it }
                    )
                } else {
                    MeetingVideoRenderer(
                        modifier = Modifier
                            .pointerInput(Unit) {
                                detectTapGestures(onTap = { showControlsAction() })
                            }
                            .align(Alignment.Center),
                        videoContent = meetingVideo,
                        isVideoOn = isVideoOn,
                        mirrorVideo = shouldMirrorVideo,
                        overlayContent = {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clickable { showControlsAction() }
                            )
                        }
                    )
                }
            }
            // The text appears for a reconnecting screen share, or for a spotlighted member with
            // role NONE. The bottom padding is applied only in the spotlight case.
            AnimatedVisibility(
                visible = (mainStageMember.value.viewType == ViewType.SCREEN_SHARE && isScreenShareReconnecting.value) || (mainStageMember.value.isInSpotlight() && (mainStageMember.value.role == MemberRole.NONE)),
                modifier = if (mainStageMember.value.isInSpotlight() && (mainStageMember.value.role == MemberRole.NONE))
                    Modifier
                        .padding(horizontal = 60.dp, vertical = 45.dp)
                        .align(Alignment.BottomCenter)
                else Modifier,
                enter = fadeIn(animationSpec = tween(500)),
                exit = fadeOut(animationSpec = tween(500))
            ) {
                // If both conditions hold, the reconnecting text wins.
                Text(
                    text = if (mainStageMember.value.viewType == ViewType.SCREEN_SHARE && isScreenShareReconnecting.value)
                        "Reconnecting..."
                    else "${mainStageMember.value.name ?: ""} is in spotlight",
                    color = lightOnPrimary,
                    style = labelMedium
                )
            }
        }

        // This box is always the portrait 4:3 size and is centred on the stage, so the name label
        // sits at the same place in both orientations.
        Box(
            modifier = Modifier
                .width(parentWidth)
                .height(parentHeight)
                .align(Alignment.Center), contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .align(alignment = Alignment.BottomStart)
                    .padding(end = 4.dp)
                    .height(32.dp)
                    .background(
                        darkBackground.copy(alpha = 0.8f),
                        RoundedCornerShape(topEnd = 8.dp)
                    )
                    .padding(8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This is the width budget for the name. The 16dp covers the Row's 8dp padding on
                // each side. Each status icon costs 20dp (16dp icon plus 4dp spacer), and the host
                // badge costs 18dp (16dp plus 2dp). For example, 374.8dp minus 16dp, for a muted
                // host with video off, leaves 374.8 − 16 − 20 − 20 − 18 = 300.8dp.
                var parentRemainingSpace = parentWidth - 16.dp
                when (mainStageMember.value.viewType) {
                    ViewType.USER -> {
                        when {
                            // Only the first true branch applies, so mute and speaking share one
                            // 20dp slot. This matches the icons below: the mic-off icon shows when
                            // audio is off, and the speaking animation shows only when audio is
                            // on.
                            !mainStageMember.value.audioEnabled -> parentRemainingSpace -= 20.dp
                            mainStageMember.value.speaking -> parentRemainingSpace -= 20.dp
                        }
                        when {
                            !mainStageMember.value.videoEnabled -> parentRemainingSpace -= 20.dp
                        }
                        if (mainStageMember.value.role == MemberRole.PRIMARY_ADMIN && mainStageMember.value.viewType == ViewType.USER) {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_meeting_host_icon),
                                contentDescription = "Host Icon",
                                modifier = Modifier.size(16.dp),
                                tint = lightOnPrimary
                            )
                            Spacer(modifier = Modifier.width(2.dp))
                            parentRemainingSpace -= 18.dp
                        }
                    }

                    ViewType.SCREEN_SHARE -> {
                        // This is the fixed reserve for a screen-share label. It is not tied to
                        // the icon sizes below.
                        parentRemainingSpace -= 72.dp
                    }

                    else -> {}
                }
                Text(
                    text = when (mainStageMember.value.viewType) {
                        ViewType.SCREEN_SHARE -> "${mainStageMember.value.name}'s screen"
                        else -> {
                            when {
                                // The local user is matched before the guest check, so the local
                                // user always reads as "you", never as a guest.
                                currentConfigurations()?.userId == mainStageMember.value.rtcpUserId -> stringResource(
                                    id = R.string.meeting_user_you
                                )

                                mainStageMember.value.isGuest() -> "${mainStageMember.value.name ?: ""} (${
                                    stringResource(
                                        id = R.string.meeting_user_guest
                                    )
                                })"

                                else -> mainStageMember.value.name ?: ""
                            }
                        }
                    },
                    modifier = Modifier.requiredWidthIn(max = parentRemainingSpace),
                    color = lightOnPrimary,
                    overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1,
                    style = labelMedium
                )
                when (mainStageMember.value.viewType) {
                    ViewType.USER -> {
                        if (!mainStageMember.value.audioEnabled) {
                            Spacer(modifier = Modifier.width(4.dp))
                            Icon(
                                imageVector = Icons.Rounded.MicOff,
                                contentDescription = "mute Icon",
                                modifier = Modifier.size(16.dp),
                                tint = lightError
                            )
                        }
                        if (!mainStageMember.value.videoEnabled) {
                            Spacer(modifier = Modifier.width(4.dp))
                            Icon(
                                imageVector = Icons.Rounded.VideocamOff,
                                contentDescription = "mute Icon",
                                modifier = Modifier.size(16.dp),
                                tint = lightError
                            )
                        }
                        if (mainStageMember.value.audioEnabled && mainStageMember.value.speaking) {
                            Spacer(modifier = Modifier.width(4.dp))
                            SpeakingAnimation(16.dp)
                        }
                    }

                    ViewType.SCREEN_SHARE -> {
                        Spacer(modifier = Modifier.width(4.dp))
                        Icon(
                            imageVector = Icons.Rounded.ScreenShare,
                            contentDescription = "Screen Share Icon",
                            modifier = Modifier.size(16.dp),
                            tint = lightOnPrimary
                        )
                    }

                    else -> {}
                }

            }
        }
        if (mainStageMember.value.isInSpotlight()) {
            // IntOffset needs whole pixels, so 15dp is converted with the current density and
            // rounded.
            val spotlightOffset = with(LocalDensity.current) { 15.dp.toPx() }
            // The 45dp circle is moved 15dp up and 15dp left, so only its lower-right 30dp square
            // falls inside the clipped stage. The 15dp icon is placed bottom-end inside the 9dp
            // padding so that it lands in the visible part.
            Box(
                modifier = Modifier
                    .offset { IntOffset(-spotlightOffset.roundToInt(), -spotlightOffset.roundToInt()) }
                    .size(45.dp)
                    .align(alignment = Alignment.TopStart)
                    .clip(CircleShape)
                    .background(themeColor.copy(alpha = 0.8f))
                    .padding(9.dp), contentAlignment = Alignment.TopStart
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_spotlight),
                    contentDescription = "spotlight_icon",
                    modifier = Modifier
                        .size(15.dp)
                        .align(Alignment.BottomEnd),
                    tint = lightOnPrimary
                )
            }
        }
        // The fullscreen toggle appears only for a screen share. It is larger in landscape: 56dp
        // instead of 48dp.
        if (mainStageMember.value.viewType == ViewType.SCREEN_SHARE) {
            Box(
                modifier = Modifier
                    .size(if (orientation.value == Configuration.ORIENTATION_PORTRAIT) 48.dp else 56.dp)
                    .background(ssFullScreenBtnBg.copy(alpha = 0.8f), RoundedCornerShape(topStart = 8.dp))
                    .padding(8.dp)
                    .align(Alignment.BottomEnd)
                    .clickable {
                        // Toggles between portrait and landscape for the shared screen
                        activity.requestedOrientation =
                            if (orientation.value == Configuration.ORIENTATION_PORTRAIT) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = if (orientation.value == Configuration.ORIENTATION_PORTRAIT) Icons.Rounded.Fullscreen else Icons.Rounded.FullscreenExit,
                    contentDescription = "Full screen icon",
                    modifier = Modifier.size(32.dp),
                    tint = lightOnPrimary
                )
            }
        }
    }
}
