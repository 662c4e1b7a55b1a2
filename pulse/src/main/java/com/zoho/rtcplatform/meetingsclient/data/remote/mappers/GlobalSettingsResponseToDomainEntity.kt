/*
 * Converts the remote global-settings response into the domain GlobalSettings model by copying
 * each flag across under the same name. The single extension function reads the receiver's
 * properties and passes them as named arguments to the domain constructor. No value is renamed,
 * defaulted, inverted or combined on the way. The mapper keeps no state, so it can be called any
 * number of times and each call gives an independent result.
 */
package com.zoho.rtcplatform.meetingsclient.data.remote.mappers

import com.zoho.rtcplatform.meetingsclient.data.remote.entities.GlobalSettingsResponse
import com.zoho.rtcplatform.meetingsclient.domain.entities.GlobalSettings

/**
 * Being internal, this mapper is visible only inside its own module. Each call builds a new
 * GlobalSettings from the receiver's current values, and nothing is cached. If GlobalSettings
 * gains a constructor parameter without a default, this call stops compiling until the new flag is
 * passed here. A parameter that has a default would instead quietly take that default.
 */
internal fun GlobalSettingsResponse.toDomainEntity(): GlobalSettings {
    // The arguments are named, so their order here does not have to match the constructor's.
    // Similar-looking pairs remain separate values: isRecordingAllowed and isRecordingEnabled,
    // isVideoEffectsEnabled and isVideoEffectsSettingsEnabled, and isStereoDownStreamEnabled and
    // isStereoUpstreamEnabled each go to their own parameter. Swapping or merging one of them puts
    // that value in the wrong field.
    return GlobalSettings(
        isStereoDownStreamEnabled = isStereoDownStreamEnabled,
        isComputerAudioEnabled = isComputerAudioEnabled,
        isLayoutSwitchEnabled = isLayoutSwitchEnabled,
        isNotebookLHSEnabled = isNotebookLHSEnabled,
        isHighResolutionEnabled = isHighResolutionEnabled,
        isThreadsInConferenceEnabled = isThreadsInConferenceEnabled,
        isPersonalConfigEnabled = isPersonalConfigEnabled,
        isParallelConnectionEnabled = isParallelConnectionEnabled,
        isCoHostEnabled = isCoHostEnabled,
        isDownstreamConnectionEnabled = isDownstreamConnectionEnabled,
        isNomenclatureEnabled = isNomenclatureEnabled,
        isUnifiedMixingEnabled = isUnifiedMixingEnabled,
        isBubbleUIEnabled = isBubbleUIEnabled,
        isDefaultGridViewEnabled = isDefaultGridViewEnabled,
        isTrackCloseEnabled = isTrackCloseEnabled,
        isNotebookIntegrationEnabled = isNotebookIntegrationEnabled,
        isCloseTrackWithoutConnectionEnabled = isCloseTrackWithoutConnectionEnabled,
        isKickoutEnabled = isKickoutEnabled,
        isUnifiedSDPEnabled = isUnifiedSDPEnabled,
        isBookmarkEnabled = isBookmarkEnabled,
        isPersonalConferenceChatIndependencyAllowed = isPersonalConferenceChatIndependencyAllowed,
        isDeviceListenerEnabled = isDeviceListenerEnabled,
        isInstantConferenceInviteAllowed = isInstantConferenceInviteAllowed,
        isHostRejoinEnabled = isHostRejoinEnabled,
        isVideoEffectsEnabled = isVideoEffectsEnabled,
        isStereoUpstreamEnabled = isStereoUpstreamEnabled,
        isChatSwitchEnabled = isChatSwitchEnabled,
        isSmartAudioConferenceEnabled = isSmartAudioConferenceEnabled,
        isCoHostStartEnabled = isCoHostStartEnabled,
        isAudioStreamingEnabled = isAudioStreamingEnabled,
        isAssignAsHostAllowed = isAssignAsHostAllowed,
        isEventLogEnabled = isEventLogEnabled,
        isAnimeSmileyEnabled = isAnimeSmileyEnabled,
        isRecordingAllowed = isRecordingAllowed,
        isRecordingEnabled = isRecordingEnabled,
        isMuteUserEnabled = isMuteUserEnabled,
        isStreamingEnabled = isStreamingEnabled,
        isEventNomenclatureEnabled = isEventNomenclatureEnabled,
        isScreenShareLayoutEnabled = isScreenShareLayoutEnabled,
        isConfigurationsEnabled = isConfigurationsEnabled,
        isSwitchToVideoAllowed = isSwitchToVideoAllowed,
        isAssociateResourceEnabled = isAssociateResourceEnabled,
        isSpecialReactionsEnabled = isSpecialReactionsEnabled,
        isWhiteBoardAllowed = isWhiteBoardAllowed,
        isGuestConferenceEnabled = isGuestConferenceEnabled,
        isNewAudioGridViewEnabled = isNewAudioGridViewEnabled,
        isSmartConferenceEnabled = isSmartConferenceEnabled,
        isGridViewEnabled = isGridViewEnabled,
        isPinUserVideoEnabled = isPinUserVideoEnabled,
        isSpotlightEnabled = isSpotlightEnabled,
        isLowBandwidthModeEnabled = isLowBandwidthModeEnabled,
        isSetAsHostEnabled = isSetAsHostEnabled,
        isPresentationRequestsEnabled = isPresentationRequestsEnabled,
        isMuteAllEnabled = isMuteAllEnabled,
        isVideoEffectsSettingsEnabled = isVideoEffectsSettingsEnabled,
        isAddDeviceEnabled = isAddDeviceEnabled,
        isGroupCallFocusModeAllowed = isGroupCallFocusModeAllowed,
        isGifsEnabled = isGifsEnabled,
        isStatsEnabled = isStatsEnabled,
        isActiveSpeakerInGridViewEnabled = isActiveSpeakerInGridViewEnabled
    )
}
