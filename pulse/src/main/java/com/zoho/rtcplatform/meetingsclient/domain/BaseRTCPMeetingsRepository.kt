package com.zoho.rtcplatform.meetingsclient.domain

import com.zoho.rtcp_core.rtcp.VideoCaptureSpec
import com.zoho.rtcplatform.meetingsclient.domain.entities.CameraFace
import com.zoho.rtcplatform.meetingsclient.domain.entities.ExpiryDurationRemainsData
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingRequest
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.RecordingNotifierData
import com.zoho.rtcplatform.meetingsclient.domain.entities.WaitingRoomStatus
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingVideo
import kotlinx.coroutines.flow.Flow

/**
 * Every member returns an RTCPMeetingsClientResult, so a caller checks isSuccess instead of
 * catching exceptions. For observable values the Flow sits inside the result, so a failure shows
 * up once, when the property is read, and never while the Flow is being collected.
 */
internal interface BaseRTCPMeetingsRepository {
    fun getRTCPMeetingsConfigurations(): RTCPMeetingsClientResult<RTCPMeetingsConfigurations>
    suspend fun startMeeting(meetingId: String, isVideoOn: Boolean, password: String): RTCPMeetingsClientResult<Unit>
    suspend fun requestToJoinMeeting(isVideoOn: Boolean, meetingId: String): RTCPMeetingsClientResult<Unit>
    suspend fun joinMeeting(isVideoOn: Boolean, meetingId: String): RTCPMeetingsClientResult<Unit>
    suspend fun approveJoinRequest(memberId: String): RTCPMeetingsClientResult<Unit>
    suspend fun approveAllJoinRequest(): RTCPMeetingsClientResult<Unit>
    suspend fun rejectJoinRequest(memberId: String): RTCPMeetingsClientResult<Unit>
    /**
     * Pending join requests. The count of them is also exposed on its own as allJoinRequestCount.
     */
    val allJoinRequest: RTCPMeetingsClientResult<Flow<List<RTCPMeetingRequest>>>
    val waitingRoomRequestStatus: RTCPMeetingsClientResult<Flow<WaitingRoomStatus>>
    val allJoinRequestCount: RTCPMeetingsClientResult<Flow<Int>>
    val meetingTitle: RTCPMeetingsClientResult<Flow<String>>
    /**
     * A single value rather than a Flow, so read it again to see any change.
     */
    val meetingStartTime: RTCPMeetingsClientResult<Long>

    val enableAudioRestrictedStatus: RTCPMeetingsClientResult<Flow<Boolean>>
    val showEnableAudioRestrictedNotifierState: RTCPMeetingsClientResult<Flow<Boolean>>
    fun updateShowEnableAudioRestrictedNotifierState(isVisible: Boolean): RTCPMeetingsClientResult<Unit>
    val enableAudioRestrictedMemberIds: RTCPMeetingsClientResult<Flow<List<String>>>
    suspend fun restrictOrUnRestrictEnableAudio(isRestrict: Boolean): RTCPMeetingsClientResult<Unit>

    val showAudioDisabledNotifierState: RTCPMeetingsClientResult<Flow<Boolean>>
    fun updateShowAudioDisabledNotifierState(isVisible: Boolean): RTCPMeetingsClientResult<Unit>
    val allAudioDisabledStatus: RTCPMeetingsClientResult<Flow<Boolean>>
    fun isAllMeetingMembersAudioDisabled(): RTCPMeetingsClientResult<Flow<Boolean>>
    /**
     * isAskEnableAudio defaults to null, so a caller that only passes isDisable leaves that choice
     * unset.
     */
    suspend fun disableAudioAllOrAskEnableAudioAll(isDisable: Boolean, isAskEnableAudio: Boolean? = null): RTCPMeetingsClientResult<Unit>

    val showAskEnableAudioNotifierState: RTCPMeetingsClientResult<Flow<Boolean>>
    fun updateShowEnableAudioNotifierState(isVisible: Boolean): RTCPMeetingsClientResult<Unit>

    val showAllowEnableAudioNotifierState: RTCPMeetingsClientResult<Flow<Boolean>>
    fun updateShowAllowEnableAudioNotifierState(isVisible: Boolean): RTCPMeetingsClientResult<Unit>

