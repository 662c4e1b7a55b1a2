/*
 * Tags a view as a user or screen share by string; actualValueOf returns USER for any unrecognised
 * string instead of throwing.
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

enum class ViewType(val value: String) {

    USER("user"),
    SCREEN_SHARE("screen_share");

    companion object {
        fun actualValueOf(value: String): ViewType {
            return when (value) {
                USER.value -> USER
                SCREEN_SHARE.value -> SCREEN_SHARE
                else -> USER
            }
        }
    }
}
