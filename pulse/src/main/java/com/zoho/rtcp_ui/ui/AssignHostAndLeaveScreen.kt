/*
 * Shows a full-screen list in which the user picks one participant to become host and then leaves
 * the call. AssignHostAndLeaveScreen reads all of its state from AssignHostAndLeaveViewModel. That
 * state is the host list, or the searched list while a query is present, plus the selected user
 * id, which is an empty string when nothing is chosen. Tapping a SingleSelectUserCard toggles that
 * id, and a non-empty id shows the assign-and-leave button. The button either raises a
 * confirmation dialog or finishes the activity and calls assignAndLeave. While the screen is
 * composed, a lifecycle observer that depends on the camera permission reports the video pause
 * state to the view model.
 */
package com.zoho.rtcp_ui.ui

import android.Manifest
import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Done
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.text.toLowerCase
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.domain.toUiEntity
import com.zoho.rtcp_ui.ui.components.AddCoHostAndAddSpeakerScreenTopBar
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens
import com.zoho.rtcp_ui.ui.theme.bodyLarge
import com.zoho.rtcp_ui.ui.theme.bodyLargeStrong
import com.zoho.rtcp_ui.ui.theme.darkBackground
import com.zoho.rtcp_ui.ui.theme.darkSurface
import com.zoho.rtcp_ui.ui.theme.listCardBackground
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary
import com.zoho.rtcp_ui.ui.viewmodel.AssignHostAndLeaveViewModel
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember

