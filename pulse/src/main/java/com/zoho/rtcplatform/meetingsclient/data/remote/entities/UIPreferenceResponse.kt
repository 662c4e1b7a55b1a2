/*
 * Holds a fixed set of on/off interface preferences decoded with kotlinx.serialization, each read
 * from an upper-case key into a Boolean property. The class only carries values and has no logic
 * of its own. It shares no state and needs no call order. Every flag defaults to false, so an
 * empty object decodes to all features turned off.
 */
package com.zoho.rtcplatform.meetingsclient.data.remote.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because every property has a default, any key that is missing from the input decodes as false
 * instead of failing. For example, a payload with only SHOW_BTN_CHAT set to true gives showBtnChat
 * = true and all other flags false. By default, kotlinx encoding leaves out properties that still
 * equal their default. Whether an unknown key fails depends on the Json configuration used.
 */
@Serializable
data class UIPreferenceResponse(
    @SerialName("SHOW_BTN_PREVIEW_CLOSE") val showBtnPreviewClose: Boolean = false,
    @SerialName("SHOW_BTN_SCREENSHARE") val showBtnScreenShare: Boolean = false,
    @SerialName("SHOW_BTN_MUTE_AUDIO") val showBtnMuteAudio: Boolean = false,
    @SerialName("SHOW_OPTION_MAKE_HOST") val showOptionMakeHost: Boolean = false,
    @SerialName("SHOW_TITLE_IN_CONFERENCE") val showTitleInConference: Boolean = false,
    @SerialName("SHOW_OPTION_PINVIDEO") val showOptionPinVideo: Boolean = false,
    @SerialName("SHOW_BTN_MINIMIZE") val showBtnMinimize: Boolean = false,
    @SerialName("SHOW_BTN_STAGE_VIEW") val showBtnStageView: Boolean = false,
    @SerialName("SHOW_DNAME_IN_PREVIEW") val showBtnDisplayNameInPreview: Boolean = false,
    @SerialName("SHOW_END_BTN") val showEndBtn: Boolean = false,
    @SerialName("SHOW_BTN_MUTE_VIDEO") val showBtnMuteVideo: Boolean = false,
    @SerialName("SHOW_BTN_CHAT") val showBtnChat: Boolean = false,
    @SerialName("SHOW_BTN_START_STREAMING") val showBtnStartStreaming: Boolean = false,
    @SerialName("ALLOW_ASSIGN_AND_LEAVE") val allowAssignAndLeave: Boolean = false,
    @SerialName("SHOW_BTN_SETTINGS") val showBtnSettings: Boolean = false,
    @SerialName("SHOW_BTN_GRID_VIEW") val showBtnGridView: Boolean = false,
    @SerialName("SHOW_OPTION_MAKE_COHOST") val showOptionMakeCoHost: Boolean = false,
    @SerialName("EDIT_DNAME_IN_PREVIEW") val editDisplayNameInPreview: Boolean = false,
    @SerialName("SHOW_BACK_BTN") val showBackBtn: Boolean = false,
    @SerialName("SHOW_OPTION_SPOTLIGHT") val showOptionSpotlight: Boolean = false,
    @SerialName("SHOW_BTN_START_RECORDING") val showBtnStartRecording: Boolean = false,
    @SerialName("SHOW_AUDIO_OUTPUT_DROPDOWN") val showAudioOutputDropdown: Boolean = false,
    @SerialName("SHOW_USER_OPTION_MUTE") val showUserOptionMute: Boolean = false,
    @SerialName("SHOW_BTN_PARTICIPANTS") val showBtnParticipants: Boolean = false,
    @SerialName("SHOW_ACTIVE_SPEAKER_GRID_VIEW") val showActiveSpeakerGridView: Boolean = false,
    @SerialName("SHOW_OPTION_UPDATE_ROLE") val showOptionUpdateRole: Boolean = false,
)
