/*
 * Declares an abstract entry point for a meetings UI, backed by one shared implementation that is
 * created lazily. Its internal fields hold configuration such as actions, callbacks and an icon,
 * and they start with empty or false defaults. Abstract methods cover session setup, starting or
 * joining a meeting, opening the meeting view and exposing meeting status.
 */
package com.zoho.rtcp_ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.domain.RTCPMeetingsRemoteConfigs
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult
import com.zoho.rtcp_ui.groupcall.actions.meeting.MeetingAction
import com.zoho.rtcp_ui.groupcall.actions.user.RTCPMemberAction
import com.zoho.rtcp_ui.logger.RTCPUiLogger
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class RTCPUi {

    internal var meetingActions: List<MeetingAction> = listOf()
    internal var memberActions: List<RTCPMemberAction> = listOf()
    internal var updateMeetingActionsUi: (List<MeetingAction>) -> Unit = {}
    /**
     * Both predicates default to false, so controls are not forced visible and leaving needs no
     * confirmation until another function is assigned.
     */
    internal var alwaysShowMeetingControls: () -> Boolean = { false }
    internal var askConfirmationBeforeLeave: () -> Boolean = { false }
    internal var notificationIcon: Int? = null
    internal var getThemeColor: () -> String? = { null }
    internal val logger: RTCPUiLogger?
        get() = null
    /**
     * The default loader draws nothing, so member images stay empty until a real loader is
     * assigned.
     */
    internal var loadUserImage: @Composable (
        member: RTCPMeetingsMember,
        modifier: Modifier,
        contentAlignment: Alignment,
        contentScale: ContentScale,
        thumbnail: Boolean,
    ) -> Unit = { _, _, _, _, _ ->
    }

    companion object {
        /**
         * Volatile lets the lock-free read in instance() see an assignment made inside the lock on
         * another thread.
         */
        @Volatile
        private var instance: RTCPUi? = null
        private var mutex = Mutex()

        // Creates the shared implementation under the mutex when none exists yet.
        fun instance(): RTCPUi {
            // Once the instance exists, this returns at once without locking, and runBlocking only
            // blocks the caller while the mutex is contended.
            return instance ?: runBlocking {
                mutex.withLock {
                    // Checking again under the lock means two threads that both saw null still
                    // create only one RTCPUiImpl.
                    instance ?: RTCPUiImpl().apply { instance = this }
                }
            }
        }

        internal fun dispose() {
            // The next instance() call builds a fresh implementation, while existing references
            // keep the old object.
            instance = null
        }
    }


    abstract suspend fun initMeetingSession(
        context: Context,
        userId: String,
        userName: String,
        emailId: String,
        secretKey: String,
        remoteConfigs: RTCPMeetingsRemoteConfigs
    ): RTCPMeetingsUiResult<String>

    abstract fun startMeeting(meetingId: String, micOn: Boolean = true, cameraOn: Boolean = true): RTCPMeetingsUiResult<Unit>

    abstract fun joinMeeting(
        micOn: Boolean,
        cameraOn: Boolean
    ): RTCPMeetingsUiResult<Unit>

    abstract fun openMeetingView(): RTCPMeetingsUiResult<Unit>

    abstract fun setRTCPMemberProfilePicLoader(loadImage: @Composable (
        member: RTCPMeetingsMember,
        modifier: Modifier,
        contentAlignment: Alignment,
        contentScale: ContentScale,
        thumbnail: Boolean,
    ) -> Unit)

    abstract fun setRTCPMemberActions(actions: List<RTCPMemberAction>)

    abstract fun setAskConfirmationBeforeLeave(confirm: () -> Boolean)

    abstract val meetingStatus: RTCPMeetingsUiResult<Flow<Boolean>>

}
