/*
 * Mutes all audio when muteState is true, passing the unmute-restriction flag; otherwise asks
 * every participant to enable audio.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient

internal suspend fun MuteAllOrAskUnMuteAllAction(muteState: Boolean,viewModel: ParticipantsListUIViewModel) {

    if (muteState)
        RTCPMeetingsClient.instance().disableAudioAll(viewModel.unMuteRestrictState.value)
    else RTCPMeetingsClient.instance().askEnableAudioAll()

}
