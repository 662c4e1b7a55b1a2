/*
 * Builds the Compose screen that lists meeting members grouped by role, with search, a mute-all
 * sheet, a per-member action sheet and an end-call sheet. ParticipantsListScreenUI reads its state
 * from ParticipantsListUIViewModel and passes MutableState holders and callbacks down to
 * ParticipantsListUI. That function draws the top bar, the grouped lazy list and an overlay shown
 * when a search finds nothing. The three bottom sheets are layered after it, and their sheet
 * states, owned by the view model, open and close them. Taps travel back up as lambdas that either
 * change view model state (search flag, query) or launch coroutines that show sheets or run
 * actions.
 */
package com.zoho.rtcp_ui.ui

import android.Manifest
import android.app.Activity
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AssignmentInd
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.rounded.MicOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.toLowerCase
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.domain.toUiEntity
import com.zoho.rtcp_ui.groupcall.actions.meeting.InviteAction
import com.zoho.rtcp_ui.groupcall.actions.meeting.MeetingAction
import com.zoho.rtcp_ui.groupcall.actions.user.RTCPMemberAction
import com.zoho.rtcp_ui.groupcall.actions.user.SpotlightAction
import com.zoho.rtcp_ui.ui.components.GhostButton
import com.zoho.rtcp_ui.ui.components.ParticipantsOrRequestScreenTopBar
import com.zoho.rtcp_ui.ui.components.SpeakingAnimation
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens
import com.zoho.rtcp_ui.ui.theme.*
import com.zoho.rtcp_ui.ui.viewmodel.ParticipantsListUIViewModel
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Entry composable that connects the view model to the stateless ParticipantsListUI and adds the
 * sheets and rationale dialog on top. Every MutableState passed down belongs to the view model, so
 * child edits are seen directly by the view model.
 */
