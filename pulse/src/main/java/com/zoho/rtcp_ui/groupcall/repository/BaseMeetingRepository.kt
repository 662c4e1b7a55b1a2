/*
 * Declares the operations the group-call layer uses to read and change meeting state, register for
 * phone-state events, end the meeting, load member images and build action lists. State that
 * changes over time, such as the expiring alert and the camera facing, is returned as a Flow
 * inside the result, while view type, dark mode and theme color come back as plain values.
 */
package com.zoho.rtcp_ui.groupcall.repository

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.navigation.NavController
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult
import com.zoho.rtcp_ui.groupcall.actions.meeting.MeetingAction
import com.zoho.rtcp_ui.groupcall.actions.user.RTCPMemberAction
import kotlinx.coroutines.flow.Flow

/**
 * Contract between the group-call use cases and the meeting state and platform services. Most
 * calls wrap their outcome in RTCPMeetingsUiResult.
 */
internal interface BaseMeetingRepository {
    /**
     * Paired with getNavController, whose nullable return means callers must handle the case where
     * no controller is available.
     */
    fun updateNavController(navController: NavController)
    fun registerPhoneStateReceiver(): RTCPMeetingsUiResult<Unit>
    fun unregisterPhoneStateReceiver(): RTCPMeetingsUiResult<Unit>
    fun getMemberActions(): RTCPMeetingsUiResult<List<RTCPMemberAction>>
    fun isDarkMode(): Boolean
    fun updateViewType(viewType: String)
    fun getViewType(): String
    fun getExpiringAlert(): RTCPMeetingsUiResult<Flow<Boolean>>
    fun markExpiringAlert(): RTCPMeetingsUiResult<Unit>
    fun saveCurrentBitmap(userId: String, bitmap: Bitmap): RTCPMeetingsUiResult<Unit>
    /**
     * Returns a bare nullable Bitmap instead of a result wrapper, so callers must handle null
     * themselves.
     */
    fun getCurrentBitmap(userId: String): Bitmap?
    fun setStartWithGrid(withGrid: Boolean)
    fun updateCameraFace(isFront: Boolean): RTCPMeetingsUiResult<Unit>
    /**
     * Elements are Boolean?, so collectors must handle null as well as true and false.
     */
    fun isFrontCam(): RTCPMeetingsUiResult<Flow<Boolean?>>
    fun updateUnMuteRestrictedState(restricted: Boolean): RTCPMeetingsUiResult<Unit>
    /**
     * Returns a single snapshot value, unlike isFrontCam and getExpiringAlert, which return a
     * Flow.
     */
    fun getUnMuteRestrictedStatus(): RTCPMeetingsUiResult<Boolean>
    /**
     * assignPrimaryAdminId may be null; EndMeetingUseCase passes null when called without an
     * argument.
     */
    fun endMeeting(assignPrimaryAdminId: String?): RTCPMeetingsUiResult<Unit>
    fun getNavController(): NavController?

    /**
     * Composable, so it can only be called from within a composition.
     */
    @Composable
    fun loadUserImage(
        member: RTCPMeetingsMember,
        modifier: Modifier,
        alignment: Alignment,
        scale: ContentScale,
        thumbnail: Boolean
    ): RTCPMeetingsUiResult<Unit>

    fun updateVideoPauseStatus(paused: Boolean, muted: Boolean): RTCPMeetingsUiResult<Unit>
    fun observeMeetingEndStatus()
    fun observeCurrentMemberRole()

    /**
     * Nullable, so callers need a fallback color.
     */
    fun getThemeColor(): Int?
    fun getMeetingActions(
        updateMeetingActionsUi: (List<MeetingAction>) -> Unit
    ): RTCPMeetingsUiResult<List<MeetingAction>>
}
