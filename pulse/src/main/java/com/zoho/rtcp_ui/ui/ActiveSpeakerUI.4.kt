package com.zoho.rtcp_ui.ui

import android.util.Log
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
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
import androidx.compose.material.icons.rounded.MicOff
import androidx.compose.material.icons.rounded.ScreenShare
import androidx.compose.material.icons.rounded.VideocamOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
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
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import kotlin.math.roundToInt

// This part of the file holds the local stage picture-in-picture overlay: its
// draggable position, its video and its status labels.
@Composable
fun ShowLocalUserPipUI(
    localStagePlayer: MutableState<RTCPMeetingsMember?>,
    maxWidth: Dp,
    maxHeight: Dp,
    showControlsAction: () -> Unit,
    mirrorVideo: MutableState<Boolean>,
    isScreenSharer: MutableState<Boolean>
) {
    // Nothing is drawn while there is no local stage member.
    localStagePlayer.value?.let { localStagePlayer ->
        val density = LocalDensity.current
        // For example, maxWidth 360dp gives a height of about 111.1dp. The width is three quarters
        // of that, about 83.3dp.
        val height = maxWidth / 3.2399352f
        val width = height * 0.75f
        val padding = 14.dp
        val paddingPx = with(density) { padding.toPx() }
        // This is the x of the overlay's left edge when it rests against the right side with 14dp
        // of margin.
        val right = maxWidth - (width + padding)
        val rightPx = with(density) { right.toPx() }
        // This is the y of the top edge when the overlay rests at the bottom. It is also the lower
        // limit for vertical dragging.
        val bottom = maxHeight - (height + padding)
        val bottomPx = with(density) { bottom.toPx() }
        val middle = with(density) {
            (maxWidth / 2f).toPx()
        }
        // These are remembered without keys, so the start position is computed only once, at the
        // bottom-right corner. Later changes to maxWidth or maxHeight do not move it.
        val offsetX = remember { mutableStateOf(rightPx) }
        val offsetY = remember { mutableStateOf(bottomPx) }
        val isDragging = remember {
            mutableStateOf(false)
        }

        // Once a drag ends, the overlay snaps to the nearer horizontal edge.
        val animatedOffsetX by animateFloatAsState(
            targetValue = when {
                // After a drag ends, the overlay snaps by comparing its left edge, not its centre,
                // with the screen midpoint. The stored offset is also overwritten, so the next
                // drag starts from the snapped edge. If the left edge sits exactly on the
                // midpoint, no branch matches and the overlay stays put.
                !isDragging.value && middle > (offsetX.value) -> {
                    offsetX.value = paddingPx
                    offsetX.value
                }

                // Left edges past the midpoint snap to the right resting position.
                !isDragging.value && middle < (offsetX.value) -> {
                    offsetX.value = rightPx
                    offsetX.value
                }

                else -> offsetX.value
            },
            animationSpec = spring(
                dampingRatio = 0.75f,
                stiffness = 1500f
            )
        )

        // The offset lambda is read during layout, so animation frames move the Box without
        // recomposing its content.
        Box(
            modifier = Modifier
                .offset { IntOffset(animatedOffsetX.roundToInt(), offsetY.value.roundToInt()) }
                .width(width)
                .height(height)
                .clip(RoundedCornerShape(8.dp))
                .background(stageUserBg),
            contentAlignment = Alignment.Center
        ) {

            Log.d("UIRecomposition", "recomposition in LocalStagePlayer ")

            MeetingUserDp(
                meetingUser = localStagePlayer.toUiEntity(),
                modifier = Modifier
                    .size(64.dp)
                    .align(Alignment.Center)
                    .clip(
                        CircleShape
                    ),
                contentScale = ContentScale.Crop,
                isLocalUser = true
            )

            val localScreenShareUserId = localStagePlayer.rtcpUserId

            val videoStreamId = localStagePlayer.meetingVideo?.videoSink?.streamId

            Log.d(
                "DuplicateFrameDetection",
                "SubStagePlayer: userId = $localScreenShareUserId, streamId = $videoStreamId"
            )

            // This holds videoEnabled and is recreated whenever that value changes, so the
            // renderer receives a fresh state object on each video toggle.
            val currentVideoStreamId =
                remember(localStagePlayer.videoEnabled) {
                    mutableStateOf(
                        localStagePlayer.videoEnabled
                    )
                }

            localStagePlayer.meetingVideo?.let {
                MeetingVideoRenderer(
                    modifier = Modifier
                        .pointerInput(Unit) {
                            detectTapGestures(
                                onTap = {
                                    showControlsAction()
                                }
                            )
                        }
                        .pointerInput(Unit) {
                            // Drag and tap handlers sit only on the video renderer. When
                            // meetingVideo is null the overlay shows the avatar but cannot be
                            // dragged or tapped. The loading content handles taps only, not drags.
                            detectDragGestures(
                                onDragStart = {
                                    isDragging.value = true
                                },
                                onDragEnd = { isDragging.value = false },
                                onDragCancel = { isDragging.value = false }
                            ) { change, dragAmount ->
                                change.consume()

                                val top = paddingPx
                                val bottom = bottomPx

                                offsetX.value += dragAmount.x
                                // Only the vertical position is clamped, between the top padding
                                // and the bottom resting position. Horizontal movement is left
                                // free because release always snaps it back to one edge.
                                offsetY.value = (offsetY.value + dragAmount.y).coerceIn(top, bottom)
                            }
                        }
                        .align(Alignment.Center),
                    videoStream = it,
                    streamIdState = currentVideoStreamId,
                    mirrorVideo = mirrorVideo,
                    loadingComposable = {

                        BoxWithConstraints(
                            modifier = Modifier
                                .pointerInput(Unit) {
                                    detectTapGestures(
                                        onTap = {
                                            showControlsAction()
                                        }
                                    )
                                }
                                .fillMaxSize()
                                .clip(RoundedCornerShape(8.dp))
                                .background(stageUserBg)
                        ) {
                            StagePlayerContent(localStagePlayer)
                        }
                    }
                )
            }

            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(end = 4.dp)
                    .height(32.dp)
                    .background(
                        darkBackground.copy(alpha = 0.8f),
                        RoundedCornerShape(
                            topEnd = 8.dp
                        )
                    )
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // This is the width budget for the name. Subtracting 16dp removes the Row's 8dp
                // padding on each side. Each 16dp status icon plus its 4dp spacer takes 20dp. For
                // example, width 83.3dp with mic and camera off gives 83.3 - 16 - 20 - 20 =
                // 27.3dp.
                var maxTextWidth = width - 16.dp

                // The mic-off icon and the speaking animation never show together, so only one
                // 20dp slot is reserved for them.
                if (!localStagePlayer.audioEnabled) {
                    maxTextWidth -= 20.dp
                } else if (localStagePlayer.speaking) {
                    maxTextWidth -= 20.dp
                }

                if (!localStagePlayer.videoEnabled) {
                    maxTextWidth -= 20.dp
                }

                if (localStagePlayer.role == MemberRole.PRIMARY_ADMIN) {
                    Icon(
                        painter = painterResource(R.drawable.ic_meeting_host_icon),
                        contentDescription = "Host Icon",
                        modifier = Modifier.size(16.dp),
                        tint = lightOnPrimary
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    // The host icon takes 16dp plus a 2dp spacer.
                    maxTextWidth -= 18.dp
                }

                if (isScreenSharer.value) {
                    // Space is kept clear for the screen-share badge drawn at the bottom-end
                    // corner of the same Box.
                    maxTextWidth -= 40.dp
                }

                Text(
                    text = stringResource(R.string.meeting_user_you),
                    modifier = Modifier.requiredWidthIn(
                        max = maxTextWidth
                    ),
                    color = lightOnPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = labelMedium
                )


                if (!localStagePlayer.audioEnabled) {
                    Spacer(modifier = Modifier.width(4.dp))
                    Icon(
                        imageVector = Icons.Rounded.MicOff,
                        contentDescription = "mute Icon",
                        modifier = Modifier.size(16.dp),
                        tint = lightError
                    )
                }

                if (!localStagePlayer.videoEnabled) {
                    Spacer(modifier = Modifier.width(4.dp))
                    Icon(
                        imageVector = Icons.Rounded.VideocamOff,
                        contentDescription = "mute Icon",
                        modifier = Modifier.size(16.dp),
                        tint = lightError
                    )
                }

                if (localStagePlayer.audioEnabled && localStagePlayer.speaking) {
                    Spacer(modifier = Modifier.width(4.dp))
                    SpeakingAnimation(16.dp)
                }

            }

            if (isScreenSharer.value) {
                Box(
                    modifier = Modifier
                        .padding(horizontal = 3.dp)
                        .size(24.dp)
                        .background(
                            ssFullScreenBtnBg.copy(
                                alpha = 0.8f
                            ), shape = RoundedCornerShape(
                                topStart = 6.dp,
                                topEnd = 6.dp
                            )
                        )
                        .align(Alignment.BottomEnd)
                        .padding(6.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Icon(
                        imageVector = Icons.Rounded.ScreenShare,
                        contentDescription = "Screen Share Icon",
                        modifier = Modifier
                            .size(12.dp),
                        tint = lightOnPrimary
                    )

                }
            }

        }
    }
}
