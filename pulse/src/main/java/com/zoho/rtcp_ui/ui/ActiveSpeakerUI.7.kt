package com.zoho.rtcp_ui.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.rounded.MicOff
import androidx.compose.material.icons.rounded.ScreenShare
import androidx.compose.material.icons.rounded.VideocamOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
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

/**
 * Renders a sub-stage participant tile — thumbnail or video, mute/status icons, name label, and optional screen share button.
 */
@SuppressLint("MutableCollectionMutableState")
@Composable
internal fun SubStagePlayer(
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    stageMember: RTCPMeetingsMember,
    maxWidth: Dp,
    themeColor: Color,
    showControlsAction: () -> Unit,
    audioOnlyMeeting: Boolean,
    mirrorVideo: MutableState<Boolean>,
    isScreenSharer: MutableState<Boolean>
) {
    val context = LocalContext.current
    // Throws ClassCastException if this is composed where LocalContext is not an Activity; the
    // Activity is needed to change the orientation from the screen-share button.
    val activity = context as Activity
    
    // Calculate box size to maintain 4:3 aspect ratio
    val boxWidth = maxWidth / 2.1599567f
    // For example, maxWidth 360dp gives boxWidth ≈ 166.7dp and boxHeight ≈ 125dp.
    val boxHeight = 0.75f * boxWidth // 4:3 aspect ratio
    
    // Outer Box
    Box(
        modifier = Modifier
            .width(boxWidth)
            .height(boxHeight)
            .clip(RoundedCornerShape(8.dp))
            .background(stageUserBg),
        contentAlignment = Alignment.Center
    ) {
        Log.d("UIRecomposition", "recomposition in SubStagePlayer")
        MeetingUserDp(
            member = stageMember.toUiEntity(),
            modifier = Modifier
                .size(64.dp)
                .align(Alignment.Center)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
            isFromSubStage = true
        )

        // Video, skipped for audio-only meetings
        if (!audioOnlyMeeting) {
            val userId = stageMember.rtcpUserId
            val streamId = stageMember.meetingVideo?.videoSink?.streamId
            Log.d("DuplicateFrameDetection", "SubStagePlayer: userId = $userId, streamId = $streamId")
            // Holds the mirror flag only for the local user and null for everyone else. A new
            // state object is created when the member or the mirror setting changes.
            val isMeetingVideoInitialized = remember(userId, mirrorVideo.value) {
                mutableStateOf(
                    if (currentConfigurations()?.userId == stageMember.rtcpUserId) mirrorVideo.value else null
                )
            }

            // A new state object is created whenever videoEnabled changes, so the renderer
            // receives a fresh state rather than a mutated one.
            val isVideoEnabled = remember(stageMember.videoEnabled) {
                mutableStateOf(stageMember.videoEnabled)
            }
            val members = stageMember.meetingVideo
            members?.let {
                // Remembered so the same gesture lambda is passed on each recomposition unless
                // showControlsAction changes.
                val tapGesture = remember<suspend PointerInputScope.() -> Unit>(showControlsAction) {
                    {
                        detectTapGestures(
                            onTap = { showControlsAction() },
                        )
                    }
                }

                MeetingVideoRenderer(
                    modifier = Modifier
                        .pointerInput(Unit, tapGesture)
                        .align(Alignment.Center),
                    rtcPlatformVideo = it,
                    isMeetingCameraEnabled = isVideoEnabled,
                    isMirrorMeetingVideo = isMeetingVideoInitialized
                ) {
                    val showControls = remember<suspend PointerInputScope.() -> Unit>(showControlsAction) {
                        {
                            detectTapGestures(
                                onTap = { showControlsAction() },
                            )
                        }
                    }
                    // This content fills and covers the tile with the stage background, and it
                    // forwards taps to showControlsAction like the video itself.
                    BoxWithConstraints(
                        modifier = Modifier
                            .pointerInput(Unit, showControls)
                            .fillMaxSize()
                            .clip(RoundedCornerShape(8.dp))
                            .background(stageUserBg)
                    ) {
                        stageMemberContent(stageMember, maxWidth)
                    }
                }
            }
        }

        // Spotlight indicator
        AnimatedVisibility(
            modifier = Modifier
                .padding(horizontal = 30.dp, vertical = 45.dp)
                .align(Alignment.BottomCenter),
            visible = (stageMember.isInSpotlight && stageMember.role == MemberRole.NONE),
            enter = fadeIn(animationSpec = tween(500)),
            exit = fadeOut(animationSpec = tween(500))
        ) {
        }

        // Name label with host icon
        Row(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(end = 4.dp)
                .height(32.dp)
                .background(
                    darkBackground.copy(0.8f),
                    shape = RoundedCornerShape(topEnd = 8.dp)
                )
                .padding(8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Subtracts the 8dp padding on each side of the row. For example, with a 166.7dp tile,
            // audio and video muted, host role and screen sharing: 166.7 - 16 - 20 - 20 - 18 - 40
            // ≈ 52.7dp is left for the name.
            var remainingWidth = boxWidth - 16.dp // Start with available width
            
            // Reserve space for status icons
            if (!stageMember.audioEnabled) {
                // 20dp covers a 16dp icon plus its 4dp spacer. The mic-off icon and the speaking
                // animation are never shown together, so only one of them is reserved.
                remainingWidth -= 20.dp
            } else if (stageMember.speaking) {
                remainingWidth -= 20.dp
            }
            
            if (!stageMember.videoEnabled) {
                remainingWidth -= 20.dp
            }
            
            // Reserve space for host icon
            if (stageMember.role == MemberRole.PRIMARY_ADMIN) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_meeting_host_icon),
                    contentDescription = "Host Icon",
                    modifier = Modifier.size(16.dp),
                    tint = lightOnPrimary
                )
                Spacer(modifier = Modifier.width(2.dp))
                // 18dp covers the 16dp host icon plus the 2dp spacer above.
                remainingWidth -= 18.dp
            }
            
            // Reserve space for screen share button
            if (isScreenSharer.value) {
                // 40dp matches the 32dp screen-share badge plus its 4dp horizontal padding on each
                // side.
                remainingWidth -= 40.dp
            }
            
            // Screen-share tiles are labelled with the sharer's name. Otherwise the local user
            // sees the "you" string, and guests get the guest string appended.
            val text = when (stageMember.viewType) {
                ViewType.SCREEN_SHARE -> {
                    "${stageMember.name}'s screen"
                }

                else -> {
                    // A member counts as the local user only when its rtcpUserId equals the
                    // configured userId.
                    if (currentConfigurations()?.userId == stageMember.rtcpUserId) {
                        stringResource(id = R.string.meeting_user_you)
                    } else {
                        if (stageMember.isGuest) {
                            "${stageMember.name ?: ""} (${stringResource(id = R.string.meeting_user_guest)})"
                        } else {
                            stageMember.name ?: ""
                        }
                    }
                }
            }

            // The hard maximum width makes the name ellipsize, so the status icons that follow are
            // not pushed out of the row.
            Text(
                text = text,
                modifier = Modifier.requiredWidthIn(max = remainingWidth),
                style = labelMedium,
                color = lightOnPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            // Shown only when audio is off. Its space was reserved in the same branch that handles
            // speaking.
            if (!stageMember.audioEnabled) {
                Spacer(modifier = Modifier.width(4.dp))
                Icon(
                    imageVector = Icons.Rounded.MicOff,
                    contentDescription = "mute Icon",
                    modifier = Modifier.size(16.dp),
                    tint = lightError
                )
            }

            if (!stageMember.videoEnabled) {
                Spacer(modifier = Modifier.width(4.dp))
                Icon(
                    imageVector = Icons.Rounded.VideocamOff,
                    contentDescription = "mute Icon",
                    modifier = Modifier.size(16.dp),
                    tint = lightError
                )
            }

            // Requires audio to be enabled, which keeps it exclusive with the mic-off icon and
            // matches the single 20dp reservation.
            if (stageMember.audioEnabled && stageMember.speaking) {
                Spacer(modifier = Modifier.width(4.dp))
                SpeakingAnimation(16.dp)
            }
        }

        // Spotlight icon
        if (stageMember.isInSpotlight) {
            val density = LocalDensity.current
            // The offset is converted to pixels because the lambda form of offset takes an
            // IntOffset.
            val spotlightOffsetPx = with(density) { 10.dp.toPx() }
            
            // Rebuilt only when the pixel offset changes, for example after a density change.
            val offsetLambda = remember<Density.() -> IntOffset>(spotlightOffsetPx) {
                { 
                    IntOffset(-spotlightOffsetPx.toInt(), -spotlightOffsetPx.toInt())
                }
            }
            
            // Shifted 10dp up and left, so the outer clip cuts off part of the circle. The icon is
            // aligned BottomEnd so it stays inside the visible part.
            Box(
                modifier = Modifier
                    .offset(offsetLambda)
                    .size(30.dp)
                    .align(Alignment.TopStart)
                    .clip(CircleShape)
                    .background(themeColor.copy(alpha = 0.8f))
                    .padding(6.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_spotlight),
                    contentDescription = "spotlight_icon",
                    modifier = Modifier
                        .size(10.dp)
                        .align(Alignment.BottomEnd),
                    tint = lightOnPrimary
                )
            }
        }
        
        when {
            // Checked first: a screen-share tile shows the fullscreen button even when
            // isScreenSharer is true, and the share badge is shown only for other tiles.
            stageMember.viewType == ViewType.SCREEN_SHARE -> {
                Button(
                    onClick = {
                        // Change just orientation
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    },
                    modifier = Modifier
                        .size(32.dp)
                        .align(Alignment.BottomEnd),
                    elevation = null,
                    shape = RoundedCornerShape(topStart = 8.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = ssFullScreenBtnBg.copy(alpha = 0.8f)
                    ),
                    contentPadding = PaddingValues(8.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Fullscreen,
                        contentDescription = "Full Screen",
                        modifier = Modifier.padding(0.dp),
                        tint = lightOnPrimary
                    )
                }
            }

            // This badge is the 40dp reserved for the name label when isScreenSharer is true.
            isScreenSharer.value -> {
                Box(
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .size(32.dp)
                        .background(
                            color = ssFullScreenBtnBg.copy(alpha = 0.8f),
                            shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
                        )
                        .align(Alignment.BottomEnd)
                        .padding(8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Icon(
                        imageVector = Icons.Rounded.ScreenShare,
                        "Screen Share Icon",
                        modifier = Modifier
                            .size(16.dp),
                        tint = lightOnPrimary
                    )
                }
            }
        }
    }
}
