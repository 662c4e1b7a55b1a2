package com.zoho.rtcp_ui.domain

import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole as RTCPMeetingsMemberRole

/**
 * Mirrors the client MemberRole value for value, so the UI layer does not expose the client type.
 */
enum class MemberRole {
    /**
     * Specifies if the member is the primary administrator of the session.
     */
    PRIMARY_ADMIN,

    /**
     * Specifies if the member is a secondary administrator of the session.
     */
    SECONDARY_ADMIN,

    /**
     * Specifies if the member is a participant of the session.
     */
    PARTICIPANT,

    /**
     * Specifies if the member does not have a role in the session.
     */
    NONE
}

/**
 * Maps each client role to the same-named value. The when has no else branch, so a new client role
 * stops this compiling until it is mapped.
 */
internal fun RTCPMeetingsMemberRole.toUiEntity(): MemberRole {
    return when (this) {
        RTCPMeetingsMemberRole.PRIMARY_ADMIN -> MemberRole.PRIMARY_ADMIN
        RTCPMeetingsMemberRole.SECONDARY_ADMIN -> MemberRole.SECONDARY_ADMIN
        RTCPMeetingsMemberRole.PARTICIPANT -> MemberRole.PARTICIPANT
        RTCPMeetingsMemberRole.NONE -> MemberRole.NONE
    }
}
