/*
 * Holds the Compose state for a meeting's participants screen and drives it through meeting use
 * cases and the meetings client. Construction builds every use case from the shared meeting
 * service's repository, so that service must exist before the view model is created. Callers run
 * init with a title and count; it loads meeting and member actions, then starts coroutines on the
 * IO dispatcher that are handed this view model. User actions such as mic, camera, mute-all and
 * unmute restriction go to the client or use cases in viewModelScope, and backClickAction closes
 * the search or a visible bottom sheet in a fixed order.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.AppEnvironmentManager
import androidx.compose.ui.unit.Density
import android.util.Log
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.rtcp_ui.groupcall.actions.meeting.InviteAction
import com.zoho.rtcp_ui.groupcall.actions.meeting.MeetingAction
import com.zoho.rtcp_ui.groupcall.actions.user.RTCPMemberAction
import com.zoho.rtcp_ui.groupcall.usecases.EndMeetingUseCase
import com.zoho.rtcp_ui.groupcall.usecases.GetMeetingActionsUseCase
import com.zoho.rtcp_ui.groupcall.usecases.GetMemberActionsUseCase
import com.zoho.rtcp_ui.groupcall.usecases.GetNavControllerUseCase
import com.zoho.rtcp_ui.groupcall.usecases.ObserveCurrentMemberRoleUseCase
import com.zoho.rtcp_ui.groupcall.usecases.ObserveMeetingEndStatusUseCase
import com.zoho.rtcp_ui.groupcall.usecases.UpdateUnMuteRestrictedStateUseCase
import com.zoho.rtcp_ui.groupcall.usecases.UpdateVideoPauseStatusUseCase
import com.zoho.rtcp_ui.ui.PermissionsRationale
import com.zoho.rtcp_ui.ui.services.MeetingService
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ParticipantsListUIViewModel : ViewModel() {

    val participantsCount = mutableStateOf(0)
    val participantsCountIncludingInvitees = mutableStateOf(0)
    val meetingTitle = mutableStateOf("")
    val participantsData =
        mutableStateOf<Map<MemberRole, List<RTCPMeetingsMember>>>(mapOf())
    val participantsDataMaster =
        mutableStateOf<Map<MemberRole, List<RTCPMeetingsMember>>>(mapOf())
    val searchOpen = mutableStateOf(false)
    val searchQuery = mutableStateOf("")
    val micMuted = mutableStateOf(false)
    val camMuted = mutableStateOf(false)

    /**
     * Starts true; searchContact sets it to true again only when the search query is non-empty,
     * and no method in this class sets it to false.
     */
    val loadingState = mutableStateOf(true)
    val muteAllState = mutableStateOf(false)
    val unMuteRestrictState = mutableStateOf(false)
    val showInvite = mutableStateOf(false)
    val showWaitingRoom = mutableStateOf(false)
    val unMuteRestrictedParticipants = mutableStateOf<List<String>>(emptyList())
    val meetingActions = mutableStateOf<List<MeetingAction>>(emptyList())
    val memberActions = mutableStateOf<List<RTCPMemberAction>>(emptyList())
    val actionChange = mutableStateOf(false)

    val isAllParticipantsMuted = mutableStateOf(false)

    val showRationale = mutableStateOf(PermissionsRationale.NONE)

    /**
     * Each sheet state starts hidden and takes its Density from the application context, so
     * AppEnvironmentManager must already hold a context when the view model is built.
     */
    @OptIn(ExperimentalMaterialApi::class)
    val showEndCallSheet = ModalBottomSheetState(ModalBottomSheetValue.Hidden, Density(AppEnvironmentManager.getApplicationContext()))

    @OptIn(ExperimentalMaterialApi::class)
    val muteAllActionSheetState = ModalBottomSheetState(ModalBottomSheetValue.Hidden, Density(AppEnvironmentManager.getApplicationContext()))

    @OptIn(ExperimentalMaterialApi::class)
    val userActionSheetState = ModalBottomSheetState(ModalBottomSheetValue.Hidden, Density(AppEnvironmentManager.getApplicationContext()))

    private val updateVideoPauseStatusUseCase: UpdateVideoPauseStatusUseCase
    private val getMeetingActionsUseCase: GetMeetingActionsUseCase
    private val getMemberActionsUseCase: GetMemberActionsUseCase
    private val observeMeetingEndMeetingUseCase: ObserveMeetingEndStatusUseCase
    private val observeCurrentMemberRoleUseCase: ObserveCurrentMemberRoleUseCase
    internal val updateUnMuteRestrictedStatusUseCase: UpdateUnMuteRestrictedStateUseCase
    private val endMeetingUseCase: EndMeetingUseCase
    internal val getNavControllerUseCase: GetNavControllerUseCase


    /**
     * Every use case wraps the same repository from MeetingService.sharedInstance; the !! throws
     * NullPointerException if the service or its repository is null, so construction fails rather
     * than leaving a use case unset.
     */
    init {
        updateVideoPauseStatusUseCase =
            UpdateVideoPauseStatusUseCase(MeetingService.sharedInstance?.meetingRepository!!)
        getMeetingActionsUseCase =
            GetMeetingActionsUseCase(MeetingService.sharedInstance?.meetingRepository!!)
        getMemberActionsUseCase =
            GetMemberActionsUseCase(MeetingService.sharedInstance?.meetingRepository!!)
        observeMeetingEndMeetingUseCase =
            ObserveMeetingEndStatusUseCase(MeetingService.sharedInstance?.meetingRepository!!)
        observeCurrentMemberRoleUseCase =
            ObserveCurrentMemberRoleUseCase(MeetingService.sharedInstance?.meetingRepository!!)
        updateUnMuteRestrictedStatusUseCase =
            UpdateUnMuteRestrictedStateUseCase(MeetingService.sharedInstance?.meetingRepository!!)
        endMeetingUseCase = EndMeetingUseCase(MeetingService.sharedInstance?.meetingRepository!!)
        getNavControllerUseCase =
            GetNavControllerUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    }

    /**
     * The callback and the returned result both set showInvite by the same rule, so whichever runs
     * last decides it. meetingActions is set only from a successful result, with null data treated
     * as an empty list. For example, a list whose first InviteAction's allowAction returns false
     * gives showInvite false.
     */
    private fun initMeetingActions() {
        // Invite is shown only when the first invite action is allowed
        val result = getMeetingActionsUseCase.invoke {
            Log.d("RTCP", "getMeetingActionsUseCase: $it")
            showInvite.value = it.filterIsInstance<InviteAction>()
                .takeIf { it.isNotEmpty() }?.first()?.allowAction?.invoke() == true
        }
        if (result.isSuccess) {
            val value = result.data ?: emptyList()
            meetingActions.value = value
            showInvite.value =
                value.filterIsInstance<InviteAction>().takeIf { it.isNotEmpty() }?.first()
                    ?.allowAction?.invoke() == true
        }
    }

    /**
     * None of the coroutines launched here are stored or cancelled except searchContact's own job,
     * so calling init a second time starts a second set of observers.
     */
    fun init(title: String, participantCount: Int) {
        meetingTitle.value = title
        participantsCount.value = participantCount
        initMeetingActions()
        // A failed result leaves memberActions unchanged, and null data on success becomes an
        // empty list.
        getMemberActionsUseCase.invoke().also { result ->
            if (result.isSuccess) {
                val value = result.data ?: emptyList()
                memberActions.value = value
            }
        }
        observeMeetingEndMeetingUseCase.invoke()

        // searchContact runs first inside this coroutine but starts its own job in viewModelScope,
        // so that job is not a child of this one. Each observer below runs concurrently as a child
        // coroutine; observeWaitingRoomEnabled also receives the parent scope.
        viewModelScope.launch(Dispatchers.IO) {
            searchContact()
            launch(Dispatchers.IO) {
                observeMeetingTitle()
            }
            launch(Dispatchers.IO) {
                observeParticipantsCount()
            }
            launch(Dispatchers.IO) {
                observeParticipantsCountIncludingInvitees()
            }
            launch(Dispatchers.IO) {
                observeUnMuteRestrictedParticipants()
            }
            launch(Dispatchers.IO) {
                observeAudioStatus(this@ParticipantsListUIViewModel)
            }
            launch(Dispatchers.IO) {
                observeVideoStatus(this@ParticipantsListUIViewModel)
            }
            launch(Dispatchers.IO) {
                ObserveAllAudioDisabledStatus(this@ParticipantsListUIViewModel)
            }
            launch(Dispatchers.IO) {
                ObserveAllMeetingMembersAudioDisabled(this@ParticipantsListUIViewModel)
            }
            launch(Dispatchers.IO) {
                ObserveEnableAudioRestrictedStatus(this@ParticipantsListUIViewModel)
            }
            launch(Dispatchers.IO) {
                observeWaitingRoomEnabled(this@ParticipantsListUIViewModel, this)
            }
        }
        // Runs on the calling thread right after the launch, so it does not wait for any of the
        // coroutines above to start.
        observeCurrentMemberRoleUseCase.invoke()
    }


    /**
     * Returns null when the client's result carries no data.
     */
    fun getRTCPMeetingsConfigurations(): RTCPMeetingsConfigurations? {
        return RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data
    }

    /**
     * Holds the current search job so that a new search can cancel the previous one.
     */
    private var participantsDataCollectJob: Job? = null

    /**
     * The synchronized block keeps cancelling the old job and storing the new one as a single
     * step, so concurrent callers cannot interleave between them. With an empty query,
     * loadingState is left as it is.
     */
    fun searchContact() {
        synchronized(this) {
            participantsDataCollectJob?.cancel()

            participantsDataCollectJob = viewModelScope.launch(Dispatchers.IO) {
                if (searchQuery.value.isNotEmpty()) {
                    loadingState.value = true
                }
                SearchContactAction(this@ParticipantsListUIViewModel)
            }

        }
    }

    /**
     * Sends the inverse of the current micMuted value: if micMuted is false, the client gets true.
     * micMuted itself is not written here.
     */
    fun updateMicState() {
        viewModelScope.launch(Dispatchers.IO) {
            RTCPMeetingsClient.instance().updateAudioStatus(!micMuted.value)
        }
    }

    /**
     * Sends the inverse of camMuted in the same way, without writing camMuted.
     */
    fun updateCameraState() {
        viewModelScope.launch(Dispatchers.IO) {
            RTCPMeetingsClient.instance().updateVideoStatus(!camMuted.value)
        }
    }

    /**
     * Passes the flag straight through to MuteAllOrAskUnMuteAllAction on the IO dispatcher.
     */
    fun muteAllOrAskUnMuteAll(isMuteAll: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            MuteAllOrAskUnMuteAllAction(isMuteAll, this@ParticipantsListUIViewModel)

        }
    }

    /**
     * Toggles from the current local value. With unMuteRestrictState false, it becomes true,
     * restrictEnableAudio is called, and then the use case receives true; the other branch mirrors
     * this. The local state flips before the client call, so the UI shows the new value while the
     * call is still running.
     */
    fun updateRestrictUnMute() {
        viewModelScope.launch(Dispatchers.IO) {
            if (!unMuteRestrictState.value) {
                unMuteRestrictState.value = true
                RTCPMeetingsClient.instance().restrictEnableAudio()
                updateUnMuteRestrictedStatusUseCase.invoke(true)
            } else {
                unMuteRestrictState.value = false
                RTCPMeetingsClient.instance().unRestrictEnableAudio()
                updateUnMuteRestrictedStatusUseCase.invoke(false)
            }
        }
    }

    fun endCall() {
        endMeetingUseCase.invoke()
    }

    /**
     * Handles back in priority order: open search, then the end-call sheet, the mute-all sheet and
     * the user-action sheet. It returns true when it consumed the press and false so the caller
     * can handle it. Closing search clears the query and reruns searchContact with it empty.
     * Hiding a sheet is a suspend call, so it is launched in the given scope, and true is returned
     * before the sheet finishes hiding.
     */
    fun backClickAction(scope: CoroutineScope) : Boolean {
        if (searchOpen.value) {
            searchOpen.value = false
            searchQuery.value = ""
            searchContact()
            return true
        } else if (showEndCallSheet.isVisible) {
            scope.launch {
                showEndCallSheet.hide()
            }
            return true
        } else if (muteAllActionSheetState.isVisible) {
            scope.launch {
                muteAllActionSheetState.hide()
            }
            return true
        } else if (userActionSheetState.isVisible) {
            scope.launch {
                userActionSheetState.hide()
            }
            return true
        } else {
            return false
        }

    }

    /**
     * Passes the requested pause flag together with the current camMuted value.
     */
    fun updateVideoPauseStatus(isPause: Boolean) {
        updateVideoPauseStatusUseCase.invoke(isPause, camMuted.value)
    }
}