@OptIn(ExperimentalPermissionsApi::class, ExperimentalMaterialApi::class)
@Composable
fun ParticipantsListScreenUI() {
    val viewModel: ParticipantsListUIViewModel = viewModel()
    LaunchedEffect(key1 = Unit) {
        // A LaunchedEffect keyed on Unit runs once while this composable stays in the composition.
        // The title and count come from the previous back stack entry's arguments "meeting_title"
        // and "participants_count". If there is no nav controller, no previous entry or no
        // arguments, the defaults are "" and 0.
        viewModel.init(viewModel.getNavControllerUseCase()?.previousBackStackEntry?.arguments?.getString("meeting_title", "") ?: "", viewModel.getNavControllerUseCase()?.previousBackStackEntry?.arguments?.getInt("participants_count", 0) ?: 0)
    }
    // Tracks RECORD_AUDIO and CAMERA together. The same state object goes to the lifecycle
    // observer and to the UI, so both see the same grant results.
    val multipleState = rememberMultiplePermissionsState(listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA))
    val coroutineScope: CoroutineScope = rememberCoroutineScope()
    // rememberUpdatedState always holds the current lifecycle owner. Keying the DisposableEffect
    // on it re-registers the observer when the owner changes.
    val composeLifeCycle = rememberUpdatedState(LocalLifecycleOwner.current)
    DisposableEffect(key1 = composeLifeCycle.value) {
        val observer: ParticipantsListObserver = ParticipantsListObserver(multipleState, viewModel)
        // The observer is created inside the effect, so each registration gets its own instance,
        // which onDispose then removes.
        composeLifeCycle.value.lifecycle.addObserver(observer)
        onDispose {
            composeLifeCycle.value.lifecycle.removeObserver(observer)
        }
    }
    BackHandler(
        enabled = true,
    ) {
        // The view model gets the first chance to handle system back. Navigation goes up only when
        // backClickAction returns false.
        if (!viewModel.backClickAction(coroutineScope)) {
            viewModel.getNavControllerUseCase()?.navigateUp()
        }
    }
    val clickedParticipant = remember {
        // Holds the member whose action sheet is open. It starts as a default RTCPMeetingsMember
        // and is only replaced when a tap finds at least one action for that member.
        mutableStateOf(RTCPMeetingsMember())
    }
    ParticipantsListUI(
        currentConfigurations = viewModel::getRTCPMeetingsConfigurations,
        coroutineScope = coroutineScope,
        meetingTitle = viewModel.meetingTitle,
        participantsCount = viewModel.participantsCount,
        participantsCountIncludingInvitees = viewModel.participantsCountIncludingInvitees,
        participantsData = viewModel.participantsData,
        searchOpen = viewModel.searchOpen,
        searchQuery = viewModel.searchQuery,
        backClickAction = {
            if (viewModel.searchOpen.value) {
                // The query is cleared before searchContact runs, so the refreshed list reflects
                // an empty query when search closes.
                viewModel.searchOpen.value = false
                viewModel.searchQuery.value = ""
                viewModel.searchContact()
            } else viewModel.getNavControllerUseCase()?.navigateUp()
        },
        onCloseOrSearchClick = {
            if (!viewModel.searchOpen.value) {
                // The search icon toggles: the first tap only opens the field. A tap while open
                // clears the query, reruns the search, and then closes the field.
                viewModel.searchOpen.value = true
            } else if (viewModel.searchOpen.value) {
                viewModel.searchQuery.value = ""
                viewModel.searchContact()
                viewModel.searchOpen.value = false
            }
        },
        onSearchValueChange = {
            viewModel.searchQuery.value = it
            viewModel.searchContact()
        },
        onWaitingRoomAction = {
            viewModel.getNavControllerUseCase()?.navigate(GroupCallScreens.HostWaitingRoomScreen.route)
        },
        showWaitingRoom = viewModel.showWaitingRoom,
        micStatus = viewModel.micMuted,
        cameraStatus = viewModel.camMuted,
        micClickAction = viewModel::updateMicState,
        cameraClickAction = viewModel::updateCameraState,
        endClickAction = viewModel::endCall,
        muteAllState = viewModel.muteAllState,
        muteAllAction = {
            coroutineScope.launch {
                // Showing the sheet is launched in the remembered scope, so the lambda returns at
                // once and the animation runs in a coroutine.
                showMuteAllActionSheet(viewModel)
            }
        },
        participantClickAction = {
          val actionAvailable = viewModel.memberActions.value.any { action ->
                action.allowAction.invoke(it.toUiEntity())
                        || action.allowAlternateAction.invoke(it.toUiEntity())
            }
            if (actionAvailable) {
                // The member is stored before the sheet is launched, so UserActionSheet composes
                // with this member. Taps on members with no allowed primary or alternate action do
                // nothing.
                clickedParticipant.value = it
                coroutineScope.launch {
                    showUserActionSheet(viewModel)
                }
            }
        },
        loadingState = viewModel.loadingState,
        showInvite = viewModel.showInvite,
        showRationale = viewModel.showRationale,
        multiplePermissionsState = multipleState,
        showEndCallSheet = viewModel.showEndCallSheet,
        audioOnlyMeeting = false,
        scope = coroutineScope,
        meetingActions = viewModel.meetingActions
    )
    // Each ModalBottomSheetLayout has empty content and serves only as an overlay above the list.
    // Its visibility comes only from the sheet state passed in, here viewModel.showEndCallSheet.
    ModalBottomSheetLayout(
        sheetContent = {
            EndCallBottomSheet(
                assignHostAction = AssignHostAndLeaveAction(viewModel, coroutineScope),
                endCallAction = EndCallAction(viewModel)
            )
        },
        sheetState = viewModel.showEndCallSheet,
        sheetShape = RoundedCornerShape(
            topStart = 12.dp,
            topEnd = 12.dp
        ),
        sheetBackgroundColor = bottomSheetBg,
        content = {
        }
    )
    // Passing actionChange.value as a parameter makes the sheet content recompose when that flag
    // changes, even though the sheet body never reads it.
    ModalBottomSheetLayout(
        sheetContent = {
            UserActionSheet(
                coroutineScope,
                viewModel.userActionSheetState,
                clickedParticipant.value,
               viewModel.memberActions,
                viewModel.actionChange.value
            )
        },
        sheetState = viewModel.userActionSheetState,
        sheetShape = RoundedCornerShape(
            topStart = 12.dp,
            topEnd = 12.dp
        ),
        sheetBackgroundColor = bottomSheetBg,
        content = {
        }
    )
    // The mute-all sheet gets the current mute flags plus four action objects that wrap the view
    // model. The first two arguments and the last are live MutableState holders, so the sheet
    // follows changes without being rebuilt.
    ModalBottomSheetLayout(
        sheetContent = {
            MuteAllBottomSheet(
                viewModel.muteAllState,
                viewModel.unMuteRestrictState,
                UpdateRestrictUnMuteAction(viewModel),
                UnMuteAllAction(viewModel, coroutineScope),
                MuteAllAction(viewModel, coroutineScope),
                viewModel.isAllParticipantsMuted
            )
        },
        sheetState = viewModel.muteAllActionSheetState,
        sheetShape = RoundedCornerShape(
            topStart = 12.dp,
            topEnd = 12.dp
        ),
        sheetBackgroundColor = bottomSheetBg,
        content = {
        }
    )
    // Dismissing the dialog resets the rationale to NONE, which is the value the dialog uses to
    // stay hidden.
    ShowRationaleDialog(
        permissionRationale = viewModel.showRationale.value,
        dismissAction = {
            viewModel.showRationale.value = PermissionsRationale.NONE
        },
    )
}

