/*
 * Two media kinds, audio and video, each holding a lowercase string value.
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

enum class AVStatusMode(val value: String) {
    AUDIO("audio"),
    VIDEO("video"),
    ;

    companion object
}