    /**
     * Each reconnecting flag tracks one channel on its own, so one channel can be reconnecting
     * while the others stay connected.
     */
    fun getIsVideoDownStreamReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getIsAudioDownStreamReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getIsDataChannelReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getIsScreenShareDownStreamReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getIsNetworkAvailableState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getIsRecordingState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getIsMeetingEndedState(): RTCPMeetingsClientResult<Flow<Boolean>>
    val showRemovedAsSecondaryAdminNotifierState: RTCPMeetingsClientResult<Flow<Boolean>>
    fun updateShowRemovedAsSecondaryAdminNotifierState(isVisible: Boolean): RTCPMeetingsClientResult<Unit>
    val showAssignedAsSecondaryAdminNotifierState: RTCPMeetingsClientResult<Flow<Boolean>>
    fun updateShowAssignedAsSecondaryAdminNotifierState(isVisible: Boolean): RTCPMeetingsClientResult<Unit>
    val showAssignedAsPrimaryAdminNotifierState: RTCPMeetingsClientResult<Flow<Boolean>>
    fun updateShowAssignedAsPrimaryAdminNotifierState(isVisible: Boolean): RTCPMeetingsClientResult<Unit>
    val primaryAdminNameObservable: RTCPMeetingsClientResult<Flow<String>>
    val recordingNotifierState: RTCPMeetingsClientResult<Flow<RecordingNotifierData>>
    fun dismissRecordingNotifierState(): RTCPMeetingsClientResult<Unit>
    /**
     * Emits null when there is no expiry banner to show.
     */
    val showLimitExpiryBannerNotifierState: RTCPMeetingsClientResult<Flow<ExpiryDurationRemainsData?>>
    fun dismissExpiryBannerNotifierState(): RTCPMeetingsClientResult<Unit>

    suspend fun updateVideoStatus(isVideoOn: Boolean): RTCPMeetingsClientResult<Unit>
    suspend fun updateAudioStatus(isAudioOn: Boolean): RTCPMeetingsClientResult<Unit>
    suspend fun createVideoTrack(videoCaptureSpec: VideoCaptureSpec): RTCPMeetingsClientResult<RTCPMeetingVideo>
    /**
     * Both flags are passed through separately, so the track can be created with audio off.
     */
    suspend fun createAudioTrack(isAudioOn: Boolean, isAudionAvailable: Boolean): RTCPMeetingsClientResult<Unit>
    suspend fun flipCamera(): RTCPMeetingsClientResult<CameraFace>
    val videoStatus: RTCPMeetingsClientResult<Flow<Boolean>>
    val audioStatus: RTCPMeetingsClientResult<Flow<Boolean>>
    fun getMeetingsMemberCount(isStageMemberOnly: Boolean): RTCPMeetingsClientResult<Flow<Int>>
    /**
     * Members come grouped by MemberRole. A role with no members may simply be missing from the
     * map.
     */
    fun getMeetingMembers(meetingId: String, flag: Boolean): RTCPMeetingsClientResult<Flow<Map<MemberRole, List<RTCPMeetingsMember>>>>
    val assignPrimaryAdminMembersList: RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>>>
    suspend fun assignPrimaryAdmin(targetMemberId : String): RTCPMeetingsClientResult<Unit>
    suspend fun assignSecondaryAdmin(targetMemberId : String): RTCPMeetingsClientResult<Unit>
    suspend fun removeSecondaryAdmin(targetMemberId : String): RTCPMeetingsClientResult<Unit>
    val stageMembers: RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>>>
    /**
     * Emits null when no member is sharing the screen.
     */
    val screenShare: RTCPMeetingsClientResult<Flow<RTCPMeetingsMember?>>
    val currentMemberRoleObservable: RTCPMeetingsClientResult<Flow<MemberRole?>>
    val currentMemberObservable: RTCPMeetingsClientResult<Flow<RTCPMeetingsMember?>>
    val activeMeetingLoadingState: RTCPMeetingsClientResult<Flow<Boolean>>

    fun getClientTokenAfterValidation(clientId: String, scopes: String, deviceInfo: String, deviceId: String, flag: Boolean): RTCPMeetingsClientResult<Flow<String?>>

    suspend fun getMeetingDetails(): RTCPMeetingsClientResult<Boolean>

    /**
     * The current value only. Collect waitingRoomEnabledStateObservable to follow changes; that
     * Flow can emit null.
     */
    val waitingRoomEnabledState: RTCPMeetingsClientResult<Boolean>
    val waitingRoomEnabledStateObservable: RTCPMeetingsClientResult<Flow<Boolean?>>
    /**
     * A null memberId is passed through unchanged to the implementation.
     */
    suspend fun disableAudioOrAskEnableAudio(disable: Boolean, memberId: String?, isAskEnableAudio: Boolean? = null): RTCPMeetingsClientResult<Unit>
    suspend fun bringToSpotlight(memberId: String?): RTCPMeetingsClientResult<Unit>
    suspend fun removeFromSpotlight(memberId: String?): RTCPMeetingsClientResult<Unit>
    suspend fun endMeeting(endForAll: Boolean, currentMeetingId: String): RTCPMeetingsClientResult<Unit>

    /**
     * Returns a result like every other call, so a failed dispose does not throw.
     */
    suspend fun dispose(): RTCPMeetingsClientResult<Unit>

}
