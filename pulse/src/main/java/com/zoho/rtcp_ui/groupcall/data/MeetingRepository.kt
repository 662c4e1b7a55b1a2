/*
 * Holds the group-call UI state in a MeetingInMemoryDataSource and links it to the RTCPUi
 * singleton, the meetings client, WorkManager and a phone-state broadcast receiver. Most overrides
 * run their work inside runCatching and pass the Result, including any caught exception, through
 * toRTCPMeetingsClientResult and then toRTCPMeetingsUiResult, so callers get a result object
 * instead of a thrown error. Observation and the video pause update are launched on the injected
 * coroutineScope with Dispatchers.IO, so they run for as long as that scope does. The
 * phoneStateReceiver field is shared by the register and unregister pair, and member actions are
 * built once and then kept in the data source.
 */
package com.zoho.rtcp_ui.groupcall.data

import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.toLowerCase
import androidx.navigation.NavController
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.RTCPUi
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult
import com.zoho.rtcp_ui.domain.toRTCPMeetingsUiResult
import com.zoho.rtcp_ui.groupcall.actions.meeting.MeetingAction
import com.zoho.rtcp_ui.groupcall.actions.user.AssignPrimaryAdminAction
import com.zoho.rtcp_ui.groupcall.actions.user.AssignSecondaryAdminAction
import com.zoho.rtcp_ui.groupcall.actions.user.MuteAction
import com.zoho.rtcp_ui.groupcall.actions.user.RTCPMemberAction
import com.zoho.rtcp_ui.groupcall.actions.user.SpotlightAction
import com.zoho.rtcp_ui.groupcall.data.datasources.MeetingInMemoryDataSource
import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository
import com.zoho.rtcp_ui.groupcall.usecases.GetUnMuteRestrictedStatusUseCase
import com.zoho.rtcp_ui.ui.receivers.PhoneStateReceiver
import com.zoho.rtcp_ui.ui.services.MeetingService
import com.zoho.rtcplatform.meetingsclient.AppEnvironmentManager
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The coroutineScope passed in owns every coroutine this repository launches, so cancelling it
 * stops role observation, meeting-end observation and the phone-state handling.
 */