/**
 * The opt-in is required because rememberPermissionState belongs to the experimental permissions
 * API of the accompanist library.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun AssignHostAndLeaveScreen() {

    // viewModel() resolves against the nearest ViewModelStoreOwner, so the list, the search state
    // and the selection survive recomposition and configuration changes.
    val viewModel: AssignHostAndLeaveViewModel = viewModel()

    // With a Unit key, init runs once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(key1 = Unit) {
        viewModel.init()
    }

    // The permission status is read inside the observer when each event arrives, so a grant made
    // after the screen opened takes effect on the next start or stop.
    val cameraPermissionState = rememberPermissionState(permission = Manifest.permission.CAMERA)

    // The effect below is keyed on this owner, so if the owner changes, the observer is removed
    // from the old lifecycle and added to the new one.
    val currentLifecycle by rememberUpdatedState(LocalLifecycleOwner.current)
    // LocalContext must be an Activity here, because the cast throws a ClassCastException for any
    // other context.
    val activity by rememberUpdatedState(LocalContext.current as Activity)

    DisposableEffect(key1 = currentLifecycle) {

        // Pauses video only when this screen itself goes to the background
        val lifeCycleObserver = LifecycleEventObserver { _, event ->

            when (cameraPermissionState.status) {

                is PermissionStatus.Granted -> {

                    // Only start and stop events matter, and nothing is reported at all while the
                    // camera permission is not granted.
                    when (event) {

                        Lifecycle.Event.ON_START -> {
                            viewModel.updateVideoPauseStatus(false)
                        }

                        Lifecycle.Event.ON_STOP -> {

                            // If getNavControllerUseCase returns null, the safe calls give null,
                            // the comparison is false, and video is not paused.
                            if (viewModel.getNavControllerUseCase()?.currentDestination?.route
                                == GroupCallScreens.AssignHostAndLeaveScreen.route
                            ) {
                                viewModel.updateVideoPauseStatus(true)
                            }
                        }

                        else -> {}
                    }
                }

                else -> {}
            }
        }

        // A lifecycle that is already started replays ON_START to a newly added observer, so the
        // pause flag is cleared as soon as the screen appears.
        currentLifecycle.lifecycle.addObserver(lifeCycleObserver)

        onDispose {
            // Removing the observer stops lifecycle events from reaching the view model after the
            // screen leaves composition.
            currentLifecycle.lifecycle.removeObserver(lifeCycleObserver)
        }
    }

    // System back is routed to the same backClickAction that the top bar's back control receives,
    // so both paths behave the same.
    BackHandler {
        viewModel.backClickAction()
    }
    // The Box lets the empty-state view and the button sit over the list, and
    // navigationBarsPadding keeps the button clear of the system navigation bar.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(darkBackground)
            .navigationBarsPadding(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(darkBackground),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Each role name uses the role's details name when present and falls back to its
            // value, lowercased for use inside a sentence. The count comes from assignHostList
            // rather than the search results, so it stays fixed while the user filters.
            AddCoHostAndAddSpeakerScreenTopBar(
                topBarTitle = stringResource(
                    R.string.meeting_assign_a_host_text,
                    (MemberRole.PRIMARY_ADMIN.details?.name?.lowercase() ?: MemberRole.PRIMARY_ADMIN.value.lowercase())
                        .toLowerCase(Locale.current)
                ),
                topBarSubTitle = stringResource(
                    R.string.meeting_select_one_participant_to_assign_as_host_text,
                    (MemberRole.PARTICIPANT.details?.name ?: MemberRole.PARTICIPANT.value).toLowerCase(Locale.current),
                    (MemberRole.PRIMARY_ADMIN.details?.name?.lowercase() ?: MemberRole.PRIMARY_ADMIN.value.lowercase())
                        .toLowerCase(Locale.current)
                ),
                participantsCount = viewModel.assignHostList.value.size,
                searchOpen = viewModel.searchOpen.value,
                searchQuery = viewModel.searchQuery.value,
                onSearchValueChange = viewModel::onSearchValueChange,
                onCloseOrSearchClick = viewModel::onCloseOrSearchClickAction,
                backClickAction = viewModel::backClickAction
            )

            // weight(1f) gives the list all the height left below the top bar.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(listCardBackground)
                    .weight(1f)
            ) {

                // A non-empty query switches the data source to searchedUsers. Selection is stored
                // as an rtcpUserId, so a pick made during search stays highlighted after the query
                // is cleared, as long as that user is also in assignHostList.
                if (viewModel.searchQuery.value.isNotEmpty()) {
                    items(viewModel.searchedUsers.value.size) { searchedUserIndex ->

                        SingleSelectUserCard(
                            rtcpMeetingsMember = viewModel.searchedUsers.value[searchedUserIndex],
                            selectedState = viewModel.searchedUsers.value[searchedUserIndex].rtcpUserId == viewModel.selectedHost.value,
                            themeColor = viewModel.getThemeColor(),
                            listClickAction = {

                                if (viewModel.selectedHost.value == viewModel.searchedUsers.value[searchedUserIndex].rtcpUserId) {
                                    // Tapping the selected user again clears the selection. For
                                    // example, with "u1" selected, tapping u1 gives "" and hides
                                    // the button, while tapping u2 gives "u2". Holding a single id
                                    // keeps the choice to at most one user.
                                    viewModel.selectedHost.value = ""
                                }else {
                                    viewModel.selectedHost.value =
                                        viewModel.searchedUsers.value[searchedUserIndex].rtcpUserId
                                }
                            }
                        )
                    }
                } else {
                    // This applies the same toggle to the full list that the search branch applies
                    // to the filtered results.
                    items(viewModel.assignHostList.value.size) { assignHostUserIndex ->

                        SingleSelectUserCard(
                            rtcpMeetingsMember = viewModel.assignHostList.value[assignHostUserIndex],
                            selectedState = viewModel.assignHostList.value[assignHostUserIndex].rtcpUserId == viewModel.selectedHost.value,
                            themeColor = viewModel.getThemeColor(),
                            listClickAction = {

                                if (viewModel.selectedHost.value == viewModel.assignHostList.value[assignHostUserIndex].rtcpUserId) {
                                    viewModel.selectedHost.value = ""
                                }else {
                                    viewModel.selectedHost.value =
                                        viewModel.assignHostList.value[assignHostUserIndex].rtcpUserId
                                }
                            }
                        )
                    }
                }
            }
        }

        // The empty state is shown only when a query is typed and it matches no one, and it is
        // centred over the list area.
        SearchEmptyState(
            modifier = Modifier.align(Alignment.Center),
            showEmptyState = viewModel.searchQuery.value.isNotEmpty() && viewModel.searchedUsers.value.isEmpty()
        )

        // The button is composed only while a user is selected, and imePadding lifts it above the
        // keyboard while the search field is in use.
        if (viewModel.selectedHost.value.isNotEmpty()) {
            Button(
                modifier = Modifier
                    .padding(16.dp)
                    .imePadding()
                    .align(alignment = Alignment.BottomEnd),
                onClick = {

                    if (viewModel.askConfirmationBeforeLeave()) {
                        // When confirmation is required, leaving waits for the confirm action of
                        // the dialog below.
                        viewModel.showLeaveConfirmationDialog.value = true
                    } else {
                        // finish() only schedules the activity to close, so assignAndLeave still
                        // runs within this click handler.
                        activity.finish()
                        viewModel.assignAndLeave()
                    }
                },
                shape = RoundedCornerShape(28.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = viewModel.getThemeColor()
                ),
                contentPadding = PaddingValues(16.dp)
            ) {
                Row(
                    modifier = Modifier.wrapContentWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        modifier = Modifier.size(18.dp),
                        painter = painterResource(id = R.drawable.south_west_icon),
                        contentDescription = "leave_icon",
                        tint = lightOnPrimary
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = stringResource(R.string.meeting_assign_and_leave_button_text),
                        color = lightOnPrimary,
                        style = bodyLargeStrong
                    )
                }
            }
        }
    }

    // The dialog is composed outside the Box, over the whole screen. Both the dismiss request and
    // the other callback reset the flag. Confirming follows the same finish-then-assignAndLeave
    // order as the direct path.
    if (viewModel.showLeaveConfirmationDialog.value) {
        AskConfirmationBeforeLeaveDialog(
            currentConfigurations = viewModel::getRTCPMeetingsConfigurations,
            onDismissRequest = { viewModel.showLeaveConfirmationDialog.value = false },
            confirmButtonClickAction = {
                activity.finish()
                viewModel.assignAndLeave()
            },
            { viewModel.showLeaveConfirmationDialog.value = false },
            true
        )
    }

    // The rationale dialog is always composed and is given the current rationale state. Dismissing
    // it resets the state to PermissionsRationale.NONE.
    ShowRationaleDialog(
        permissionRationale = viewModel.showRationale.value,
        dismissAction = { viewModel.showRationale.value = PermissionsRationale.NONE }
    )
}

/**
 * Draws one selectable row with an avatar, a check badge when the row is selected, and the
 * member's name. It holds no state of its own, because the caller supplies both the selection and
 * the click action.
 */
