/*
 * Defines the abstract contract for a meetings client, together with a single shared instance that
 * is created lazily. The companion's instance() hands back one RTCPMeetingsClientImpl, building it
 * under a mutex on first use, and dispose() drops that reference so the next call builds a new
 * one. Every operation returns an RTCPMeetingsClientResult. Commands mostly suspend, while
 * changing meeting state is returned as a Flow inside that result. Besides the shared reference,
 * the class itself keeps only the optional display-name lookup; all meeting state lives in
 * implementations.
 */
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
import com.zoho.rtcplatform.meetingsclient.domain.entities.WaitingRoomStatus
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingVideo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class RTCPMeetingsClient {

    /**
     * All singleton state sits here: the published reference and the lock that guards its first
     * creation.
     */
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
            // withLock suspends inside runBlocking, so the calling thread stays blocked until the
            // lock is free and the body has finished.
            mutex.withLock {
                // Re-check under the lock so concurrent callers share one instance
                instance ?: RTCPMeetingsClientImpl().also {
                    // The volatile write happens only after the constructor returns. A reader on
                    // the unlocked fast path therefore sees either null or a fully built client,
                    // never a half-built one.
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

            // Only the reference is cleared, and the mutex is not taken. No meeting or session is
            // ended here, so closeMeetingSession has to be called separately if that is wanted.
            instance = null

        }

    }

    /**
     * Optional suspend lookup from a list of strings to display names. Unset means no lookup, and
     * both the map and each value may be null, so callers need a fallback.
     */
    internal var getUserDisplayNames: (suspend (List<String>) -> Map<String, String?>?)? = null

    /**
     * The getter has no backing field and returns null on every access, so callers must use safe
     * calls and get no logging through it.
     */
    internal val logger: RTCPMeetingsClientLogger?
        get() = null

    @JvmSynthetic
    abstract suspend fun initMeetingSession(clientOtp: String, callKey: String, rtcpUserId: String, authorization: String, configs: RTCPMeetingsRemoteConfigs): RTCPMeetingsClientResult<String?>

    /**
     * This is not a suspend call, so the configurations come back synchronously as a snapshot and
     * not as a stream.
     */
    @JvmSynthetic
    abstract fun getRTCPMeetingsConfigurations(): RTCPMeetingsClientResult<RTCPMeetingsConfigurations?>

    @JvmSynthetic
    abstract suspend fun createAudioInput(isEnabled: Boolean, isMuted: Boolean): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract suspend fun createVideoInput(spec: VideoCaptureSpec): RTCPMeetingsClientResult<RTCPMeetingVideo?>

    @JvmSynthetic
    abstract suspend fun startMeeting(meetingTitle: String, audioOnly: Boolean, joinMeetUserDisplayName: String): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract suspend fun isMeetingActive(): RTCPMeetingsClientResult<Boolean?>

    /**
     * Overrides cannot redeclare default values, so every implementation inherits these defaults.
     * A bare joinMeeting() therefore joins with audioOnly false and an empty display name.
     */
    @JvmSynthetic
    abstract suspend fun joinMeeting(audioOnly: Boolean = false, joinMeetUserDisplayName: String = ""): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract suspend fun requestToJoinMeeting(audioOnly: Boolean, joinMeetUserDisplayName: String): RTCPMeetingsClientResult<Unit?>

    /**
     * The Flow is wrapped in the result, so a caller first unwraps the result and then collects
     * the Flow to receive values as they change.
     */
    @JvmSynthetic
    abstract fun getActiveMeetingLoadingState(): RTCPMeetingsClientResult<Flow<Boolean>>

    @JvmSynthetic
    abstract fun getMeetingTitle(): RTCPMeetingsClientResult<Flow<String?>>

    /**
     * Unlike the title, the start time is a single Long read at call time. Later changes are seen
     * only by calling again.
     */
    @JvmSynthetic
    abstract fun getMeetingStartTime(): RTCPMeetingsClientResult<Long?>

    @JvmSynthetic
    abstract suspend fun updateAudioStatus(isEnabled: Boolean): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract suspend fun updateVideoStatus(isEnabled: Boolean): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract fun getAudioStatus(): RTCPMeetingsClientResult<Flow<Boolean>>

    @JvmSynthetic
    abstract fun getVideoStatus(): RTCPMeetingsClientResult<Flow<Boolean>>

    /**
     * isAskEnable is a nullable Boolean, so implementations receive three possible inputs (true,
     * false, null), and each must be handled.
     */
    @JvmSynthetic
    abstract suspend fun disableAudioAll(isAskEnable: Boolean?): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract suspend fun askEnableAudioAll(): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract fun isAllMeetingMembersAudioDisabled(): RTCPMeetingsClientResult<Flow<Boolean>>

    @JvmSynthetic
    abstract fun getAllAudioDisabledStatus(): RTCPMeetingsClientResult<Flow<Boolean>>

    @JvmSynthetic
    abstract fun getEnableAudioRestrictedStatus(): RTCPMeetingsClientResult<Flow<Boolean>>

    @JvmSynthetic
    abstract fun getEnableAudioRestrictedMemberIds(): RTCPMeetingsClientResult<Flow<List<String>?>>

    /**
     * This is the per-user form of disableAudioAll and takes the same nullable isAskEnable flag.
     */
    @JvmSynthetic
    abstract suspend fun disableUserAudio(userId: String, isAskEnable: Boolean?): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract suspend fun askEnableUserAudio(userId: String): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract suspend fun restrictEnableAudio(): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract suspend fun unRestrictEnableAudio(): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract fun getAssignPrimaryAdminMembersList(): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>?>>

    @JvmSynthetic
    abstract suspend fun assignPrimaryAdmin(userId: String): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract suspend fun assignSecondaryAdmin(userId: String): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract suspend fun removeSecondaryAdmin(userId: String): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract suspend fun bringToSpotlight(userId: String): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract suspend fun removeFromSpotlight(userId: String): RTCPMeetingsClientResult<Unit?>

    /**
     * The member flow has a nullable element type, so collectors must handle null emissions.
     */
    @JvmSynthetic
    abstract fun getCurrentMemberObservable(): RTCPMeetingsClientResult<Flow<RTCPMeetingsMember?>>

    @JvmSynthetic
    abstract fun getCurrentMemberRoleObservable(): RTCPMeetingsClientResult<Flow<MemberRole?>>

    @JvmSynthetic
    abstract fun getPrimaryAdminNameObservable(): RTCPMeetingsClientResult<Flow<String?>>

    @JvmSynthetic
    abstract fun getStageMembers(): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>?>>

    @JvmSynthetic
    abstract fun getScreenShare(): RTCPMeetingsClientResult<Flow<RTCPMeetingsMember?>>

    /**
     * By default the search query is empty and hidden members are left out. Results come grouped
     * in a map keyed by MemberRole, and the map itself may be null.
     */
    @JvmSynthetic
    abstract fun getMeetingMembers(searchQuery: String = "", includeHidden: Boolean = false): RTCPMeetingsClientResult<Flow<Map<MemberRole, List<RTCPMeetingsMember>>?>>

    /**
     * Hidden members are counted by default, which is the opposite of getMeetingMembers. With both
     * defaults, the count can exceed the number of members listed, so pass matching includeHidden
     * values when the two must agree.
     */
    @JvmSynthetic
    abstract fun getMeetingsMemberCount(includeHidden: Boolean = true): RTCPMeetingsClientResult<Flow<Int?>>

    @JvmSynthetic
    abstract suspend fun flipCamera(): RTCPMeetingsClientResult<CameraFace?>

    /**
     * Each dismiss call here pairs with the matching getShow...NotifierState flow below and
     * returns Unit synchronously.
     */
    @JvmSynthetic
    abstract fun dismissAssignedAsPrimaryAdminNotifierState(): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract fun dismissAssignedAsSecondaryAdminNotifierState(): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract fun dismissRemovedAsSecondaryAdminNotifierState(): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract fun dismissAudioDisabledNotifierState(): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract fun dismissEnableAudioRestrictedNotifierState(): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract fun dismissAllowEnableAudioNotifierState(): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract fun dismissAskEnableAudioNotifierState(): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract fun getShowAssignedAsPrimaryAdminNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getShowAssignedAsSecondaryAdminNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getShowRemovedAsSecondaryAdminNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getShowAudioDisabledNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getShowEnableAudioRestrictedNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getShowAllowEnableAudioNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getShowAskEnableAudioNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    /**
     * The connectivity and reconnecting states are each exposed as nullable Boolean flows, so a
     * collector can receive null as well as true or false.
     */
    @JvmSynthetic
    abstract fun getIsNetworkAvailableState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getIsAudioDownStreamReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getIsVideoDownStreamReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getIsDataChannelReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getIsScreenShareDownStreamReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getIsRecordingState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    @JvmSynthetic
    abstract fun getIsMeetingEndedState(): RTCPMeetingsClientResult<Flow<Boolean?>>

    /**
     * meetingId defaults to null, so endMeeting() can be called with no argument.
     */
    @JvmSynthetic
    abstract suspend fun endMeeting(meetingId: String? = null): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract suspend fun closeMeetingSession(): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract suspend fun approveJoinRequest(userId: String): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract suspend fun approveAllJoinRequest(): RTCPMeetingsClientResult<Unit?>

    @JvmSynthetic
    abstract suspend fun rejectJoinRequest(userId: String): RTCPMeetingsClientResult<Unit?>

    /**
     * Both the list and each request in it are nullable, so a collector needs two levels of null
     * checks.
     */
    @JvmSynthetic
    abstract fun getAllJoinRequest(): RTCPMeetingsClientResult<Flow<List<RTCPMeetingRequest?>?>>

    @JvmSynthetic
    abstract fun getAllJoinRequestCount(): RTCPMeetingsClientResult<Flow<Int?>>

    @JvmSynthetic
    abstract fun getWaitingRoomRequestStatus(): RTCPMeetingsClientResult<Flow<WaitingRoomStatus?>>

    @JvmSynthetic
    abstract fun getWaitingRoomEnabledStateObservable(): RTCPMeetingsClientResult<Flow<Boolean?>>

    /**
     * This is the non-observable twin of the previous flow: a non-null Boolean snapshot taken when
     * the call is made.
     */
    @JvmSynthetic
    abstract fun getWaitingRoomEnabledState(): RTCPMeetingsClientResult<Boolean>

    /**
     * The Flow itself is nullable inside the result. A caller checks the result, then the Flow,
     * then each emitted RecordingNotifierData.
     */
    @JvmSynthetic
    abstract fun getRecordingNotifierState(): RTCPMeetingsClientResult<Flow<RecordingNotifierData?>?>

    @JvmSynthetic
    abstract fun dismissRecordingNotifierState(): RTCPMeetingsClientResult<Unit?>

    /**
     * This has the same nesting as the recording notifier: the Flow may be null, and so may each
     * ExpiryDurationRemainsData it emits.
     */
    @JvmSynthetic
    abstract fun getShowLimitExpiryBannerNotifierState(): RTCPMeetingsClientResult<Flow<ExpiryDurationRemainsData?>?>

    /**
     * Pairs with getShowLimitExpiryBannerNotifierState. Like the other dismiss calls, it is not a
     * suspend call and returns a Unit result.
     */
    @JvmSynthetic
    abstract fun dismissExpiryBannerNotifierState(): RTCPMeetingsClientResult<Unit?>
}
