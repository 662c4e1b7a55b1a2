/*
 * Declares the contract for a meetings repository, split into two kinds of member. Suspend
 * functions run actions such as creating tracks, joining, ending, muting, spotlight, admin changes
 * and join-request handling, and mostly report only success or failure as
 * RTCPMeetingsClientResult<Unit>. Plain functions return either a one-off value or a Flow of state
 * that the caller collects. The dismiss and update notifier-state functions are not suspend
 * functions, unlike the other actions.
 */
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
    /**
     * Neither Boolean has a default, so every call site has to choose both values; named arguments
     * keep the two flags from being swapped.
     */
    suspend fun createAudioTrack(useGetUserMediaForAudio: Boolean, allMuted : Boolean ): RTCPMeetingsClientResult<Unit>
    suspend fun joinMeeting(muted: Boolean, captchaResult: String?): RTCPMeetingsClientResult<Unit>
    suspend fun requestToJoinMeeting(muted: Boolean, captchaResult: String?): RTCPMeetingsClientResult<Unit>
    /**
     * Even a successful result can hold null data, because the payload type is RTCPMeetingVideo?,
     * so check isSuccess and data separately.
     */
    suspend fun createVideoTrack(videoCaptureSpec: VideoCaptureSpec): RTCPMeetingsClientResult<RTCPMeetingVideo?>
    /**
     * The CameraFace payload is nullable too, so a success does not promise that a face is
     * reported.
     */
    suspend fun flipCamera(): RTCPMeetingsClientResult<CameraFace?>
    fun getCurrentMemberObservable(): RTCPMeetingsClientResult<Flow<RTCPMeetingsMember?>>
    /**
     * A success carrying false is a different outcome from a failure; read error only when
     * isSuccess is false.
     */
    suspend fun getMeetingDetails(): RTCPMeetingsClientResult<Boolean>
    fun getScreenShare(): RTCPMeetingsClientResult<Flow<RTCPMeetingsMember?>>
    suspend fun approveAllJoinRequest(): RTCPMeetingsClientResult<Unit>
    suspend fun approveJoinRequest(userId: String): RTCPMeetingsClientResult<Unit>
    suspend fun assignPrimaryAdmin(userId: String): RTCPMeetingsClientResult<Unit>
    suspend fun assignSecondaryAdmin(userId: String): RTCPMeetingsClientResult<Unit>
    suspend fun bringToSpotlight(userId: String): RTCPMeetingsClientResult<Unit>
    /**
     * askEnable is a nullable Boolean, so null is a third value separate from true and false, and
     * callers must pass it explicitly.
     */
    suspend fun disableAudioAllOrAskEnableAudioAll(disableAudioAll: Boolean, askEnable: Boolean? ): RTCPMeetingsClientResult<Unit>
    /**
     * This takes the same flags as the all-members variant above, plus the userId of a single
     * member.
     */
    suspend fun disableAudioOrAskEnableAudio(disableAudio: Boolean, userId: String, askEnable: Boolean? ): RTCPMeetingsClientResult<Unit>
    fun dismissExpiryBannerNotifierState(): RTCPMeetingsClientResult<Unit>
    fun dismissRecordingNotifierState(): RTCPMeetingsClientResult<Unit>
    /**
     * This is a suspend function returning a result, so a failed dispose shows up as a failure
     * result rather than a thrown exception.
     */
    suspend fun dispose(): RTCPMeetingsClientResult<Unit>
    suspend fun endMeeting(endForAll: Boolean, captchaResult: String? ): RTCPMeetingsClientResult<Unit>
    fun getActiveMeetingLoadingState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getAllAudioDisabledStatus(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getAudioStatus(): RTCPMeetingsClientResult<Flow<Boolean>>
    /**
     * All five credential values are required, with none nullable. The Flow inside the result may
     * emit null instead of a token string.
     */
    fun getClientTokenAfterValidation(userId: String, callKey: String, clientOTP: String, accessKey: String, isSWAuthTokenAuth: Boolean ): RTCPMeetingsClientResult<Flow<String?>>
    fun getEnableAudioRestrictedMemberIds(): RTCPMeetingsClientResult<Flow<List<String>>>
    fun getEnableAudioRestrictedStatus(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getIsAudioDownStreamReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getIsDataChannelReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getIsMeetingEndedState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getIsNetworkAvailableState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getIsRecordingState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getIsScreenShareDownStreamReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getIsVideoDownStreamReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean>>
    /**
     * The Map is keyed by MemberRole and the Flow may emit null, so collectors must handle a null
     * emission apart from an empty map.
     */
    fun getMeetingMembers(searchQuery: String, excludingStageMembers: Boolean ): RTCPMeetingsClientResult<Flow<Map<MemberRole, List<RTCPMeetingsMember>>?>>
    /**
     * This is a single nullable timestamp, not a Flow, so it gives the value at the moment of the
     * call and never updates.
     */
    fun getMeetingStartTime(): RTCPMeetingsClientResult<Long?>
    fun getMeetingTitle(): RTCPMeetingsClientResult<Flow<String?>>
    /**
     * The count Flow emits Int?, so null can arrive where a number is expected; do not treat it as
     * zero without checking.
     */
    fun getMeetingsMemberCount(excludingMemberRoleNone: Boolean): RTCPMeetingsClientResult<Flow<Int?>>
    fun getPrimaryAdminNameObservable(): RTCPMeetingsClientResult<Flow<String?>>
    /**
     * The configurations come back as a one-off value, and a success may still carry null.
     */
    fun getRTCPMeetingsConfigurations(): RTCPMeetingsClientResult<RTCPMeetingsConfigurations?>
    fun getRecordingNotifierState(): RTCPMeetingsClientResult<Flow<RecordingNotifierData?>>
    fun getShowAllowEnableAudioNotifierState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getShowAskEnableAudioNotifierState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getShowAssignedAsPrimaryAdminNotifierState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getShowAssignedAsSecondaryAdminNotifierState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getShowAudioDisabledNotifierState(): RTCPMeetingsClientResult<Flow<Boolean>>
    /**
     * This is the only show-notifier Flow typed Boolean?, so collectors must handle null as well
     * as true and false.
     */
    fun getShowEnableAudioRestrictedNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>>
    /**
     * This Flow emits ExpiryDurationRemainsData or null, unlike the Boolean show-notifier Flows.
     */
    fun getShowLimitExpiryBannerNotifierState(): RTCPMeetingsClientResult<Flow<ExpiryDurationRemainsData?>>
    fun getShowRemovedAsSecondaryAdminNotifierState(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getStageMembers(): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>?>>
    fun getVideoStatus(): RTCPMeetingsClientResult<Flow<Boolean>>
    /**
     * This is the snapshot form; the observable form below returns a Flow for callers that need
     * changes over time.
     */
    fun getWaitingRoomEnabledState(): RTCPMeetingsClientResult<Boolean>
    fun getWaitingRoomEnabledStateObservable(): RTCPMeetingsClientResult<Flow<Boolean>>
    fun getWaitingRoomRequestStatus(): RTCPMeetingsClientResult<Flow<WaitingRoomStatus?>>
    fun isAllMeetingMembersAudioDisabled(): RTCPMeetingsClientResult<Flow<Boolean>>
    suspend fun rejectJoinRequest(userId: String): RTCPMeetingsClientResult<Unit>
    suspend fun removeFromSpotlight(userId: String): RTCPMeetingsClientResult<Unit>
    suspend fun removeSecondaryAdmin(userId: String): RTCPMeetingsClientResult<Unit>
    suspend fun restrictOrUnRestrictEnableAudio(restrictEnableAudio: Boolean ): RTCPMeetingsClientResult<Unit>
    /**
     * initData and passCode are non-null Strings, so callers must pass a value even where none
     * applies.
     */
    suspend fun startMeeting(initData: String, recCallEnabled: Boolean, passCode: String ): RTCPMeetingsClientResult<Unit>
    suspend fun updateAudioStatus(enabled: Boolean): RTCPMeetingsClientResult<Unit>
    fun updateShowAllowEnableAudioNotifierState(show: Boolean): RTCPMeetingsClientResult<Unit>
    fun updateShowAssignedAsPrimaryAdminNotifierState(show: Boolean): RTCPMeetingsClientResult<Unit>
    fun updateShowAssignedAsSecondaryAdminNotifierState(show: Boolean): RTCPMeetingsClientResult<Unit>
    fun updateShowAudioDisabledNotifierState(show: Boolean): RTCPMeetingsClientResult<Unit>
    fun updateShowEnableAudioNotifierState(show: Boolean): RTCPMeetingsClientResult<Unit>
    fun updateShowEnableAudioRestrictedNotifierState(show: Boolean): RTCPMeetingsClientResult<Unit>
    fun updateShowRemovedAsSecondaryAdminNotifierState(show: Boolean): RTCPMeetingsClientResult<Unit>
    suspend fun updateVideoStatus(enabled: Boolean): RTCPMeetingsClientResult<Unit>
    fun getCurrentMemberRoleObservable(): RTCPMeetingsClientResult<Flow<MemberRole?>>
    fun getAssignPrimaryAdminMembersList(): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>?>>
    /**
     * Both the list and its elements are nullable, so a collector may receive a null list or a
     * list that contains null requests.
     */
    fun getAllJoinRequest(): RTCPMeetingsClientResult<Flow<List<RTCPMeetingRequest?>?>>
    /**
     * The count is Int?, so null is a possible emission separate from zero.
     */
    fun getAllJoinRequestCount(): RTCPMeetingsClientResult<Flow<Int?>>
}
