/*
 * Collects a new network handler's availability flow and sends every value to in-memory state. It
 * suspends until the flow completes or the caller is cancelled.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.networkhandler.RTCPMeetingsNetworkHandler

internal suspend fun RTCPMeetingsRepository.observeNetworkAvailability() {
    val onNetworkAvailable = RTCPMeetingsNetworkHandler().onNetworkAvailable
    onNetworkAvailable.collect(NetworkAvailabilityCollector(this))
}