/**
 * Lists the member actions that apply to one member. An action row appears when either its primary
 * or its alternate check passes for that member. The alternate icon and label are used only while
 * isFirstAction is true, the alternate check passes and the matching alternate resource is not
 * null; otherwise the primary ones are used. For example, an action whose alternate check passes
 * and has alternateName set shows that alternate name while isFirstAction is true, and shows name
 * otherwise.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun UserActionSheet(
    scope: CoroutineScope,
    userActionSheetState: ModalBottomSheetState,
    participantData: RTCPMeetingsMember,
    memberActions: MutableState<List<RTCPMemberAction>>,
    actionChange: Boolean
) {
    Column(
        modifier = Modifier
            .navigationBarsPadding()
            .padding(
                top = 12.dp,
                bottom = 8.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The list is cached until memberActions.value is replaced by a new list; changes made
        // inside the same list instance do not refresh it.
        val actions = remember(memberActions.value) { memberActions.value }
        // A single flag shared by every row in this sheet and kept across recompositions. It is
        // handed to UserActionRunner together with the sheet state.
        val isFirstAction = remember {
            mutableStateOf(true)
        }
        for (action in actions) {
            if (action.allowAction.invoke(participantData.toUiEntity())
                || action.allowAlternateAction.invoke(participantData.toUiEntity())
            ) {
                // A SpotlightAction whose alternate check passes for this member is drawn with
                // lightError for both icon and text; all other rows use the default colours.
                BottomSheetControlOption(
                    painterResource(
                        if (isFirstAction.value && action.allowAlternateAction.invoke(participantData.toUiEntity()) && action.getAlternateIconDrawableResId != null) action.getAlternateIconDrawableResId!!
                        else action.getIconDrawableResId
                    ),
                    if (isFirstAction.value && action.allowAlternateAction.invoke(participantData.toUiEntity()) && action.alternateName != null) action.alternateName!!
                    else action.name,
                    {
                        // The action runs on Dispatchers.IO, off the main thread. The runner
                        // receives the member's UI entity, the shared flag and the sheet state.
                        scope.launch(Dispatchers.IO) {
                            UserActionRunner(
                                action,
                                participantData.toUiEntity(),
                                isFirstAction,
                                userActionSheetState
                            ).run()
                        }
                    },
                    iconColor = if (action is SpotlightAction && action.allowAlternateAction.invoke(participantData.toUiEntity())) lightError else darkOnSurfaceVariant,
                    contentColor = if (action is SpotlightAction && action.allowAlternateAction.invoke(participantData.toUiEntity())) lightError else lightOnPrimary
                )
            }
        }
    }
}

/**
 * One full-width tappable row with an icon, a title and an optional badge. Callers can recolour
 * the icon and title; the badge always uses lightError.
 */