internal class MeetingRepository(
    private val coroutineScope: CoroutineScope,
) : BaseMeetingRepository {

    /**
     * Keeps the registered instance so unregister can pass the same object; it is null before
     * registration and after unregistration.
     */
    private var phoneStateReceiver: PhoneStateReceiver? = null
    internal val inMemoryDataSource = MeetingInMemoryDataSource()

    /**
     * Returns the saved frame for userId; on a miss it allocates a new 100x75 ARGB_8888 bitmap
     * filled light gray and does not store it, so every miss creates a fresh bitmap.
     */
    override fun getCurrentBitmap(userId: String): Bitmap {
        return inMemoryDataSource.currentBitmap.value[userId] ?: Bitmap.createBitmap(
            100,
            75,
            Bitmap.Config.ARGB_8888
        ).apply {
            val canvas = android.graphics.Canvas(this)
            canvas.drawColor(android.graphics.Color.LTGRAY) // Set the background color
        }
    }

    override fun getNavController(): NavController? {
        return inMemoryDataSource.navController
    }

    override fun updateNavController(navController: NavController) {
        inMemoryDataSource.navController = navController
    }

    override fun observeMeetingEndStatus() {
        // The fully qualified name calls the top-level function of the same name in this package
        // rather than recursing into this method.
        coroutineScope.launch(Dispatchers.IO) { com.zoho.rtcp_ui.groupcall.data.observeMeetingEndStatus() }
    }

    override fun observeCurrentMemberRole() {
        coroutineScope.launch(Dispatchers.IO) {
            // If the observable call fails, nothing is collected and the coroutine ends quietly.
            val currentMemberRoleObservable = RTCPMeetingsClient.instance().getCurrentMemberRoleObservable()
            if (currentMemberRoleObservable.isSuccess) {
                // collectLatest cancels a notifyCurrentMemberRole still running when a newer role
                // arrives; the coroutine stays suspended here for as long as the flow emits.
                currentMemberRoleObservable.data!!.collectLatest { notifyCurrentMemberRole(it) }
            }
        }
    }

    override fun endMeeting(assignPrimaryAdminId: String?) = runCatching<Unit> {
        // The screen closes as the end is asked for; the host app's page shown again must not
        // find the meeting active and open the screen once more.
        MeetingService.sharedInstance?.updateIsMeetingActive(false)
        // RUN_AS_NON_EXPEDITED_WORK_REQUEST means that when the expedited quota is used up, the
        // work still runs as ordinary work instead of being rejected; the worker reads
        // assignPrimaryAdminId under that key, and a null id is stored as null.
        val assignCoHostWorkerRequest =
            OneTimeWorkRequest.Builder(EndRTCPMeetingWorker::class.java)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(
                    Data.Builder()
                        .putString("assignPrimaryAdminId", assignPrimaryAdminId)
                        .build(),
                )
                .build()

        // The application context is used so the enqueued end request does not depend on any
        // screen staying alive.
        WorkManager.getInstance(AppEnvironmentManager.getApplicationContext())
            .enqueue(assignCoHostWorkerRequest)
    }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()

    /**
     * Hands out the flow itself, not a snapshot, so collectors see later markExpiringAlert
     * updates.
     */
    override fun getExpiringAlert() = runCatching<Flow<Boolean>> {
        inMemoryDataSource.expiringAlert
    }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()

    override fun getMeetingActions(
        updateMeetingActionsUi: (List<MeetingAction>) -> Unit,
    ) = runCatching {
        // Assigning the callback replaces any one set earlier, so only the latest caller is told
        // about action changes.
        RTCPUi.instance().updateMeetingActionsUi = updateMeetingActionsUi
        RTCPUi.instance().meetingActions
    }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()

    override fun getMemberActions() = runCatching {
        // The list is built only while the cached one is empty; after that, later changes to
        // RTCPUi.memberActions or to the unmute restriction are not reflected in the cached
        // actions or their labels.
        if (inMemoryDataSource.memberActions.value.isEmpty()) {
            inMemoryDataSource.updateMemberActions(
                getRTCPMemberActions().apply {
                    addAll(RTCPUi.instance().memberActions)
                },
            )
        }
        inMemoryDataSource.memberActions.value
    }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()

    override fun getUnMuteRestrictedStatus() = runCatching {
        inMemoryDataSource.unMuteRestricted.value
    }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()

    override fun isFrontCam() = runCatching<Flow<Boolean?>> {
        inMemoryDataSource.isFrontCam
    }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()

    @Composable
    override fun loadUserImage(
        rtcpMeetingsMember: RTCPMeetingsMember,
        modifier: Modifier,
        alignment: Alignment,
        contentScale: ContentScale,
        thumbnail: Boolean,
    ) = runCatching {
        RTCPUi.instance()
            .loadUserImage
            .invoke(rtcpMeetingsMember, modifier, alignment, contentScale, thumbnail)
    }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()

    override fun markExpiringAlert() = runCatching {
        inMemoryDataSource.markExpiringAlert()
    }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()

    override fun registerPhoneStateReceiver() = runCatching<Unit> {
        // The receiver's callback launches endMeetingOnPhoneState on the repository scope, so a
        // phone-state broadcast ends the meeting without blocking the broadcast thread.
        phoneStateReceiver = PhoneStateReceiver { coroutineScope.launch { endMeetingOnPhoneState() } }
        AppEnvironmentManager.getApplicationContext().registerReceiver(
            phoneStateReceiver,
            IntentFilter().apply { addAction("android.intent.action.PHONE_STATE") },
        )
    }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()

    override fun saveCurrentBitmap(
        userId: String,
        bitmap: Bitmap,
    ) = runCatching {
        inMemoryDataSource.addCurrentBitmap(userId, bitmap)
    }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()

    override fun unregisterPhoneStateReceiver() = runCatching<Unit> {
        // Does nothing when no receiver is registered; clearing the field afterwards lets a later
        // register and unregister pair work again.
        phoneStateReceiver?.let {
            AppEnvironmentManager.getApplicationContext()
                .unregisterReceiver(phoneStateReceiver)
            phoneStateReceiver = null
        }
    }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()

    override fun updateCameraFace(isFrontCamera: Boolean) = runCatching {
        inMemoryDataSource.updateCameraFace(isFrontCamera)
    }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()

    override fun updateUnMuteRestrictedState(isRestricted: Boolean) = runCatching {
        inMemoryDataSource.updateUnMuteRestrictedState(isRestricted)
    }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()

    override fun updateVideoPauseStatus(paused: Boolean, muted: Boolean) = runCatching<Unit> {
        coroutineScope.launch(Dispatchers.IO) {
            // The helper takes muted before paused, the reverse of this method's parameters, so
            // swapping them would invert the meaning; the returned result only reports that the
            // launch succeeded, not the outcome of the update.
            com.zoho.rtcp_ui.groupcall.data.updateVideoPauseStatus(muted, paused, this@MeetingRepository)
        }
    }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()

    override fun getViewType(): String {
        return inMemoryDataSource.viewType
    }

    override fun updateViewType(viewType: String) {
        inMemoryDataSource.viewType = viewType
    }

    override fun getThemeColor(): Int? {
        // parseColor accepts forms such as "#FF0000", giving 0xFFFF0000; an unrecognised string or
        // any exception from RTCPUi.instance() yields null, so callers can fall back to a default
        // color.
        return try {
            Color.parseColor(RTCPUi.instance().getThemeColor())
        } catch (e: Exception) {
            null
        }
    }
    override fun isDarkMode(): Boolean {
        return false
    }

    override fun setStartWithGrid(startWithGrid: Boolean) {
        inMemoryDataSource.updateStartWithGrid(startWithGrid)
    }

    /**
     * Builds four actions in a fixed order (spotlight, assign primary admin, assign secondary
     * admin, mute), with every label resolved from the application's resources at the moment of
     * building.
     */
    private fun getRTCPMemberActions(): java.util.ArrayList<RTCPMemberAction> {
        val rtcpMemberActions = arrayListOf<RTCPMemberAction>()
        rtcpMemberActions.add(
            SpotlightAction(
                name = AppEnvironmentManager
                    .getApplicationContext().resources.getString(R.string.meeting_spotlight),
                getIconDrawableResId = R.drawable.ic_spotlight,
                allowAction = CanBringToSpotlight,
                action = ::bringToSpotlightCall,
                alternateName = AppEnvironmentManager.getApplicationContext().resources.getString(
                    R.string.meeting_remove_spotlight
                ),
                getAlternateIconDrawableResId = R.drawable.ic_spotlight,
                allowAlternateAction = RTCPMeetingsMember::canRemoveFromSpotlight,
                alternateAction = { it.removeMemberFromSpotlight() },
            ),
        )
        // The role name comes from details when present and falls back to the raw value; it is
        // lowercased with the current locale and inserted into the assign-as format string.
        rtcpMemberActions.add(
            AssignPrimaryAdminAction(
                name = AppEnvironmentManager.getApplicationContext().resources.getString(
                    R.string.meeting_assign_as,
                    (MemberRole.PRIMARY_ADMIN.details?.name ?: MemberRole.PRIMARY_ADMIN.value).toLowerCase(Locale.current),
                ),
                getIconDrawableResId = R.drawable.ic_meeting_host_icon,
                allowAction = RTCPMeetingsMember::canAssignPrimaryAdmin,
                action = { it.assignPrimaryAdmin() },
            ),
        )
        // The alternate action removes the secondary admin role and is offered only where
        // isSwitchableMember allows it; its label uses the same lowercased role name.
        rtcpMemberActions.add(
            AssignSecondaryAdminAction(
                name = AppEnvironmentManager.getApplicationContext().resources.getString(
                    R.string.meeting_assign_as,
                    (MemberRole.SECONDARY_ADMIN.details?.name ?: MemberRole.SECONDARY_ADMIN.value).toLowerCase(Locale.current),
                ),
                getIconDrawableResId = R.drawable.ic_meeting_assign_co_host,
                allowAction = RTCPMeetingsMember::canAssignSecondaryAdmin,
                action = { it.assignSecondaryAdmin() },
                alternateName = AppEnvironmentManager.getApplicationContext().resources.getString(
                    R.string.meeting_remove_permission,
                    (MemberRole.SECONDARY_ADMIN.details?.name ?: MemberRole.SECONDARY_ADMIN.value).toLowerCase(Locale.current),
                ),
                getAlternateIconDrawableResId = R.drawable.ic_meeting_remove_co_host,
                allowAlternateAction = ::isSwitchableMember,
                alternateAction = ::removeSecondaryAdminAction,
            ),
        )

        // The alternate label is chosen once: when the unmute-restricted status read through this
        // repository is exactly true it reads as allow to unmute, and otherwise, including a null
        // value or a failed read, as ask to unmute.
        rtcpMemberActions.add(
            MuteAction(
                name = AppEnvironmentManager.getApplicationContext().resources.getString(R.string.meeting_mute_user_text),
                getIconDrawableResId = R.drawable.ic_meeting_mic,
                allowAction = CanMuteMember,
                action = { disableUserAudioCall(it, this) },
                alternateName = AppEnvironmentManager.getApplicationContext().resources.getString(
                    if (GetUnMuteRestrictedStatusUseCase(this).invoke().data == true) R.string.meeting_allow_to_unmute_text else R.string.meeting_ask_to_unmute_text,
                ),
                getAlternateIconDrawableResId = R.drawable.ic_meeting_mic_off,
                allowAlternateAction = CanAskEnableAudio,
                alternateAction = ::memberActionsWithContext,
            ),
        )
        return rtcpMemberActions
    }
}
