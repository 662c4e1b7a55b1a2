/*
 * Maps a remote UI-preference response to the domain UIPreference model. Each show or allow flag
 * moves across unchanged under its own name, and no state is kept between calls.
 */
package com.zoho.rtcplatform.meetingsclient.data.remote.mappers

import com.zoho.rtcplatform.meetingsclient.data.remote.entities.UIPreferenceResponse
import com.zoho.rtcplatform.meetingsclient.domain.entities.UIPreference

/**
 * Because the arguments are named, their order does not matter, but each name must match a
 * UIPreference parameter. A new parameter without a default breaks this call until it is passed
 * here. Near-duplicate flags remain separate values, such as showBtnMuteAudio and
 * showUserOptionMute, or showBtnGridView and showActiveSpeakerGridView. Swapping them moves a
 * value into the wrong field.
 */
internal fun UIPreferenceResponse.toDomainEntity(): UIPreference {
    return UIPreference(
        showBtnPreviewClose = showBtnPreviewClose,
        showBtnScreenShare = showBtnScreenShare,
        showBtnMuteAudio = showBtnMuteAudio,
        showOptionMakeHost = showOptionMakeHost,
        showTitleInConference = showTitleInConference,
        showOptionPinVideo = showOptionPinVideo,
        showBtnMinimize = showBtnMinimize,
        showBtnStageView = showBtnStageView,
        showBtnDisplayNameInPreview = showBtnDisplayNameInPreview,
        showEndBtn = showEndBtn,
        showBtnMuteVideo = showBtnMuteVideo,
        showBtnChat = showBtnChat,
        showBtnStartStreaming = showBtnStartStreaming,
        allowAssignAndLeave = allowAssignAndLeave,
        showBtnSettings = showBtnSettings,
        showBtnGridView = showBtnGridView,
        showOptionMakeCoHost = showOptionMakeCoHost,
        editDisplayNameInPreview = editDisplayNameInPreview,
        showBackBtn = showBackBtn,
        showOptionSpotlight = showOptionSpotlight,
        showBtnStartRecording = showBtnStartRecording,
        showAudioOutputDropdown = showAudioOutputDropdown,
        showUserOptionMute = showUserOptionMute,
        showBtnParticipants = showBtnParticipants,
        showActiveSpeakerGridView = showActiveSpeakerGridView,
        showOptionUpdateRole = showOptionUpdateRole
    )
}