@Composable
fun BottomSheetControlOption(
    optionIcon: Painter,
    optionTitle: String,
    clickAction: () -> Unit,
    notifyText: String = "",
    iconColor: Color = darkOnSurfaceVariant,
    contentColor: Color = lightOnPrimary
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // The click target is the whole row, because clickable comes before the padding in
                // the modifier chain.
                clickAction()
            }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = optionIcon,
            contentDescription = "$optionTitle icon",
            modifier = Modifier
                .size(20.dp)
                .alpha(0.6f),
            tint = iconColor
        )
        Spacer(modifier = Modifier.width(24.dp))
        Text(
            text = optionTitle,
            modifier = Modifier
                .weight(1f),
            color = contentColor,
            style = bodyLarge
        )
        // The default notifyText of "" means no badge. Any non-empty text draws a rounded
        // lightError pill.
        if (notifyText.isNotEmpty()) {
            Spacer(modifier = Modifier.width(16.dp))
            Box(
                modifier = Modifier
                    .background(lightError, RoundedCornerShape(24.dp)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    notifyText,
                    modifier = Modifier.padding(start = 4.dp, end = 4.dp),
                    color = lightOnPrimary,
                    style = labelSmall
                )
            }
        }
    }
}

/**
 * Sheet for muting or unmuting everyone at once. It shows an explanatory line, a checkbox row for
 * letting members unmute themselves, and then up to two option rows chosen from the two mute
 * flags.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MuteAllBottomSheet(
    muteAll: MutableState<Boolean>,
    unMuteRestrict: MutableState<Boolean>,
    unMuteRestrictCheckBoxChange: () -> Unit,
    askToUnMuteAction: () -> Unit,
    muteAllAction: () -> Unit,
    isAllParticipantsMuted:MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .padding(
                    start = 24.dp,
                    top = 16.dp,
                    end = 24.dp,
                    bottom = 12.dp
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(
                    R.string.meeting_proceeding_will_mute_all_the_participants_text,
                    (MemberRole.PARTICIPANT.details?.collectiveName ?: MemberRole.PARTICIPANT.value).toLowerCase(Locale.current)
                ),
                modifier = Modifier.alpha(0.6f),
                color = darkOnSurfaceVariant,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                style = bodyMedium
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Tapping the row and tapping the checkbox both call the same toggle callback,
                    // so either one flips the restriction.
                    unMuteRestrictCheckBoxChange.invoke()
                }
                .padding(
                    start = 16.dp,
                    top = 22.dp,
                    end = 16.dp,
                    bottom = 22.dp
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Checkbox(
                checked = !unMuteRestrict.value,
                onCheckedChange = {
                    unMuteRestrictCheckBoxChange.invoke()
                },
                modifier = Modifier.size(20.dp),
                colors = CheckboxDefaults.colors(
                    checkedColor = cliqBlue,
                    uncheckedColor = unCheckedCheckBox,
                    checkmarkColor = lightOnPrimary
                )
            )
            Spacer(modifier = Modifier.width(16.dp))
            Text(
                text = stringResource(
                    id = R.string.meeting_allow_users_to_unmute_themselves_text,
                    (MemberRole.PARTICIPANT.details?.collectiveName ?: MemberRole.PARTICIPANT.value).toLowerCase(Locale.current)
                ),
                color = lightOnPrimary,
                style = bodyMedium
            )
        }
        // Asking members to unmute is offered only while mute-all is on.
        if (muteAll.value) {
            BottomSheetControlOption(
                optionIcon = rememberVectorPainter(Icons.Filled.RecordVoiceOver),
                optionTitle = stringResource(
                    R.string.meeting_ask_users_to_unmute_text,
                    (MemberRole.PARTICIPANT.details?.collectiveName ?: MemberRole.PARTICIPANT.value).toLowerCase(Locale.current)
                ),
                clickAction = askToUnMuteAction
            )
        }
        // The condition is equivalent to !muteAll || !isAllParticipantsMuted. With muteAll true
        // and everyone muted, only the ask-to-unmute row remains. With muteAll false, mute-all is
        // always shown.
        if ((!isAllParticipantsMuted.value && muteAll.value) || !muteAll.value) {
            BottomSheetControlOption(
                optionIcon = rememberVectorPainter(Icons.Filled.MicOff),
                optionTitle = stringResource(R.string.meeting_mute_all_text),
                clickAction = muteAllAction
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
    }
}

/**
 * Draws the invite row, then a sticky header and member rows for each role group. The groups are
 * shown in a fixed role order, whatever order the incoming map has.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ParticipantLazyList(
    coroutineScope: CoroutineScope,
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    modifier: Modifier,
    searchOpen: MutableState<Boolean>,
    participantsData: MutableState<Map<MemberRole, List<RTCPMeetingsMember>>>,
    muteAllState: MutableState<Boolean>,
    showInvite: MutableState<Boolean>,
    inviteAction: InviteAction?,
    muteAllAction: () -> Unit,
    participantClickAction: (RTCPMeetingsMember) -> Unit
) {
    val lazyColumnListState = rememberLazyListState()
    // Memoize the grouped participants to avoid recalculating on every recomposition
    val groupedParticipants = remember(participantsData.value) {
        // Only these four roles are shown, in this order. For example, a map with NONE,
        // PARTICIPANT and PRIMARY_ADMIN keys becomes PRIMARY_ADMIN, PARTICIPANT, NONE; roles
        // missing from the map are skipped.
        val desiredKeyOrder = listOf(MemberRole.PRIMARY_ADMIN, MemberRole.SECONDARY_ADMIN, MemberRole.PARTICIPANT, MemberRole.NONE)
        val data = participantsData.value
        // LinkedHashMap keeps insertion order, which is what gives the fixed display order. The
        // containsKey check guarantees the lookup below finds a value.
        LinkedHashMap<MemberRole, List<RTCPMeetingsMember>>().apply {
            desiredKeyOrder.forEach { key ->
                if (data.containsKey(key)) put(key, data[key]!!)
            }
        }
    }
    LazyColumn(
        modifier = modifier,
        state = lazyColumnListState
    ) {
        Log.d(
            "RTCP",
            "lazy list state $lazyColumnListState"
        )
        // The invite row appears only when an invite action is present, showInvite is true, the
        // action currently allows itself, and search is closed.
        inviteAction?.let { action ->
            if (showInvite.value && action.allowAction.invoke() && !searchOpen.value) {
                item {
                    ParticipantLazyListInviteItem(this, coroutineScope, action)
                }
            }
        }
        for (entry in groupedParticipants.entries) {
            // Each role group gets its own sticky header, so the group's title stays pinned while
            // its members scroll beneath it.
            stickyHeader {
                ParticipantLazyListHeader(
                    scope = this,
                    currentConfigurations = currentConfigurations,
                    participantData = entry,
                    muteAllState = muteAllState,
                    muteAllAction = muteAllAction,
                    searchOpen = searchOpen
                )
            }
            // The number of rows equals the size of the group's list. Each row receives the whole
            // map entry plus its index within it.
            items(
                count = entry.value.size,
                key = ParticipantLazyListKey(entry)
            ) { index ->
                ParticipantLazyListItem(
                    scope = this,
                    index = index,
                    participantData = entry,
                    currentConfigurations = currentConfigurations,
                    participantClickAction = participantClickAction
                )
            }
        }
    }
}

/**
 * Stateless layout for the participants screen. All state comes in as holders and all events go
 * out through the given lambdas.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalPermissionsApi::class)
@Composable
fun ParticipantsListUI(
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    coroutineScope: CoroutineScope,
    meetingTitle: MutableState<String>,
    participantsCount: MutableState<Int>,
    participantsCountIncludingInvitees: MutableState<Int>,
    participantsData: MutableState<Map<MemberRole, List<RTCPMeetingsMember>>>,
    searchOpen: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    backClickAction: () -> Unit,
    onCloseOrSearchClick: () -> Unit,
    onSearchValueChange: (String) -> Unit,
    onWaitingRoomAction: () -> Unit,
    showWaitingRoom: MutableState<Boolean>,
    micStatus: MutableState<Boolean>,
    cameraStatus: MutableState<Boolean>,
    micClickAction: () -> Unit,
    cameraClickAction: () -> Unit,
    endClickAction: () -> Unit,
    muteAllState: MutableState<Boolean>,
    muteAllAction: () -> Unit,
    participantClickAction: (RTCPMeetingsMember) -> Unit,
    loadingState: MutableState<Boolean>,
    showInvite: MutableState<Boolean>,
    showRationale: MutableState<PermissionsRationale>,
    multiplePermissionsState: MultiplePermissionsState,
    scope: CoroutineScope,
    showEndCallSheet: ModalBottomSheetState,
    audioOnlyMeeting: Boolean,
    meetingActions:MutableState<List<MeetingAction>>
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The content column scrolls vertically and pads for the navigation bar and the keyboard.
        // The lazy list takes the remaining space through weight 2f.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(lightOnBackground)
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ParticipantsOrRequestScreenTopBar(
                meetingTitle,
                participantsCount,
                participantsCountIncludingInvitees,
                showWaitingRoom,
                searchOpen,
                searchQuery,
                loadingState,
                onWaitingRoomAction,
                onSearchValueChange,
                onCloseOrSearchClick,
                backClickAction
            )
            // Only the first InviteAction in meetingActions is used. It is passed on only if its
            // allowAction passes right now; otherwise null is passed and the invite row is hidden.
            val firstInviteAction = meetingActions.value.filterIsInstance<InviteAction>().firstOrNull()
            ParticipantLazyList(
                coroutineScope = coroutineScope,
                currentConfigurations = currentConfigurations,
                modifier = Modifier.weight(2f),
                searchOpen = searchOpen,
                participantsData = participantsData,
                muteAllState = muteAllState,
                showInvite = showInvite,
                inviteAction = firstInviteAction?.takeIf { it.allowAction.invoke() },
                muteAllAction = muteAllAction,
                participantClickAction = participantClickAction
            )
        }
        // A separate full-size box lies on top of the column, so the empty-search image stays
        // centred regardless of scroll position.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .imePadding(),
            contentAlignment = Alignment.TopStart
        ) {
            SearchEmptyState(
                Modifier.align(Alignment.Center),
                searchQuery.value.isNotEmpty() && participantsData.value.isEmpty() && !loadingState.value
            )
        }
    }
}

/**
 * Tappable invite row that shows the action's icon and name. It requires LocalContext to be an
 * Activity, because the cast below throws ClassCastException otherwise.
 */
