/*
 * Four member states with lowercase string values. Parsing an unknown string gives IN_ACTIVE.
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

enum class MemberType(val value: String) {
    ACTIVE("active"),
    SILENT("silent"),
    ON_DEMAND("on_demand"),
    IN_ACTIVE("in_active"),
    ;

    companion object {
        /**
         * Matching is exact, so "Active" falls through to IN_ACTIVE.
         */
        fun actualValueOf(value: String) = when (value) {
            ACTIVE.value -> ACTIVE
            SILENT.value -> SILENT
            ON_DEMAND.value -> ON_DEMAND
            IN_ACTIVE.value -> IN_ACTIVE
            else -> IN_ACTIVE
        }
    }
}
