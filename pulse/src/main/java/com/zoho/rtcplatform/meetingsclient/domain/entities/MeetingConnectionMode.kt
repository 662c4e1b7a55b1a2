/*
 * Four connection kinds, each holding a lowercase string value such as "screen".
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

enum class MeetingConnectionMode(val value: String) {
    AUDIO("audio"),
    VIDEO("video"),
    DATA_CHANNEL("datachannel"),
    SCREEN_SHARE("screen"),
    ;

    companion object
}