@Composable
fun InviteCard(coroutineScope: CoroutineScope, inviteAction:InviteAction) {
    val composeActivity = rememberUpdatedState(LocalContext.current as Activity)
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .height(72.dp)
                .fillMaxWidth()
                .clickable {
                    // The invite action runs on Dispatchers.IO and receives the state holder for
                    // the activity, not the activity itself.
                    coroutineScope.launch(Dispatchers.IO) { inviteCardAction(inviteAction, composeActivity) }
                }
                .background(firstSubStageUserBg)
                .padding(
                    start = 16.dp,
                    end = 4.dp
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(inviteAction.getIconDrawableResId),
                modifier = Modifier.size(24.dp),
                tint = darkOnSurfaceVariant,
                contentDescription = "Link icon"
            )
            Spacer(modifier = Modifier.width(24.dp))
            Text(text = inviteAction.name, color = lightOnPrimary, style = titleMedium)
        }
        Spacer(modifier = Modifier.height(8.dp))
    }
}

/**
 * Sheet offered at end of call with two choices: assign the host role and leave, or end the
 * meeting. The second is drawn in the error colour.
 */
@Composable
fun EndCallBottomSheet(
    assignHostAction: () -> Unit,
    endCallAction: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                top = 12.dp,
                bottom = 8.dp
            )
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BottomSheetControlOption(
            optionIcon = rememberVectorPainter(Icons.Filled.AssignmentInd),
            optionTitle = stringResource(
                R.string.meeting_assign_host_and_leave_meeting_text,
                (MemberRole.PRIMARY_ADMIN.details?.name?.lowercase()
                    ?: MemberRole.PRIMARY_ADMIN.value.lowercase()).toLowerCase(Locale.current)
            ),
            clickAction = assignHostAction
        )
        BottomSheetControlOption(
            optionIcon = rememberVectorPainter(Icons.Filled.CallEnd),
            optionTitle = stringResource(R.string.meeting_end_meeting),
            clickAction = endCallAction,
            iconColor = lightError,
            contentColor = lightError
        )
    }
}

