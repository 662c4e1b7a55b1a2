/*
 * Two layouts, stage and grid, whose string values are private to the enum.
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

enum class MeetingLayout(private val value: String) {
    ACTIVE_STAGE("stage"),
    ACTIVE_GRID("grid"),
    ;

    companion object
}
