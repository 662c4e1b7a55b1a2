package com.zoho.rtcplatform.logging

/**
 * Where a host app would receive the client's log lines; the client hands out none.
 */
interface RTCPMeetingsClientLogger {
    fun log(message: String)
}
