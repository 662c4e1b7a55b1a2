/*
 * Holds Compose state for a host's waiting-room screen: the pending join-request count, the
 * request list and whether the camera is muted. init launches three IO coroutines in
 * viewModelScope, each collecting a flow from the meetings client and writing every emission into
 * a MutableState field. It also invokes two use cases that observe meeting end and member role.
 * Approve and reject actions are launched on IO without reading their results. Every use case is
 * built from MeetingService.sharedInstance's repository during construction.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.rtcp_ui.groupcall.usecases.GetNavControllerUseCase
import com.zoho.rtcp_ui.groupcall.usecases.GetThemeColorUseCase
import com.zoho.rtcp_ui.groupcall.usecases.ObserveCurrentMemberRoleUseCase
import com.zoho.rtcp_ui.groupcall.usecases.ObserveMeetingEndStatusUseCase
import com.zoho.rtcp_ui.groupcall.usecases.UpdateVideoPauseStatusUseCase
import com.zoho.rtcp_ui.ui.services.MeetingService
import com.zoho.rtcp_ui.ui.theme.cliqBlue
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingRequest
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class HostWaitingRoomViewModel : ViewModel() {

    val joinRequestCount: MutableState<Int> = mutableStateOf<Int>(0)
    val joinRequests: MutableState<List<RTCPMeetingRequest>> = mutableStateOf<List<RTCPMeetingRequest>>(emptyList())
    /**
     * The !! makes construction throw NullPointerException if sharedInstance is null at that
     * moment.
     */
    private val getThemeColorUseCase = GetThemeColorUseCase(MeetingService.sharedInstance!!.meetingRepository)
    private val observeMeetingEndMeetingUseCase = ObserveMeetingEndStatusUseCase(
        MeetingService.sharedInstance?.meetingRepository!!
    )
    val camMuted: MutableState<Boolean> = mutableStateOf(false)
    private val observeCurrentMemberRoleUseCase = ObserveCurrentMemberRoleUseCase(
        MeetingService.sharedInstance?.meetingRepository!!
    )
    private var updateVideoPauseStatusUseCase = UpdateVideoPauseStatusUseCase(
        MeetingService.sharedInstance?.meetingRepository!!
    )
    internal val getNavControllerUseCase = GetNavControllerUseCase(
        MeetingService.sharedInstance?.meetingRepository!!
    )

    /**
     * Each call starts a fresh set of collectors, so calling it twice duplicates every
     * subscription.
     */
    fun init() {
        observeMeetingEndMeetingUseCase.invoke()
        viewModelScope.launch(Dispatchers.IO) {
            RTCPMeetingsClient.instance().getAllJoinRequestCount().apply {
                // On failure nothing is collected, and the count stays at its initial 0.
                if (isSuccess) {
                    this.data?.collectLatest {
                        // Null emissions are skipped, so the last non-null count remains shown.
                        it?.let { count ->
                            joinRequestCount.value = count
                        }
                    }
                }
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            RTCPMeetingsClient.instance().getAllJoinRequest().apply {
                if (isSuccess) {
                    this.data?.collectLatest {
                        // Null entries are dropped, so [a, null, b] becomes [a, b]; a null list
                        // clears the state to empty.
                        joinRequests.value = it?.filterNotNull() ?: emptyList()
                    }
                }
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            RTCPMeetingsClient.instance().getVideoStatus().apply {
                if (isSuccess) {
                    this.data?.collectLatest {
                        // Camera counts as muted only when the status is explicitly false
                        camMuted.value = it == false
                    }
                }
            }
        }

        observeCurrentMemberRoleUseCase.invoke()
    }

    fun getRTCPMeetingsConfigurations(): RTCPMeetingsConfigurations? {
        // Returns null whenever the client's result carries no data.
        return RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data
    }

    fun getThemeColor(): Color {
        // Falls back to cliqBlue when the use case yields null; otherwise the value is converted
        // with Color.
        return getThemeColorUseCase.invoke()?.let { Color(it) } ?: cliqBlue
    }

    /**
     * The result is ignored. The list changes on screen only through the join-request collector
     * started in init.
     */
    fun approve(userId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            RTCPMeetingsClient.instance().approveJoinRequest(userId)
        }
    }

    fun reject(userId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            RTCPMeetingsClient.instance().rejectJoinRequest(userId)
        }
    }

    fun approveAll() {
        viewModelScope.launch(Dispatchers.IO) {
            RTCPMeetingsClient.instance().approveAllJoinRequest()
        }
    }

    fun updateVideoPauseStatus(isPause: Boolean) {
        // camMuted holds the last video-status emission, or false if none has arrived yet.
        updateVideoPauseStatusUseCase.invoke(isPause, camMuted.value)
    }
}
