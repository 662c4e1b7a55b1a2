package com.zoho.rtcp_ui.ui

import android.Manifest
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.HighlightOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.toUpperCase
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.ui.components.HostWaitingRoomTopBar
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens
import com.zoho.rtcp_ui.ui.theme.bodyLarge
import com.zoho.rtcp_ui.ui.theme.bodySmall
import com.zoho.rtcp_ui.ui.theme.customButtonDisabledBackground
import com.zoho.rtcp_ui.ui.theme.darkBackground
import com.zoho.rtcp_ui.ui.theme.darkOnSurfaceVariant
import com.zoho.rtcp_ui.ui.theme.darkPrimary
import com.zoho.rtcp_ui.ui.theme.labelLarge
import com.zoho.rtcp_ui.ui.theme.labelMedium
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary
import com.zoho.rtcp_ui.ui.theme.listCardBackground
import com.zoho.rtcp_ui.ui.viewmodel.HostWaitingRoomViewModel
import com.zoho.rtcplatform.meetingsclient.domain.getOriginalUserIdFromRTCPUserId

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun HostWaitingRoomScreenUI() {
    val viewModel: HostWaitingRoomViewModel = viewModel()
    val permissionState = rememberPermissionState(Manifest.permission.CAMERA)
    // The updated-state holders let the observer and the toast callbacks read the current owner
    // and context instead of the ones captured at first composition.
    val lifecycleOwner = rememberUpdatedState(LocalLifecycleOwner.current)
    val context = rememberUpdatedState(LocalContext.current)

    // Runs once each time this screen enters composition, not on recomposition.
    LaunchedEffect(Unit) {
        viewModel.init()
    }

    // Keyed on the lifecycle owner, so a new owner removes the observer from the old one and
    // registers a fresh one. onDispose removes it, so the observer never outlives the screen.
    DisposableEffect(
        lifecycleOwner.value
    ) {
        // Pauses the local video while this screen is in the background
        val observer =
            LifecycleEventObserver { _, event: Lifecycle.Event ->
                if (permissionState.status == PermissionStatus.Granted) {
                    when (event) {
                        Lifecycle.Event.ON_START -> {
                            // Start always resumes, whatever the current route, so a pause from an
                            // earlier stop is undone on return.
                            viewModel.updateVideoPauseStatus(false)
                        }

                        Lifecycle.Event.ON_STOP -> {
                            val currentRoute =
                                viewModel.getNavControllerUseCase()?.currentDestination?.route
                            // A stop caused by navigating to another screen leaves the video
                            // running; only a stop while this screen is still the current route
                            // pauses it. A null nav controller gives a null route, so nothing is
                            // paused.
                            if (currentRoute == GroupCallScreens.HostWaitingRoomScreen.route) {
                                viewModel.updateVideoPauseStatus(true)
                            }
                        }

                        else -> Unit
                    }
                }
            }

        lifecycleOwner.value.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.value.lifecycle.removeObserver(observer)
        }
    }

    // Always enabled, so back is consumed here even when the nav controller is null and nothing
    // navigates.
    BackHandler(true) {
        viewModel.getNavControllerUseCase()?.navigateUp()
    }

    val themeColor = viewModel.getThemeColor()
    val showAdmitAllConfirmationDialog = remember { mutableStateOf(false) }
    Column(
        modifier =
        Modifier
            .fillMaxSize()
            .background(darkBackground)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Admit all only opens the confirmation dialog; the permission check happens when the user
        // confirms.
        HostWaitingRoomTopBar(
            topBarTitle = stringResource(R.string.meeting_waiting_room),
            requestsCount = viewModel.joinRequestCount,
            admitAllClickAction = {
                showAdmitAllConfirmationDialog.value = true
            },
            backClickAction = {
                viewModel.getNavControllerUseCase()?.navigateUp()
            }
        )

        val invitees = viewModel.joinRequests.value
        // Recomputed only when the join request list differs from the value seen on the previous
        // composition.
        val filteredInviteeList =
            remember(invitees) {
                viewModel.joinRequests.value
            }

        // An empty list shows the illustration and message instead of the list.
        if (filteredInviteeList.isNotEmpty()) {
            LazyColumn(
                modifier =
                Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .background(listCardBackground),
                contentPadding = PaddingValues(
                    vertical = 8.dp
                )
            ) {
                // Each row is keyed by rtcpUserId, so row state follows the user as requests
                // arrive or leave. Compose requires these keys to be unique within the list.
                items(count = filteredInviteeList.size, key = { filteredInviteeList[it].rtcpUserId }) {
                    InviteeCard(
                        filteredInviteeList[it].rtcpUserId,
                        filteredInviteeList[it].name ?: "",
                        filteredInviteeList[it].isGuest,
                        null,
                        themeColor = themeColor,
                        onAdmit = {
                            if (viewModel.getRTCPMeetingsConfigurations()?.isApproveRejectJoinRequestActionAllowed() == true) {
                                viewModel.approve(it)
                            } else {
                                Toast.makeText(
                                    context.value,
                                    R.string.meeting_action_not_allowed,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        },
                        onDecline = viewModel::reject
                    )
                }
            }
        } else {
            Image(
                painterResource(R.drawable.ic_empty_state_waiting_requests),
                contentDescription = "Empty state",
                modifier =
                Modifier
                    .padding(top = 152.dp)
                    .align(Alignment.CenterHorizontally),
                alignment = Alignment.Center
            )
            Text(
                stringResource(R.string.meeting_invitees_empty),
                modifier =
                Modifier
                    .padding(vertical = 16.dp)
                    .align(Alignment.CenterHorizontally),
                color = darkOnSurfaceVariant,
                style = bodyLarge
            )
        }
    }
    // Drawn outside the Column so the dialog does not take part in the list layout.
    if (showAdmitAllConfirmationDialog.value) {
        AdmitAllConfirmationDialog(
            themeColor = themeColor ,
            onDismissRequest = {
                showAdmitAllConfirmationDialog.value = false
            },
            confirmButtonClickAction = {
                showAdmitAllConfirmationDialog.value = false

                if (viewModel.getRTCPMeetingsConfigurations()?.isApproveRejectJoinRequestActionAllowed() == true) {
                    viewModel.approveAll()
                    viewModel.getNavControllerUseCase()?.navigateUp()
                } else {
                    Toast.makeText(context.value, R.string.meeting_action_not_allowed, Toast.LENGTH_LONG)
                        .show()
                }
            },
            dismissButtonClickAction = {
                showAdmitAllConfirmationDialog.value = false
            }
        )
    }
}

@Composable
fun InviteeCard(
    userId: String,
    userName: String,
    isGuest: Boolean,
    userLocation: String?,
    themeColor: Color,
    onAdmit: (String) -> Unit,
    onDecline: (String) -> Unit
) {
    // Rows have a fixed 68dp height; the name column takes the remaining width through its weight.
    Row(
        modifier = Modifier.fillMaxWidth().height(68.dp).background(listCardBackground).padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        MeetingUserDp(
            RTCPMeetingsMember(
                userId.getOriginalUserIdFromRTCPUserId(),
                userId,
                userName
            ),
            modifier = Modifier.size(40.dp).clip(CircleShape),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.width(12.dp))

        Column(
            modifier = Modifier.fillMaxHeight().weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Guests get the localized guest label appended, e.g. name "Alex" becomes "Alex (" +
            // guest label + ")".
            val userDisplayName =
                if (isGuest) "$userName (${stringResource(R.string.meeting_user_guest)})" else userName
            Text(
                userDisplayName,
                color = lightOnPrimary,
                style = bodyLarge,
                overflow = TextOverflow.Ellipsis
            )
            // The spacer and location line appear only together, so a card without a location
            // keeps its name vertically centred.
            if (userLocation != null) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    userLocation,
                    color = darkOnSurfaceVariant,
                    style = bodySmall,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        Spacer(Modifier.width(12.dp))

        // Only the 20dp icon itself is clickable for declining.
        Icon(
            Icons.Rounded.HighlightOff,
            contentDescription = "decline",
            modifier =
            Modifier
                .size(20.dp)
                .clickable {
                    onDecline(userId)
                },
            tint = lightOnPrimary
        )
        Spacer(modifier = Modifier.width(16.dp))
        Button(
            onClick = {
                onAdmit(userId)
            },
            elevation = null,
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(Color.Transparent),
            border =
            BorderStroke(
                width = 2.dp,
                color = themeColor
            ),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
        ) {
            Text(
                stringResource(R.string.meeting_invitees_admit),
                color = themeColor,
                style = labelMedium
            )
        }
    }
}

@Composable
fun AdmitAllConfirmationDialog(
    themeColor: Color,
    onDismissRequest: () -> Unit,
    confirmButtonClickAction: () -> Unit,
    dismissButtonClickAction: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Button(
                onClick = confirmButtonClickAction,
                modifier = Modifier.padding(bottom = 24.dp),
                elevation = null,
                colors =
                ButtonDefaults.buttonColors(
                    backgroundColor = customButtonDisabledBackground
                )
            ) {
                Text(
                    text = stringResource(R.string.meeting_invitees_admit).toUpperCase(Locale.current),
                    color = themeColor,
                    style = labelLarge
                )
            }
        },
        dismissButton = {
            Button(
                onClick = dismissButtonClickAction,
                modifier = Modifier.padding(bottom = 24.dp),
                elevation = null,
                colors =
                ButtonDefaults.buttonColors(
                    backgroundColor = customButtonDisabledBackground
                )
            ) {
                Text(
                    text = stringResource(R.string.meeting_cancel),
                    color = darkPrimary,
                    style = labelLarge
                )
            }
        },
        title = {
            Text(
                text = stringResource(R.string.meeting_host_admitall_title),
                color = lightOnPrimary,
                style = bodyLarge
            )
        },
        text = {
            Text(
                text = stringResource(R.string.meeting_host_admitall_description),
                color = darkOnSurfaceVariant,
                style = bodySmall
            )
        },
        shape = RoundedCornerShape(24.dp),
        backgroundColor = customButtonDisabledBackground
    )
}