/**
 * Row for one member with an avatar, a display name and a mic or speaking indicator. The caller's
 * modifier is applied after the built-in padding through then.
 */
@Composable
fun ParticipantCard(
    user: Pair<String?, String?>,
    modifier: Modifier = Modifier,
    participantData: RTCPMeetingsMember,
    ringUserOrCancelAction: (Boolean, String) -> Unit,
    clickAction: (RTCPMeetingsMember) -> Unit,
) {
    val focusManager = LocalFocusManager.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(68.dp)
            .clickable {
                // Focus is cleared before the click is forwarded, so an active search field loses
                // focus when a member is tapped.
                focusManager.clearFocus()
                clickAction.invoke(participantData)
            }
            .background(firstSubStageUserBg)
            .padding(
                start = 16.dp,
                top = 14.dp,
                end = 16.dp,
                bottom = 14.dp
            )
            .then(modifier),
        verticalAlignment = Alignment.CenterVertically
    ) {
        MeetingUserDp(
            participantData.toUiEntity(),
            Modifier
                .size(40.dp)
                .clip(CircleShape),
            Alignment.Center,
            ContentScale.Crop
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = if (user.first == participantData.rtcpUserId) stringResource(R.string.meeting_user_you)
            else if (participantData.isGuest) participantData.name + " (" + stringResource(R.string.meeting_user_guest) + ")"
            else participantData.name!!,
            modifier = Modifier.weight(2f),
            color = lightOnPrimary,
            fontSize = 16.sp,
            overflow = TextOverflow.Ellipsis
        )
        // Members with role NONE never show an indicator. For everyone else, the mic-off icon wins
        // when audio is disabled or the type is SILENT; the speaking animation appears only when
        // neither applies and speaking is true.
        if (participantData.role != MemberRole.NONE &&
            (!participantData.audioEnabled || participantData.memberType == MemberType.SILENT)
        ) {
            Spacer(modifier = Modifier.width(8.dp))
            Icon(
                imageVector = Icons.Rounded.MicOff,
                contentDescription = "Mic off Icon",
                modifier = Modifier
                    .size(24.dp)
                    .alpha(.4f),
                tint = darkOnSurfaceVariant
            )
        }
        else if (participantData.role != MemberRole.NONE && participantData.speaking) {
            Spacer(modifier = Modifier.width(8.dp))
            SpeakingAnimation(24.dp)
        }
    }
}

