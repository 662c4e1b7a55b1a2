package com.zoho.rtcplatform.meetingsclient.domain.entities

/**
 * State When Joining - In Meeting
 */
enum class RTCPMeetingsState {
    /**
     * Enum order fixes the ordinals, so reordering changes any ordinal-based comparison.
     */
    NONE, WAITING, CONNECTING, CONNECTED
}
