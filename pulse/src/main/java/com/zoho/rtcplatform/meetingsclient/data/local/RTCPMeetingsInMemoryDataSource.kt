/*
 * Holds one meeting's client-side state in memory. Values set once per meeting are plain mutable
 * fields. Values the UI observes are private MutableStateFlow instances, each exposed read-only
 * through asStateFlow, so only this class's update methods can change them. updateMeetingDetails
 * fills most flows from a MeetingDetails snapshot, and each other update method changes a single
 * value. The notifier setters first clear all seven notifier flags, so at most one of those flags
 * is true at a time. Duration alerts need updateMeetingDurationLimitData to run before
 * triggerMeetingDurationNotifier, and that trigger also needs configurations to be non-null.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.zoho.rtcplatform.auth.ClientAccessTokenImpl
import com.zoho.rtcplatform.meetingsclient.domain.entities.ExpiryDurationRemainsData
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingDetails
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingLayout
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsState
import com.zoho.rtcplatform.meetingsclient.domain.entities.RecordingNotifierData
import com.zoho.rtcplatform.meetingsclient.domain.entities.WaitingRoomStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class RTCPMeetingsInMemoryDataSource(val baseUrl: String) {
    var conferenceId: String? = null
    /**
     * Starts at NONE, and no method here changes it, so callers assign it directly.
     */
    var meetingsState: RTCPMeetingsState = RTCPMeetingsState.NONE
    var isAudioOnlyMeeting: Boolean = false
    var startTime: Long? = null
    var wmsSubDomain: String? = null
    var wmsDomain: String? = null
    var maxActiveSpeakerCount: Int? = null
    var mediaSeverIp: String? = null
    var configurations: RTCPMeetingsConfigurations? = null

    private val _isNetworkAvailable = MutableStateFlow(false)
    val isNetworkAvailable: StateFlow<Boolean> = _isNetworkAvailable.asStateFlow()

    /**
     * Starts true, so the loader shows until updateShowLoaderState(false) is called.
     */
    private val _showLoaderInActiveMeeting = MutableStateFlow(true)
    val showLoaderInActiveMeeting: StateFlow<Boolean> = _showLoaderInActiveMeeting.asStateFlow()

    private val _showInviteMessageInActiveMeeting = MutableStateFlow(true)
    private val showInviteMessageInActiveMeeting: StateFlow<Boolean> =
        _showInviteMessageInActiveMeeting.asStateFlow()


    private val _primaryAdminId = MutableStateFlow<String?>(null)
    val primaryAdminId: StateFlow<String?> = _primaryAdminId.asStateFlow()

    private val _primaryAdminName = MutableStateFlow<String?>(null)
    val primaryAdminName: StateFlow<String?> = _primaryAdminName.asStateFlow()

    private val _screenShareUserId = MutableStateFlow<String?>(null)
    val screenShareUserId: StateFlow<String?> = _screenShareUserId.asStateFlow()

    private val _meetingTitle = MutableStateFlow<String?>(null)
    val meetingTitle: StateFlow<String?> = _meetingTitle.asStateFlow()

    /**
     * Starts as SILENT until updateMemberType supplies the real member type.
     */
    private val _memberType = MutableStateFlow(MemberType.SILENT)
    private val memberType: StateFlow<MemberType> = _memberType.asStateFlow()


    private val _isRecording = MutableStateFlow(false)

    val isRecording: StateFlow<Boolean> = _isRecording.asStateFlow()

    private val _isSpotLightModeEnabled = MutableStateFlow(false)

    val isSpotLightModeEnabled: StateFlow<Boolean> = _isSpotLightModeEnabled.asStateFlow()

    /**
     * Starts true, so speakers count as restricted in spotlight mode until told otherwise.
     */
    private val _isSpeakersRestrictedInSpotLight = MutableStateFlow(true)

    val isSpeakersRestrictedInSpotLight: StateFlow<Boolean> =
        _isSpeakersRestrictedInSpotLight.asStateFlow()

    private val _waitingRoomEnabled = MutableStateFlow(false)
    val waitingRoomEnabled: StateFlow<Boolean> = _waitingRoomEnabled.asStateFlow()

    /**
     * Starts as ALLOWED, so nothing gates entry before updateMeetingDetails decides the real
     * status.
     */
    private val _waitingRoomRequestStatus = MutableStateFlow(WaitingRoomStatus.ALLOWED)
    val waitingRoomRequestStatus: StateFlow<WaitingRoomStatus> =
        _waitingRoomRequestStatus.asStateFlow()

    private val _isScreenSharingInProgress = MutableStateFlow(false)
    private val isScreenSharingInProgress: StateFlow<Boolean> =
        _isScreenSharingInProgress.asStateFlow()

    private val _currentGridPageNumber = MutableStateFlow<Int?>(null)
    private val currentGridPageNumber: StateFlow<Int?> =
        _currentGridPageNumber.asStateFlow()

    private val _isMeetingEnded = MutableStateFlow(false)
    val isMeetingEnded: StateFlow<Boolean> = _isMeetingEnded.asStateFlow()

    /**
     * Null means no duration banner: triggerMeetingDurationNotifier fills it and
     * dismissMeetingDurationNotifier clears it again.
     */
    private val _meetingDurationLimitNotifier = MutableStateFlow<ExpiryDurationRemainsData?>(null)
    val meetingDurationLimitNotifier: StateFlow<ExpiryDurationRemainsData?> =
        _meetingDurationLimitNotifier.asStateFlow()

    /**
     * -1L marks a meeting with no duration limit; other values are in milliseconds, matching the
     * alert points derived from it.
     */
    private var meetingDurationLimit: Long = -1L
    /**
     * Holds elapsed-time points, in milliseconds, at which an expiry alert is due;
     * updateMeetingDurationLimitData appends to it and nothing here removes entries.
     */
    val expiryAlertDurationList: ArrayList<Long> = arrayListOf()

    private val _meetingLayout = MutableStateFlow(MeetingLayout.ACTIVE_STAGE)
    private val meetingLayout: StateFlow<MeetingLayout> = _meetingLayout.asStateFlow()

    /**
     * Computed on every read rather than stored; if configurations is not set yet, the lookup gets
     * a null userId.
     */
    val clientAccessToken: String
        get() = ClientAccessTokenImpl.get(configurations?.userId)

    private val _muteAll = MutableStateFlow(false)
    val muteAll: StateFlow<Boolean> = _muteAll.asStateFlow()

    private val _enableAudioRestricted = MutableStateFlow(false)
    val enableAudioRestricted: StateFlow<Boolean> = _enableAudioRestricted.asStateFlow()

    private val _showEnableAudioRestrictedNotifier = MutableStateFlow(false)
    val showEnableAudioRestrictedNotifier: StateFlow<Boolean> =
        _showEnableAudioRestrictedNotifier.asStateFlow()

    private val _showAssignedAsPrimaryAdminNotifier = MutableStateFlow(false)
    val showAssignedAsPrimaryAdminNotifier: StateFlow<Boolean> =
        _showAssignedAsPrimaryAdminNotifier.asStateFlow()

    private val _showAssignedAsSecondaryAdminNotifier = MutableStateFlow(false)
    val showAssignedAsSecondaryAdminNotifier: StateFlow<Boolean> =
        _showAssignedAsSecondaryAdminNotifier.asStateFlow()

    private val _showRemovedAsSecondaryAdminNotifier = MutableStateFlow(false)
    val showRemovedAsSecondaryAdminNotifier: StateFlow<Boolean> =
        _showRemovedAsSecondaryAdminNotifier.asStateFlow()

    private val _showMutedNotifier = MutableStateFlow(false)
    val showMutedNotifier: StateFlow<Boolean> = _showMutedNotifier.asStateFlow()

    private val _showAllowEnableAudioNotifier = MutableStateFlow(false)
    val showAllowEnableAudioNotifier: StateFlow<Boolean> =
        _showAllowEnableAudioNotifier.asStateFlow()

    private val _showAskEnableAudioNotifier = MutableStateFlow(false)
    val showAskEnableAudioNotifier:
        StateFlow<Boolean> = _showAskEnableAudioNotifier.asStateFlow()

    private val _showRecordingNotifier = MutableStateFlow<RecordingNotifierData?>(null)
    val showRecordingNotifier: StateFlow<RecordingNotifierData?> =
        _showRecordingNotifier.asStateFlow()

    private val _isAudioDownStreamReconnecting = MutableStateFlow(false)
    val isAudioDownStreamReconnecting: StateFlow<Boolean> =
        _isAudioDownStreamReconnecting.asStateFlow()

    private val _isVideoDownStreamReconnecting = MutableStateFlow(false)
    val isVideoDownStreamReconnecting: StateFlow<Boolean> =
        _isVideoDownStreamReconnecting.asStateFlow()

    private val _isAudioUpStreamReconnecting = MutableStateFlow(false)
    private val isAudioUpStreamReconnecting: StateFlow<Boolean> =
        _isAudioUpStreamReconnecting.asStateFlow()

    private val _isVideoUpStreamReconnecting = MutableStateFlow(false)
    private val isVideoUpStreamReconnecting: StateFlow<Boolean> =
        _isVideoUpStreamReconnecting.asStateFlow()

    private val _isDataChannelReconnecting = MutableStateFlow(false)
    val isDataChannelReconnecting: StateFlow<Boolean> = _isDataChannelReconnecting.asStateFlow()

    private val _isScreenShareDownStreamReconnecting = MutableStateFlow(false)
    val isScreenShareDownStreamReconnecting: StateFlow<Boolean> =
        _isScreenShareDownStreamReconnecting.asStateFlow()

    private val _isScreenShareUpStreamReconnecting = MutableStateFlow(false)
    private val isScreenShareUpStreamReconnecting: StateFlow<Boolean> =
        _isScreenShareUpStreamReconnecting.asStateFlow()

    /**
     * A plain HashMap of coroutine Jobs keyed by String; callers add, cancel and remove the
     * entries themselves.
     */
    val speakingTimerJobs = hashMapOf<String, Job>()

    /**
     * Copies identity, timing, host, title, recording and waiting-room data from the snapshot into
     * the fields and flows; StateFlow collectors are only notified when a value actually changes.
     */
    fun updateMeetingDetails(
        meetingDetails: MeetingDetails,
    ): Unit = with(meetingDetails) {
        conferenceId = confId
        // Only an exact "audio" type counts as audio-only; any other value, null included, sets
        // false.
        this@RTCPMeetingsInMemoryDataSource.isAudioOnlyMeeting = type == "audio"
        // The receiver is qualified because inside with(meetingDetails) the bare name startTime
        // would resolve to the MeetingDetails property, not this field.
        this@RTCPMeetingsInMemoryDataSource.startTime = meetingDetails.startTime
        // A null host emits null for both the admin id and the admin name.
        _primaryAdminId.tryEmit(meetingDetails.host?.id)
        _primaryAdminName.tryEmit(meetingDetails.host?.name)
        _meetingTitle.tryEmit(meetingDetails.title)
        _isRecording.tryEmit(meetingDetails.recording)
        _waitingRoomEnabled.tryEmit(meetingDetails.waitingRoomEnabled)
        // The three cases: enabled and skipWaitingRoom gives ALLOWED; enabled without skip gives
        // YET_TO_REQUEST; disabled gives ALLOWED whatever skipWaitingRoom holds.
        _waitingRoomRequestStatus.tryEmit(
            if (meetingDetails.waitingRoomEnabled) {
                if (meetingDetails.skipWaitingRoom) WaitingRoomStatus.ALLOWED
                else WaitingRoomStatus.YET_TO_REQUEST
            } else {
                WaitingRoomStatus.ALLOWED
            }
        )
    }

    /**
     * Changes only the enabled flag; unlike updateMeetingDetails, it leaves
     * waitingRoomRequestStatus as it was.
     */
    fun updateWaitingRoomEnabledStatus(value: Boolean) {
        _waitingRoomEnabled.tryEmit(value)
    }

    fun updateShowInviteMessageInActiveMeetingState(value: Boolean) {
        _showInviteMessageInActiveMeeting.tryEmit(value)
    }

    fun updateMemberType(
        memberType: MemberType,
    ) {
        _memberType.tryEmit(memberType)
    }

    fun updateWaitingRoomRequestStatus(waitingRoomStatus: WaitingRoomStatus) {
        _waitingRoomRequestStatus.tryEmit(waitingRoomStatus)
    }

    fun updateIsScreenSharingInProgress(value: Boolean) {
        _isScreenSharingInProgress.tryEmit(value)
    }

    fun updatePrimaryAdminId(value: String?) {
        _primaryAdminId.tryEmit(value)
    }

    fun updatePrimaryAdminName(value: String?) {
        _primaryAdminName.tryEmit(value)
    }

    fun updateScreenShareId(value: String?) {
        _screenShareUserId.tryEmit(value)
    }

    fun updateEnableAudioRestrictedState(value: Boolean) {
        _enableAudioRestricted.tryEmit(value)
    }

    fun updateSpotLightMode(value: Boolean) {
        _isSpotLightModeEnabled.tryEmit(value)
    }

    fun updateSpeakersRestrictedInSpotLight(value: Boolean) {
        _isSpeakersRestrictedInSpotLight.tryEmit(value)
    }

    fun updateMuteAllStatus(value: Boolean) {
        _muteAll.tryEmit(value)
    }

    /**
     * Showing this notifier first clears the other six (and this one), then sets it, so it
     * replaces any banner already shown; passing false hides only this one.
     */
    fun updateShowAssignedAsPrimaryAdminNotifierState(value: Boolean) {
        hideAllNotifiers(value)
        _showAssignedAsPrimaryAdminNotifier.tryEmit(value)
    }

    /**
     * Same replace-on-show pattern as the primary-admin notifier.
     */
    fun updateShowAssignedAsSecondaryAdminNotifierState(value: Boolean) {
        hideAllNotifiers(value)
        _showAssignedAsSecondaryAdminNotifier.tryEmit(value)
    }

    fun updateShowRemovedAsSecondaryAdminNotifierState(value: Boolean) {
        hideAllNotifiers(value)
        _showRemovedAsSecondaryAdminNotifier.tryEmit(value)
    }

    /**
     * Same pattern: true hides the other notifiers first, and false touches only this flag.
     */
    fun updateShowMutedNotifierState(value: Boolean) {
        hideAllNotifiers(value)
        _showMutedNotifier.tryEmit(value)
    }

    fun updateShowEnableAudioRestrictedNotifierState(value: Boolean) {
        hideAllNotifiers(value)
        _showEnableAudioRestrictedNotifier.tryEmit(value)
    }

    fun updateShowAllowEnableAudioNotifierState(value: Boolean) {
        hideAllNotifiers(value)
        _showAllowEnableAudioNotifier.tryEmit(value)
    }

    fun updateShowAskEnableAudioNotifierState(value: Boolean) {
        hideAllNotifiers(value)
        _showAskEnableAudioNotifier.tryEmit(value)
    }

    /**
     * tryEmit on a MutableStateFlow never fails; it sets the value at once, so these setters need
     * no coroutine.
     */
    fun updateNetworkAvailability(value: Boolean) {
        _isNetworkAvailable.tryEmit(value)
    }

    fun updateShowLoaderState(value: Boolean) {
        _showLoaderInActiveMeeting.tryEmit(value)
    }

    fun updateAudioDownStreamReconnectionState(value: Boolean) {
        _isAudioDownStreamReconnecting.tryEmit(value)
    }

    fun updateAudioUpStreamReconnectionState(value: Boolean) {
        _isAudioUpStreamReconnecting.tryEmit(value)
    }

    fun updateVideoDownStreamReconnectionState(value: Boolean) {
        _isVideoDownStreamReconnecting.tryEmit(value)
    }

    fun updateVideoUpStreamReconnectionState(value: Boolean) {
        _isVideoUpStreamReconnecting.tryEmit(value)
    }

    fun updateDataChannelReconnectionState(value: Boolean) {
        _isDataChannelReconnecting.tryEmit(value)
    }

    fun updateScreenShareDownStreamReconnectionState(value: Boolean) {
        _isScreenShareDownStreamReconnecting.tryEmit(value)
    }

    fun updateMeetingTitle(value: String?) {
        _meetingTitle.tryEmit(value)
    }

    fun updateRecordingState(value: Boolean) {
        _isRecording.tryEmit(value)
    }

    fun updateMeetingEndedState(value: Boolean) {
        _isMeetingEnded.tryEmit(value)
    }

    /**
     * Unlike the boolean notifiers, this one holds its own data and does not clear the others;
     * null hides it.
     */
    fun updateRecordingNotifierState(data: RecordingNotifierData?) {
        _showRecordingNotifier.tryEmit(data)
    }

    /**
     * Example: with a 3,600,000 ms limit and elapsedTime 3,300,000, the banner reports 300,000 ms
     * remaining. The current time comes from configurations.serverTimeInMillis, and nothing is
     * emitted while configurations is null.
     */
    fun triggerMeetingDurationNotifier(elapsedTime: Long) {
        configurations?.let {
            _meetingDurationLimitNotifier.tryEmit(
                ExpiryDurationRemainsData(
                    currentTime = it.serverTimeInMillis,
                    timeRemainingForMeetingExpiry = meetingDurationLimit - elapsedTime
                )
            )
        }
    }

    fun dismissMeetingDurationNotifier() {
        _meetingDurationLimitNotifier.tryEmit(null)
    }

    /**
     * Stores the limit whether or not it is -1L, but derives alert points only for a real limit;
     * each call appends to the existing alert list.
     */
    fun updateMeetingDurationLimitData(
        meetingDurationLimit: Long,
        expiryAlertBannerList: List<Long>,
    ) {
        this.meetingDurationLimit = meetingDurationLimit
        if (meetingDurationLimit != -1L) {
            // Banner values are in minutes; store the alert points in milliseconds
            expiryAlertBannerList.forEach {
                // Example: a limit of 3,600,000 ms with banners [10, 5] adds 3,000,000 and
                // 3,300,000, which are the elapsed times 10 and 5 minutes before expiry. The
                // arithmetic stays in Long because each item is a Long.
                expiryAlertDurationList.add(this.meetingDurationLimit - (it * 60 * 1000))
            }

        }
    }

    /**
     * Clears all seven boolean notifier flags only when show is true; with false it does nothing,
     * so hiding one notifier leaves the others as they are.
     */
    private fun hideAllNotifiers(
        show: Boolean,
    ) {
        if (show) {
            _showAssignedAsPrimaryAdminNotifier.tryEmit(false)
            _showAssignedAsSecondaryAdminNotifier.tryEmit(false)
            _showRemovedAsSecondaryAdminNotifier.tryEmit(false)
            _showMutedNotifier.tryEmit(false)
            _showEnableAudioRestrictedNotifier.tryEmit(false)
            _showAllowEnableAudioNotifier.tryEmit(false)
            _showAskEnableAudioNotifier.tryEmit(false)
        }
    }
}