/**
 * Sticky header for one role group. It shows the title, with a count for large groups, and for the
 * participant group a mute button when allowed.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ParticipantListHeaders(
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    role: MemberRole,
    headerTitle: String,
    isMuteAll: Boolean,
    isRingingAll: Boolean,
    muteAllAction: () -> Unit,
    ringAllAction: () -> Unit,
    cancelRingAllAction: () -> Unit,
    searchOpen:Boolean,
    count:Int
) {
    Row(
        modifier = Modifier
            .height(44.dp)
            .fillMaxWidth()
            .background(firstSubStageUserBg)
            .padding(start = 16.dp, top = 8.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The count is added only above five. For example, a count of 6 gives "Title (6)" and a
        // count of 5 gives just "Title".
        val headerTitle = if (count > 5) "$headerTitle ($count)" else headerTitle
        Text(
            text = headerTitle,
            modifier = Modifier.weight(1f),
            color = Color(0x66FFFFFF),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
        // The button needs non-null configurations that allow mute and unmute for everyone, a
        // closed search, and the PARTICIPANT role. It reads "mute options" when mute-all is on and
        // "mute all" when it is off.
        currentConfigurations()?.takeIf { it.isMuteUnMuteAllActionAllowed()
                && !searchOpen && role == MemberRole.PARTICIPANT
        }?.let {
            GhostButton(
                modifier = Modifier.height(36.dp),
                contentColor = lightError,
                buttonText = if (isMuteAll) stringResource(R.string.meeting_mute_options_text) else stringResource(
                    R.string.meeting_mute_all_text
                ),
                onClickAction = muteAllAction
            )
        }
    }
}

/**
 * Draws nothing when showEmptyState is false. Otherwise it shows the empty-search image and a
 * fixed English message in a column laid out by the given modifier.
 */
@Composable
fun SearchEmptyState(modifier: Modifier, showEmptyState: Boolean) {
    if (showEmptyState) {
        Column(
            modifier,
            Arrangement.Center,
            Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_search_empty_state),
                contentDescription = "search_empty_state",
                modifier = Modifier.size(125.dp, 160.dp)
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text("No results found :(", color = listsText, style = bodyLarge)
        }
    }
}
