/*
 * Backs an invitee's waiting-room screen. init marks the meeting active, starts the end-of-meeting
 * and role observers, and subscribes to the client's waiting-room status, title and primary admin
 * name flows, copying each value into Compose state. When the status becomes ALLOWED, it joins the
 * meeting, sets the view type to CONNECTED and navigates to the connected screens. A join failure
 * whose message is "timeout" finishes the activity and ends the meeting. Every use case is built
 * from the shared MeetingService repository when the view model is constructed.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.rtcp_ui.RTCPUi
import com.zoho.rtcp_ui.groupcall.usecases.EndMeetingUseCase
import com.zoho.rtcp_ui.groupcall.usecases.GetNavControllerUseCase
import com.zoho.rtcp_ui.groupcall.usecases.ObserveCurrentMemberRoleUseCase
import com.zoho.rtcp_ui.groupcall.usecases.ObserveMeetingEndStatusUseCase
import com.zoho.rtcp_ui.groupcall.usecases.UpdateViewTypeUseCase
import com.zoho.rtcp_ui.ui.GroupCallActivity
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens
import com.zoho.rtcp_ui.ui.services.MeetingService
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.WaitingRoomStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

internal class InviteesWaitingRoomViewModel : ViewModel() {
    val meetingTitle = mutableStateOf("")
    val primaryAdminName = mutableStateOf("")
    val meetingStartTime = mutableStateOf(0L)
    /**
     * isApprovalPending and isRejected stay null until the first status arrives. PENDING and
     * REJECTED each set one of them true and the other false.
     */
    val isApprovalPending = mutableStateOf<Boolean?>(null)
    val isRejected = mutableStateOf<Boolean?>(null)
    /**
     * The private setter only stops the state object from being replaced; its value can still be
     * changed from outside.
     */
    var showLeaveConfirmationDialog = mutableStateOf(false)
        private set

    /**
     * The !! throws NullPointerException during construction if MeetingService.sharedInstance or
     * its repository is null, so the service must exist first.
     */
    private val updateViewType = UpdateViewTypeUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private val observeMeetingEndMeetingUseCase = ObserveMeetingEndStatusUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private val observeCurrentMemberRoleUseCase =
        ObserveCurrentMemberRoleUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private val endMeetingUseCase = EndMeetingUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    internal val getNavControllerUseCase = GetNavControllerUseCase(MeetingService.sharedInstance?.meetingRepository!!)

    /**
     * Each call launches new collectors in viewModelScope, and these run until the view model is
     * cleared.
     */
    fun init() {
        MeetingService.sharedInstance?.updateIsMeetingActive(true)
        observeMeetingEndMeetingUseCase.invoke()
        viewModelScope.launch(Dispatchers.IO) {
            RTCPMeetingsClient.instance().getWaitingRoomRequestStatus().also {
                if (it.isSuccess) {
                    // collectLatest cancels the handling of the previous status when a newer one
                    // arrives.
                    it.data?.collectLatest { status ->
                        Log.d("RTCP" , "getWaitingRoomStatus: $status")
                        when (status) {
                            WaitingRoomStatus.PENDING -> {
                                isApprovalPending.value = true
                                isRejected.value = false
                            }

                            WaitingRoomStatus.REJECTED -> {
                                isRejected.value = true
                                isApprovalPending.value = false
                            }

                            WaitingRoomStatus.ALLOWED -> {
                                // launch resolves to the outer coroutine's scope, not to
                                // collectLatest's block, so a later status does not cancel a join
                                // that is in progress.
                                launch(Dispatchers.IO) {
                                    val result = RTCPMeetingsClient.instance().joinMeeting()
                                    if (result.isSuccess) {
                                        updateViewType("CONNECTED")
                                        // Navigation is switched to the main dispatcher because
                                        // the join runs on IO.
                                        withContext(Dispatchers.Main) {
                                            getNavControllerUseCase()?.navigate(GroupCallScreens.ConnectedScreens.route)
                                        }
                                    }
                                    if (!result.isSuccess) {
                                        val error = result.error as RTCPMeetingsClientResult.Error
                                        // Only a "timeout" failure closes the screen; any other
                                        // join error leaves the invitee waiting with no state
                                        // change.
                                        if (error.getMessage() == "timeout") {
                                            GroupCallActivity.activity?.finish()
                                            endMeetingUseCase()
                                        }
                                    }
                                }
                            }

                            else -> {

                            }
                        }
                    }
                }
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            val meetingTitleResult = RTCPMeetingsClient.instance().getMeetingTitle()
            if (meetingTitleResult.isSuccess) {
                meetingTitleResult.data.also {
                    it?.collectLatest { title ->
                        title?.let {
                            meetingTitle.value = it
                        }
                    }
                }
            }
        }
        // The start time is read once, on the calling thread, instead of being collected, so later
        // changes to it are not reflected.
        RTCPMeetingsClient.instance().getMeetingStartTime().also {
            if (it.isSuccess) {
                it.data?.let {
                    meetingStartTime.value = it
                }
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            val primaryAdminNameResult =
                RTCPMeetingsClient.instance().getPrimaryAdminNameObservable()
            if (primaryAdminNameResult.isSuccess) {
                primaryAdminNameResult.data.also { it ->
                    it?.collectLatest { primaryAdminName ->
                        primaryAdminName?.let {
                            // The qualified this is needed because the lambda parameter shadows
                            // the property of the same name.
                            this@InviteesWaitingRoomViewModel.primaryAdminName.value = it
                        }
                    }
                }
            }
        }
        observeCurrentMemberRoleUseCase.invoke()
    }


    /**
     * Returns null when the client result carries no data.
     */
    fun getRTCPMeetingsConfigurations(): RTCPMeetingsConfigurations? {
        return RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data
    }

    /**
     * The screen uses this to decide whether to show the leave confirmation before calling
     * leaveMeeting.
     */
    fun askConfirmationBeforeLeave(): Boolean {
        return RTCPUi.instance().askConfirmationBeforeLeave()
    }

    /**
     * Ends the meeting through the same use case that the join-timeout path calls.
     */
    fun leaveMeeting() {
        endMeetingUseCase()
    }

}
