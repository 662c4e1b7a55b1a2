/*
 * Describes a recording start or stop event and the user who triggered it.
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

data class RecordingNotifierData(
    val status : RecordingAction,
    val actionUserId : String,
    val actionUserName : String
) {
    enum class RecordingAction { STARTED, STOPPED }
}
