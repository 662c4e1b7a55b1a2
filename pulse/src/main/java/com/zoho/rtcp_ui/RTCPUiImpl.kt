/*
 * Connects this UI layer to the meetings client and drives the meeting screens by sending Intents
 * to MeetingService and GroupCallActivity through the stored application context.
 * initMeetingSession must run first, because it stores that context, resets the UI settings held
 * by the base class and builds the meeting action list. startMeeting and joinMeeting tell the
 * service what to do through an "action" extra, and meetingStatus exposes the service's own flow.
 * The start, join, status and view calls wrap their work in runCatching, so thrown exceptions are
 * passed through the client result type into an RTCPMeetingsUiResult instead of propagating.
 */
package com.zoho.rtcp_ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.domain.RTCPMeetingsRemoteConfigs
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult
import com.zoho.rtcp_ui.domain.toRTCPMeetingsClientEntity
import com.zoho.rtcp_ui.domain.toRTCPMeetingsUiResult
import com.zoho.rtcp_ui.groupcall.actions.meeting.MeetingAction
import com.zoho.rtcp_ui.groupcall.actions.meeting.WaitingRoomAction
import com.zoho.rtcp_ui.groupcall.actions.user.RTCPMemberAction
import com.zoho.rtcp_ui.groupcall.usecases.GetNavControllerUseCase
import com.zoho.rtcp_ui.ui.GroupCallActivity
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens
import com.zoho.rtcp_ui.ui.services.MeetingService
import com.zoho.rtcplatform.meetingsclient.AppEnvironmentManager
import com.zoho.rtcplatform.meetingsclient.AppEnvironmentManager.applicationContext
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

@SuppressLint("StaticFieldLeak")
class RTCPUiImpl : RTCPUi(){

    override suspend fun initMeetingSession(
        context: Context,
        sessionId: String,
        userId: String,
        token: String,
        userHashID: String,
        configs: RTCPMeetingsRemoteConfigs
    ): RTCPMeetingsUiResult<String> {
        // Every later Intent and the waiting-room label read this global context, so those calls
        // depend on a session having been initialised first.
        AppEnvironmentManager.applicationContext = context
        // These resets run on every init, so a member action list or leave-confirmation callback
        // set before this call is overwritten; setters must be called afterwards.
        meetingActions = getRTCPMeetingActions()
        memberActions = emptyList()
        alwaysShowMeetingControls = { false }
        askConfirmationBeforeLeave = { false }
        notificationIcon = null
        // The remote configs are mapped to the client's entity with the context, and the client's
        // result is converted to the UI result type.
        return RTCPMeetingsClient.instance().initMeetingSession(
            sessionId,
            userId,
            token,
            userHashID,
            configs.toRTCPMeetingsClientEntity(context),
        ).toRTCPMeetingsUiResult()
    }

