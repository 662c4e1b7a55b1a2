package com.zoho.rtcplatform.meetingsclient

import com.zoho.rtcplatform.logging.RTCPMeetingsClientLogger
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.CameraFace
import com.zoho.rtcplatform.meetingsclient.domain.entities.ExpiryDurationRemainsData
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingRequest
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsRemoteConfigs
import com.zoho.rtcplatform.meetingsclient.domain.entities.RecordingNotifierData
import com.zoho.rtcplatform.meetingsclient.domain.entities.VideoCaptureSpec
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingVideo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class RTCPMeetingsClient {

    companion object {
        /**
         * Volatile so the unlocked fast-path read in instance() sees a client published by another
         * thread.
         */
        @Volatile
        @JvmSynthetic
        internal var instance: RTCPMeetingsClient? = null
        /**
         * Mutex is not reentrant: a first call to instance() from code already holding this lock
         * would never return.
         */
        internal var mutex = Mutex()

        /**
         * Once set, the instance is returned without runBlocking; only early calls block the
         * calling thread while waiting for the lock.
         */
        fun instance(): RTCPMeetingsClient = instance ?: runBlocking {
            mutex.withLock {
                // Re-check under the lock so concurrent callers share one instance
                instance ?: RTCPMeetingsClientImpl().also {
                    instance = it
                }
            }
        }

        /**
         * Clears only the shared reference; the next instance() builds a new
         * RTCPMeetingsClientImpl, while code still holding the old one keeps using it.
         */
        @JvmSynthetic
        internal fun dispose() {

            instance = null

        }

    }

    /**
     * Optional suspend lookup from a list of strings to display names. Unset means no lookup, and
     * both the map and each value may be null, so callers need a fallback.
     */
    internal var getUserDisplayNames: (suspend (List<String>) -> Map<String, String?>?)? = null

    internal val logger: RTCPMeetingsClientLogger?
        get() = null

    /**
     * The result value is a nullable String, so success does not guarantee a value.
     */
    @JvmSynthetic
    abstract suspend fun initMeetingSession(
        meetingId: String,
        clientId: String,
        accessHash: String,
        displayName: String,
        remoteConfigs: RTCPMeetingsRemoteConfigs,
    ): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<String?>

    /**
     * Observable counterpart of getWaitingRoomEnabledState, which returns only the current value.
     */
    @JvmSynthetic
    abstract fun getWaitingRoomEnabledStateObservable(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Flow<Boolean>>

    @JvmSynthetic
    abstract fun getWaitingRoomRequestStatus(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Flow<com.zoho.rtcplatform.meetingsclient.domain.entities.WaitingRoomStatus>>

    @JvmSynthetic
    abstract suspend fun startMeeting(
        meetingId: String,
        waitingRoomEnabled: Boolean,
        title: String,
    ): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract suspend fun requestToJoinMeeting(
        waitingRoomEnabled: Boolean,
        meetingId: String,
    ): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Unit>

    /**
     * With no arguments, joins without a notification and with a null meetingId.
     */
    @JvmSynthetic
    abstract suspend fun joinMeeting(
        showNotification: Boolean = false,
        meetingId: String? = null,
    ): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract suspend fun isMeetingActive(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Boolean>

    @JvmSynthetic
    abstract suspend fun updateVideoStatus(isVideoOn: Boolean): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract suspend fun updateAudioStatus(isAudioOn: Boolean): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract fun getCurrentMemberObservable(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Flow<com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember?>>

    @JvmSynthetic
    abstract fun getCurrentMemberRoleObservable(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Flow<com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole>>

    @JvmSynthetic
    abstract fun getStageMembers(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Flow<List<com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember>>>

    /**
     * Counts stage members unless includeStage is false; getMeetingMembers defaults the other way.
     */
    @JvmSynthetic
    abstract fun getMeetingsMemberCount(includeStage: Boolean = true): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Flow<Int>>

    /**
     * Nullable Booleans here and in the other flows give three states; treat null separately from
     * false.
     */
    @JvmSynthetic
    abstract fun getVideoStatus(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getAudioStatus(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getIsMeetingEndedState(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Flow<Boolean>>

    @JvmSynthetic
    abstract fun getIsDataChannelReconnectingState(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Flow<Boolean>>

    @JvmSynthetic
    abstract fun getIsVideoDownStreamReconnectingState(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Flow<Boolean>>

    @JvmSynthetic
    abstract fun getIsAudioDownStreamReconnectingState(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Flow<Boolean>>

    @JvmSynthetic
    abstract fun getIsScreenShareDownStreamReconnectingState(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Flow<Boolean>>

    @JvmSynthetic
    abstract fun getIsNetworkAvailableState(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract suspend fun closeMeetingSession(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Unit>

    /**
     * Success can still carry a null RTCPMeetingVideo.
     */
    @JvmSynthetic
    abstract suspend fun createVideoInput(videoCaptureSpec: VideoCaptureSpec): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<RTCPMeetingVideo?>

    @JvmSynthetic
    abstract suspend fun flipCamera(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<CameraFace>

    @JvmSynthetic
    abstract suspend fun createAudioInput(
        audioEnabled: Boolean,
        noiseCancellationEnabled: Boolean,
    ): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract fun getMeetingTitle(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Flow<String?>>

    /**
     * Snapshot, not a flow; a null value inside a success result has to be handled.
     */
    @JvmSynthetic
    abstract fun getMeetingStartTime(): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Long?>

    @JvmSynthetic
    abstract suspend fun endMeeting(meetingId: String): com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult<Unit>

    /**
     * Configurations may be absent even on success.
     */
    @JvmSynthetic
    abstract fun getRTCPMeetingsConfigurations(): RTCPMeetingsClientResult<RTCPMeetingsConfigurations?>

    @JvmSynthetic
    abstract fun getActiveMeetingLoadingState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getAllJoinRequestCount(): RTCPMeetingsClientResult<Flow<Int?>>

    /**
     * includeStageMembers defaults to false, unlike includeStage in getMeetingsMemberCount, so
     * default lists and default counts can differ.
     */
    @JvmSynthetic
    abstract fun getMeetingMembers(selfMemberId: String = "", includeStageMembers: Boolean = false): RTCPMeetingsClientResult<Flow<Map<MemberRole, List<RTCPMeetingsMember>>?>>

    @JvmSynthetic
    abstract fun getAllJoinRequest(): RTCPMeetingsClientResult<Flow<List<RTCPMeetingRequest>?>>

    @JvmSynthetic
    abstract suspend fun approveAllJoinRequest(): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract suspend fun approveJoinRequest(userId: String): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract suspend fun rejectJoinRequest(userId: String): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract fun getShowAssignedAsPrimaryAdminNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getShowAssignedAsSecondaryAdminNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getShowRemovedAsSecondaryAdminNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getShowEnableAudioRestrictedNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getPrimaryAdminNameObservable(): RTCPMeetingsClientResult<Flow<String?>>

    @JvmSynthetic
    abstract fun getShowAudioDisabledNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getShowAllowEnableAudioNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getShowAskEnableAudioNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>>


    @JvmSynthetic
    abstract fun getAllAudioDisabledStatus(): RTCPMeetingsClientResult<Flow<Boolean?>>

    // Dismiss Alert Functions

    @JvmSynthetic
    abstract fun dismissAssignedAsPrimaryAdminNotifierState(): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract fun dismissAssignedAsSecondaryAdminNotifierState(): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract fun dismissRemovedAsSecondaryAdminNotifierState(): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract fun dismissAudioDisabledNotifierState(): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract fun dismissAllowEnableAudioNotifierState(): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract fun dismissEnableAudioRestrictedNotifierState(): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract fun dismissAskEnableAudioNotifierState(): RTCPMeetingsClientResult<Unit>

    /**
     * No getShow counterpart exists for this one; its state is read through
     * getRecordingNotifierState.
     */
    @JvmSynthetic
    abstract fun dismissRecordingNotifierState(): RTCPMeetingsClientResult<Unit>


    @JvmSynthetic
    abstract suspend fun assignSecondaryAdmin(userId: String): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract suspend fun assignPrimaryAdmin(userId: String): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract suspend fun askEnableUserAudio(userId: String): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract suspend fun askEnableAudioAll(): RTCPMeetingsClientResult<Unit>

    /**
     * sendRequest accepts null as well as true and false; disableAudioAll takes the same
     * parameter.
     */
    @JvmSynthetic
    abstract suspend fun disableUserAudio(
        userId: String,
        sendRequest: Boolean?
    ): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract suspend fun disableAudioAll(
        sendRequest: Boolean?
    ): RTCPMeetingsClientResult<Unit>

    /**
     * Emits nullable ExpiryDurationRemainsData; dismissExpiryBannerNotifierState is its dismiss
     * pair.
     */
    @JvmSynthetic
    abstract fun getShowLimitExpiryBannerNotifierState(): RTCPMeetingsClientResult<Flow<ExpiryDurationRemainsData?>>

    @JvmSynthetic
    abstract fun dismissExpiryBannerNotifierState(): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract fun getRecordingNotifierState(): RTCPMeetingsClientResult<Flow<RecordingNotifierData?>>

    @JvmSynthetic
    abstract fun getIsRecordingState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getWaitingRoomEnabledState(): RTCPMeetingsClientResult<Boolean>

    @JvmSynthetic
    abstract fun getScreenShare(): RTCPMeetingsClientResult<Flow<RTCPMeetingsMember?>>

    @JvmSynthetic
    abstract suspend fun removeSecondaryAdmin(userId: String): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract suspend fun removeFromSpotlight(userId: String): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract suspend fun bringToSpotlight(userId: String): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract suspend fun unRestrictEnableAudio(): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract suspend fun restrictEnableAudio(): RTCPMeetingsClientResult<Unit>

    @JvmSynthetic
    abstract fun isAllMeetingMembersAudioDisabled(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getAssignPrimaryAdminMembersList(): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>>>

    @JvmSynthetic
    abstract fun getEnableAudioRestrictedMemberIds(): RTCPMeetingsClientResult<Flow<List<String>?>>

    @JvmSynthetic
    abstract fun getEnableAudioRestrictedStatus(): RTCPMeetingsClientResult<Flow<Boolean?>>

}
