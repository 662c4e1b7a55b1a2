/*
 * Holds the server's global settings payload as a flat set of Boolean feature flags, read and
 * written by kotlinx.serialization. Each upper snake case JSON key is bound to one constructor
 * property through @SerialName. The Kotlin property name can change freely, but the string in
 * @SerialName must match the wire key exactly or that flag silently stays at its default. Every
 * property defaults to false, so a response that leaves a key out still decodes, and that flag
 * reads as false. The class holds no logic; callers read the flags directly. Being a data class,
 * instances compare by value, and copy() can derive a set with a few flags changed.
 */
package com.zoho.rtcplatform.meetingsclient.data.remote.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GlobalSettingsResponse(
    @SerialName("IS_STEREO_DOWN_STREAM_ENABLED")
    val isStereoDownStreamEnabled: Boolean = false,
    @SerialName("IS_COMPUTER_AUDIO_ENABLED")
    val isComputerAudioEnabled: Boolean = false,
    @SerialName("IS_LAYOUT_SWITCH_ENABLED")
    val isLayoutSwitchEnabled: Boolean = false,
    @SerialName("IS_NOTEBOOK_LHS_ENABLED")
    val isNotebookLHSEnabled: Boolean = false,
    @SerialName("IS_HIGH_RESOLUTION_ENABLED")
    val isHighResolutionEnabled: Boolean = false,
    @SerialName("IS_THREADS_IN_CONFERENCE_ENABLED")
    val isThreadsInConferenceEnabled: Boolean = false,
    @SerialName("IS_PERSONAL_CONFIG_ENABLED")
    val isPersonalConfigEnabled: Boolean = false,
    @SerialName("IS_PARALLEL_CONNECTION_ENABLED")
    val isParallelConnectionEnabled: Boolean = false,
    @SerialName("IS_COHOST_ENABLED")
    val isCoHostEnabled: Boolean = false,
    @SerialName("IS_DOWN_STREAM_CONNECTION_DISABLED")
    val isDownstreamConnectionEnabled: Boolean = false,
    @SerialName("IS_NOMENCLATURE_ENABLED")
    val isNomenclatureEnabled: Boolean = false,
    @SerialName("IS_UNIFIED_MIXING_ENABLED")
    val isUnifiedMixingEnabled: Boolean = false,
    @SerialName("IS_BUBBLEUI_ENABLED")
    val isBubbleUIEnabled: Boolean = false,
    @SerialName("IS_DEFAULT_GRID_VIEW_ENABLED")
    val isDefaultGridViewEnabled: Boolean = false,
    @SerialName("IS_TRACK_CLOSE_ENABLED")
    val isTrackCloseEnabled: Boolean = false,
    @SerialName("IS_NOTEBOOK_INTEGRATION_ENABLED")
    val isNotebookIntegrationEnabled: Boolean = false,
    @SerialName("IS_CLOSE_TRACK_WITHOUT_CONNECTION_ENABLED")
    val isCloseTrackWithoutConnectionEnabled: Boolean = false,
    @SerialName("IS_KICKOUT_ENABLED")
    val isKickoutEnabled: Boolean = false,
    @SerialName("IS_UNIFIED_SDP_ENABLED")
    val isUnifiedSDPEnabled: Boolean = false,
    @SerialName("IS_BOOKMARK_ENABLED")
    val isBookmarkEnabled: Boolean = false,
    @SerialName("IS_PERSONAL_CONFERENCE_CHAT_INDEPENDENCY_ALLOWED")
    val isPersonalConferenceChatIndependencyAllowed: Boolean = false,
    @SerialName("IS_DEVICE_LISTENER_ENABLED")
    val isDeviceListenerEnabled: Boolean = false,
    @SerialName("IS_INSTANT_CONFERENCE_INVITE_ALLOWED")
    val isInstantConferenceInviteAllowed: Boolean = false,
    @SerialName("IS_HOST_REJOIN_ALLOWED")
    val isHostRejoinEnabled: Boolean = false,
    @SerialName("IS_VIDEO_EFFECTS_ENABLED")
    val isVideoEffectsEnabled: Boolean = false,
    @SerialName("IS_STEREO_UP_STREAM_ENABLED")
    val isStereoUpstreamEnabled: Boolean = false,
    @SerialName("IS_CHAT_SWITCH_ENABLED")
    val isChatSwitchEnabled: Boolean = false,
    @SerialName("IS_SMART_AUDIO_CONFERENCE_ENABLED")
    val isSmartAudioConferenceEnabled: Boolean = false,
    @SerialName("IS_COHOST_START_ENABLED")
    val isCoHostStartEnabled: Boolean = false,
    @SerialName("IS_AUTO_STREAMING_ENABLED")
    val isAudioStreamingEnabled: Boolean = false,
    @SerialName("IS_ASSIGN_AS_HOST_ALLOWED")
    val isAssignAsHostAllowed: Boolean = false,
    @SerialName("IS_EVENTS_LOG_ENABLED")
    val isEventLogEnabled: Boolean = false,
    @SerialName("IS_ANIME_SMILEY_ENABLED")
    val isAnimeSmileyEnabled: Boolean = false,
    @SerialName("IS_RECORDING_ALLOWED")
    val isRecordingAllowed: Boolean = false,
    @SerialName("IS_RECORDING_ENABLED")
    val isRecordingEnabled: Boolean = false,
    @SerialName("IS_MUTE_USER_ENABLED")
    val isMuteUserEnabled: Boolean = false,
    @SerialName("IS_STREAMING_ENABLED")
    val isStreamingEnabled: Boolean = false,
    @SerialName("IS_EVENT_NOMENCLATURE_ENABLED")
    val isEventNomenclatureEnabled: Boolean = false,
    @SerialName("IS_SCREEN_SHARE_LAYOUT_ENABLED")
    val isScreenShareLayoutEnabled: Boolean = false,
    @SerialName("IS_CONFIGURATIONS_ENABLED")
    val isConfigurationsEnabled: Boolean = false,
    @SerialName("IS_SWITCH_TO_VIDEO_ALLOWED")
    val isSwitchToVideoAllowed: Boolean = false,
    @SerialName("IS_ASSOCIATED_RESOURCE_ENABLED")
    val isAssociateResourceEnabled: Boolean = false,
    @SerialName("IS_SPECIAL_REACTIONS_ENABLED")
    val isSpecialReactionsEnabled: Boolean = false,
    @SerialName("IS_WHITE_BOARD_ALLOWED")
    val isWhiteBoardAllowed: Boolean = false,
    @SerialName("IS_GUEST_CONFERENCE_ENABLED")
    val isGuestConferenceEnabled: Boolean = false,
    @SerialName("IS_NEW_AUDIO_GRID_VIEW_ENABLED")
    val isNewAudioGridViewEnabled: Boolean = false,
    @SerialName("IS_SMART_CONFERENCE_ENABLED")
    val isSmartConferenceEnabled: Boolean = false,
    @SerialName("IS_GRID_VIEW_ENABLED")
    val isGridViewEnabled: Boolean = false,
    @SerialName("IS_PIN_USER_VIDEO_ENABLED")
    val isPinUserVideoEnabled: Boolean = false,
    @SerialName("IS_SPOTLIGHT_ENABLED")
    val isSpotlightEnabled: Boolean = false,
    @SerialName("IS_LOW_BANDWIDTH_MODE_ENABLED")
    val isLowBandwidthModeEnabled: Boolean = false,
    @SerialName("IS_SET_AS_HOST_ENABLED")
    val isSetAsHostEnabled: Boolean = false,
    @SerialName("IS_PRESENTATION_REQUESTS_ENABLED")
    val isPresentationRequestsEnabled: Boolean = false,
    @SerialName("IS_MUTE_ALL_ENABLED")
    val isMuteAllEnabled: Boolean = false,
    @SerialName("IS_VIDEO_EFFECTS_SETTINGS_ENABLED")
    val isVideoEffectsSettingsEnabled: Boolean = false,
    @SerialName("IS_ADD_DEVICE_ENABLED")
    val isAddDeviceEnabled: Boolean = false,
    @SerialName("IS_GROUP_CALL_FOCUS_MODE_ALLOWED")
    val isGroupCallFocusModeAllowed: Boolean = false,
    @SerialName("IS_GIFS_ENABLED")
    val isGifsEnabled: Boolean = false,
    @SerialName("IS_STATS_ENABLED")
    val isStatsEnabled: Boolean = false,
    @SerialName("IS_ACTIVE_SPEAKER_IN_GRID_VIEW_ENABLED")
    val isActiveSpeakerInGridViewEnabled: Boolean = false,
)
