/*
 * Waiting-room states: not yet requested, pending, allowed, or rejected.
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

enum class WaitingRoomStatus {
    YET_TO_REQUEST, PENDING, ALLOWED, REJECTED
}
