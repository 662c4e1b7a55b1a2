package com.zoho.rtcplatform.meetingsclient.domain.entities

/**
 * User permissions; each entry's ordinal is its bit position in a permission mask.
 */
enum class UserACL {
    /**
     * Keep the entries in this order and add new ones at the end. Moving an entry shifts the bit
     * read for it and for every entry after it. For example, a mask of 3 allows START (bit 0) and
     * END (bit 1), while SPOTLIGHT is bit 20, or 1048576. Ordinals stay within Int's 32 bits only
     * while there are at most 32 entries.
     */
    START,
    END,
    RECORDING,
    APPROVE_REJECT_SPEAKER,
    MUTE_UN_MUTE_ALL,
    RING,
    RING_ALL,
    KICK_OUT,
    SCREEN_SHARE,
    END_PARTICIPANT_SCREEN_SHARE,
    VIEW_CHAT,
    SEND_CHAT_MSG,
    VIEW_EMOTIONS,
    SEND_EMOTIONS,
    REQUEST_TO_SPEAK,
    LIVESTREAM_STUDIO,
    SKIP_WAITING_ROOM,
    APPROVE_REJECT_JOIN_REQUEST,
    JOIN_APPROVED,
    SWITCH_MEMBER_MODE,
    SPOTLIGHT;

    companion object {

        // Convenience method for checking START ACL
        fun isStartActionAllowed(permissions: Int?): Boolean {
            // A null mask gives false, so a missing permission set denies the action.
            return permissions?.let { ((permissions shr START.ordinal) and 1) == 1 } == true
        }

        // Convenience method for checking END ACL
        fun isEndActionAllowed(permissions: Int?): Boolean {
            return permissions?.let { ((permissions shr END.ordinal) and 1) == 1 } == true
        }

        // Convenience method for checking MUTE_UN_MUTE_ALL ACL
        fun isMuteUnMuteAllActionAllowed(permissions: Int?): Boolean {
            // `?: false` returns the same results as the `== true` form used by the other helpers.
            return permissions?.let { ((permissions shr MUTE_UN_MUTE_ALL.ordinal) and 1) == 1 }
                ?: false
        }

        // Convenience method for checking APPROVE_REJECT_JOIN_REQUEST ACL
        fun isApproveRejectJoinRequestActionAllowed(permissions: Int?): Boolean {
            return permissions?.let {
                ((permissions shr APPROVE_REJECT_JOIN_REQUEST.ordinal) and 1) == 1
            } == true
        }

        // Convenience method for checking SWITCH_MEMBER_MODE ACL
        fun isSwitchMemberModeActionAllowed(permissions: Int?): Boolean {
            return permissions?.let {
                ((permissions shr SWITCH_MEMBER_MODE.ordinal) and 1) == 1
            } == true
        }

        // Convenience method for checking SPOTLIGHT ACL
        fun isSpotlightActionAllowed(permissions: Int?): Boolean {
            return permissions?.let {
                ((permissions shr SPOTLIGHT.ordinal) and 1) == 1
            } == true
        }
    }
}
