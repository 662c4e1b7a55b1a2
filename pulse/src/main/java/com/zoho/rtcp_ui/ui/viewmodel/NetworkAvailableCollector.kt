/*
 * Mirrors the meetings client's network-availability stream into the view model: it updates the
 * connected flag, keeps the scrim shown while offline and hands hiding it to the view model's
 * delayed hide once back online.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal class NetworkAvailableCollector(private val model: ActiveSpeakerViewModel) {
    suspend fun collect() {
        val result = RTCPMeetingsClient.instance().getIsNetworkAvailableState()
        if (result.isSuccess)
            // Only an explicit false counts as offline, so a null emission marks the network as
            // connected.
            result.data?.collectLatest { isNetworkConnected ->
                model.isNetworkConnected.value = isNetworkConnected != false
                // Keep the scrim shown while offline; hide it again once the network is back
                if (isNetworkConnected == false) {
                    model.showScrim.value = true
                } else {
                    model.hideScrimAfterDelay()
                }
            }
    }
}
