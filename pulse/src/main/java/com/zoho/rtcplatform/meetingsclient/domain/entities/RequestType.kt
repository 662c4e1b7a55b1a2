/*
 * Maps request-status strings to enum constants, with NONE covering every unrecognised value.
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

enum class RequestType(val value: String){
    WAITING_ROOM("waiting_room"),
    APPROVED("approved"),
    REJECTED("rejected"),
    NONE("none");
    companion object{
        /**
         * Matching is exact and case-sensitive, so "Approved" returns NONE rather than APPROVED.
         */
        fun actualValueOf(value: String) : RequestType{
            return when(value){
                WAITING_ROOM.value -> WAITING_ROOM
                APPROVED.value -> APPROVED
                REJECTED.value -> REJECTED
                else -> NONE
            }
        }
    }
}
