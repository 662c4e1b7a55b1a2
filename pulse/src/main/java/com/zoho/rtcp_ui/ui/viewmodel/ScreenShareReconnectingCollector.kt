/*
 * Forwards the screen-share downstream reconnecting stream to the view model, treating null as
 * false.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal class ScreenShareReconnectingCollector(private val model: ActiveSpeakerViewModel) {
    suspend fun collect() {
        val result = RTCPMeetingsClient.instance().getIsScreenShareDownStreamReconnectingState()
        if (result.isSuccess)
            // collectLatest suspends until the flow completes, holding the calling coroutine here.
            result.data?.collectLatest { model.collectScreenShareReconnecting(it == true) }
    }
}