    override fun startMeeting(
        meetingTitle: String,
        enabledAudio: Boolean,
        enabledVideo: Boolean
    ): RTCPMeetingsUiResult<Unit> =
        runCatching<Unit> {
            val service = Intent(applicationContext, MeetingService::class.java)
            // "CREATE" here and "JOIN" in joinMeeting tell the service which flow to run; only
            // creation carries a title.
            service.putExtra("action", "CREATE")
            service.putExtra("title", meetingTitle)
            service.putExtra("enabled_audio", enabledAudio)
            service.putExtra("enabled_video", enabledVideo)

            // From API 26 (O), startForegroundService is used; older versions fall back to
            // startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                applicationContext.startForegroundService(service)
            } else {
                applicationContext.startService(service)
            }
        }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()

    /**
     * The getter is re-evaluated on each access but returns the flow owned by MeetingService, so
     * callers observe the service's state directly.
     */
    override val meetingStatus: RTCPMeetingsUiResult<Flow<Boolean>>
        get() = runCatching<Flow<Boolean>> {
            MeetingService.isMeetingActive
        }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()

    override fun joinMeeting(
        enabledAudio: Boolean,
        enabledVideo: Boolean
    ): RTCPMeetingsUiResult<Unit> {
        return runCatching<Unit> {
            val service = Intent(applicationContext, MeetingService::class.java)
            service.putExtra("action", "JOIN")
            service.putExtra("enabled_audio", enabledAudio)
            service.putExtra("enabled_video", enabledVideo)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                applicationContext.startForegroundService(service)
            } else {
                applicationContext.startService(service)
            }
        }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()
    }

    override fun openMeetingView(): RTCPMeetingsUiResult<Unit> {
        return runCatching<Unit> {
            val intent = Intent(applicationContext, GroupCallActivity::class.java)
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TOP
            // with SINGLE_TOP reuses an existing GroupCallActivity instead of stacking a new one.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP

            applicationContext.startActivity(intent)

        }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()
    }

    override fun setAskConfirmationBeforeLeave(ask: () -> Boolean) {
        // Replaces the callback set to always-false by initMeetingSession.
        askConfirmationBeforeLeave = ask
    }

    override fun setRTCPMemberProfilePicLoader(
        profilePicLoaderCallback: @Composable (
            rtcpMember: RTCPMeetingsMember,
            modifier: Modifier,
            alignment: Alignment,
            contentScale: ContentScale,
            thumbnail: Boolean
        ) -> Unit
    ) {
        loadUserImage = profilePicLoaderCallback
    }

    override fun setRTCPMemberActions(actions: List<RTCPMemberAction>) {
        memberActions = actions
        // Logs the argument and the field after assignment, which should match.
        Log.d("RTCP", "setRTCPMemberActions: $actions & $memberActions")
    }

    private fun getRTCPMeetingActions(): ArrayList<MeetingAction> {
        val actions = ArrayList<MeetingAction>()
        actions.add(
            WaitingRoomAction(
                name = applicationContext.resources.getString(R.string.meeting_waiting_room),
                getIconDrawableResId = R.drawable.ic_meeting_waiting_room,
                allowAction = {
                    runBlocking {
                        // A missing value is treated as a disabled waiting room.
                        val waitingRoomEnabled = RTCPMeetingsClient.instance().getWaitingRoomEnabledState().data ?: false
                        // Example: waiting room disabled with a first emitted count of 3 gives
                        // true; disabled with a count of 0 or no flow gives false, and the
                        // configuration check is skipped.
                        val conditionApplied = if(waitingRoomEnabled){
                            true
                        } else {
                            // first() suspends until the flow emits, and runBlocking keeps the
                            // calling thread blocked for that whole time.
                            val allJoinRequestCountFlow = RTCPMeetingsClient.instance().getAllJoinRequestCount().data
                            (allJoinRequestCountFlow?.first() ?: 0) > 0
                        }
                        return@runBlocking if(conditionApplied){

                            val rtcpMeetingsConfigurations = RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data
                            // Even when the condition holds, the action is offered only if the
                            // configurations allow approving or rejecting join requests; missing
                            // configurations mean false.
                            rtcpMeetingsConfigurations?.isApproveRejectJoinRequestActionAllowed() ?: false
                        } else {
                            false
                        }
                    }
                },
                action = {
                    runCatching<Unit> {
                        // Navigation runs on the main dispatcher because NavController must be
                        // used on the main thread.
                        withContext(Dispatchers.Main){
                            // If no service instance or repository exists, !! throws inside
                            // runCatching, so the action returns a failure result instead of
                            // crashing.
                            val meetingRepository = MeetingService.sharedInstance?.meetingRepository!!
                            val navController = GetNavControllerUseCase(meetingRepository).invoke()
                            // A null controller skips navigation silently, and the action still
                            // reports success.
                            navController?.navigate(GroupCallScreens.HostWaitingRoomScreen.route)
                        }
                    }.toRTCPMeetingsClientResult().toRTCPMeetingsUiResult()
                }
            )
        )

        return actions
    }

}
