/*
 * Backs a screen where the user picks a member to take over as host and then leaves the meeting,
 * exposing Compose state that the UI reads and writes. init collects the eligible member list and
 * the camera status from the meetings client into that state, and starts the meeting-end and role
 * observers. Typing sets searchQuery and rebuilds searchedUsers by filtering assignHostList. The
 * search button and back action close the search UI step by step before back navigates up.
 * assignAndLeave hands selectedHost to the end-meeting use case.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.rtcp_ui.RTCPUi
import com.zoho.rtcp_ui.groupcall.usecases.EndMeetingUseCase
import com.zoho.rtcp_ui.groupcall.usecases.GetNavControllerUseCase
import com.zoho.rtcp_ui.groupcall.usecases.GetThemeColorUseCase
import com.zoho.rtcp_ui.groupcall.usecases.ObserveCurrentMemberRoleUseCase
import com.zoho.rtcp_ui.groupcall.usecases.ObserveMeetingEndStatusUseCase
import com.zoho.rtcp_ui.groupcall.usecases.UpdateVideoPauseStatusUseCase
import com.zoho.rtcp_ui.ui.PermissionsRationale
import com.zoho.rtcp_ui.ui.services.MeetingService
import com.zoho.rtcp_ui.ui.theme.cliqBlue
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

internal class AssignHostAndLeaveViewModel : ViewModel() {

    private val _assignHostList: List<RTCPMeetingsMember> = emptyList()
    /**
     * assignHostList and searchedUsers both start empty; searchedUsers is only rebuilt when the
     * search text changes, so it stays empty until the first query.
     */
    val assignHostList = mutableStateOf(_assignHostList)
    val selectedHost = mutableStateOf("")
    val searchQuery = mutableStateOf("")
    val searchOpen = mutableStateOf(false)
    val searchedUsers = mutableStateOf(_assignHostList)
    val showRationale = mutableStateOf(PermissionsRationale.NONE)
    val camMuted = mutableStateOf(false)
    val showLeaveConfirmationDialog = mutableStateOf(false)

    /**
     * Each use case below reads MeetingService.sharedInstance and its meetingRepository with !!,
     * so both must exist when this view model is constructed or construction throws.
     */
    private val updateVideoPauseStatusUseCase = UpdateVideoPauseStatusUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private val getThemeColorUseCase = GetThemeColorUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private val observeMeetingEndMeetingUseCase = ObserveMeetingEndStatusUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private val observeCurrentMemberRoleUseCase = ObserveCurrentMemberRoleUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private val endMeetingUseCase = EndMeetingUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    internal val getNavControllerUseCase = GetNavControllerUseCase(MeetingService.sharedInstance?.meetingRepository!!)


    fun init() {
        observeMeetingEndMeetingUseCase.invoke()
        viewModelScope.launch(Dispatchers.IO) {
            launch(Dispatchers.IO) {
                RTCPMeetingsClient.instance().getAssignPrimaryAdminMembersList().apply {
                    if (isSuccess) {
                        // collectLatest keeps this coroutine suspended while the flow keeps
                        // emitting; a null emission replaces the list with an empty one instead of
                        // keeping the previous list.
                        data?.collectLatest { assignHostList.value = it ?: emptyList() }
                    }
                }
            }
            launch(Dispatchers.IO) {
                RTCPMeetingsClient.instance().getVideoStatus().apply {
                    if (isSuccess)
                        // camMuted is the inverse of the reported video status: a false status
                        // sets it true, while true or null leaves it false.
                        data?.collectLatest { camMuted.value = it == false }
                }
            }
        }
        observeCurrentMemberRoleUseCase.invoke()
    }

    fun getRTCPMeetingsConfigurations(): RTCPMeetingsConfigurations? {
        return RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data
    }

    fun assignAndLeave() {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            // An empty selectedHost means no member has been chosen, so nothing is sent.
            if (selectedHost.value.isNotEmpty())
                endMeetingUseCase.invoke(selectedHost.value)
        }
    }

    private fun searchContactUser() {
        val fList = mutableListOf<RTCPMeetingsMember>()
        val searchMsg = searchQuery.value.lowercase()
        for (participant in assignHostList.value) {
            // Every member needs a non-null name here, or the filter throws.
            val name = participant.name!!
            // The query is matched literally, not as a pattern
            if (Regex.escape(searchMsg).toRegex().containsMatchIn(name.lowercase())) {
                fList.add(participant)
            }
        }
        // A new ArrayList gives the state a fresh list instance on every search.
        searchedUsers.value = ArrayList(fList)
    }

    fun onSearchValueChange(searchString: String) {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            searchQuery.value = searchString
            searchContactUser()
        }
    }

    /**
     * With search closed, a press opens it. With search open and text present, a press clears the
     * query. A press with an empty query closes search. For example, with "ab" typed, the first
     * press clears it and the second closes search. Clearing here does not rerun the filter.
     */
    fun onCloseOrSearchClickAction() {
        if (!searchOpen.value) {
            searchOpen.value = true
        } else {
            when {
                searchQuery.value.isNotEmpty() -> {
                    searchQuery.value = ""
                }

                searchQuery.value.isEmpty() -> {
                    searchOpen.value = false
                }
            }
        }
    }

    fun askConfirmationBeforeLeave(): Boolean {
        return RTCPUi.instance().askConfirmationBeforeLeave.invoke()
    }

    fun backClickAction() {
        // Back first closes an open search and clears its query. Only when search is already
        // closed does it navigate up.
        if (searchOpen.value) {
            searchOpen.value = false
            searchQuery.value = ""
        } else {
            getNavControllerUseCase.invoke()?.navigateUp()
        }
    }

    fun updateVideoPauseStatus(status: Boolean) {
        // The current camMuted value is passed along with the requested pause status.
        updateVideoPauseStatusUseCase.invoke(status, camMuted.value)
    }

    fun getThemeColor(): Color {
        // A null theme color from the use case falls back to cliqBlue; otherwise the integer is
        // wrapped in a Color.
        return getThemeColorUseCase.invoke()?.let { Color(it) } ?: cliqBlue
    }
}