@Composable
fun SingleSelectUserCard(
    rtcpMeetingsMember: RTCPMeetingsMember,
    selectedState: Boolean,
    themeColor: Color,
    listClickAction: () -> Unit
) {
    // A fixed height of 68dp minus 12dp padding at top and bottom leaves 44dp for content, which
    // fits the 40dp avatar. clickable comes before padding, so the padded area is part of the
    // touch target.
    Row(
        modifier = Modifier
            .height(height = 68.dp)
            .fillMaxSize()
            .clickable { listClickAction() }
            .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Box(
                contentAlignment = Alignment.TopStart
            ) {

                MeetingUserDp(
                    rtcpMeetingsMember = rtcpMeetingsMember.toUiEntity(),
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .align(Alignment.Center),
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Crop
                )

                // The badge is a 16dp circle in the theme colour, placed at the top-end of the
                // avatar with a 10dp check mark, and its darkSurface border sets it off from the
                // picture.
                if (selectedState) {
                    Box(
                        modifier = Modifier
                            .size(size = 16.dp)
                            .clip(shape = CircleShape)
                            .align(alignment = Alignment.TopEnd)
                            .background(color = themeColor)
                            .border(width = 1.dp, color = darkSurface, shape = CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.Done,
                            contentDescription = "selected_profile_pic",
                            modifier = Modifier.size(10.dp),
                            tint = lightOnPrimary
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.width(12.dp))

            // For guests, the localized guest label is appended in parentheses, as in "name (guest
            // label)". Long names are cut to one line and end with an ellipsis.
            Text(
                text = if (rtcpMeetingsMember.isGuest) "${rtcpMeetingsMember.name} (${stringResource(id = R.string.meeting_user_guest)})" else rtcpMeetingsMember.name!!,
                color = lightOnPrimary,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                style = bodyLarge
            )
        }
    }
}
