package com.zoho.rtcp_ui.domain

import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType as RTCPMeetingsMemberType

enum class MemberType {
    /**
     * The member is audio and/or video enabled.
     */
    ACTIVE,
    /**
     * The member is audio and video disabled.
     */
    SILENT,
    ON_DEMAND,
    IN_ACTIVE
}

/**
 * Maps each client type to the same-named value. With no else branch, a new client type must be
 * added here before this compiles.
 */
internal fun RTCPMeetingsMemberType.toUiEntity(): MemberType {
    return when (this) {
        RTCPMeetingsMemberType.ACTIVE -> MemberType.ACTIVE
        RTCPMeetingsMemberType.SILENT -> MemberType.SILENT
        RTCPMeetingsMemberType.ON_DEMAND -> MemberType.ON_DEMAND
        RTCPMeetingsMemberType.IN_ACTIVE -> MemberType.IN_ACTIVE
    }
}
