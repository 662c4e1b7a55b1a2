/*
 * Receives each message from Ktor's HTTP client logging plugin and writes it at debug level
 * through Log.d under the tag HttpClientRTCP.
 */
package com.zoho.rtcplatform.logging

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import io.ktor.client.plugins.logging.Logger

internal object HttpLogger : Logger {

    override fun log(message: String) {
        Log.d("HttpClientRTCP", message)
        RTCPMeetingsClient.instance().logger
    }
}
