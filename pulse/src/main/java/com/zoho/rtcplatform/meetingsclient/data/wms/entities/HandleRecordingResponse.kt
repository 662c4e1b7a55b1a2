/*
 * Holds the acting user, recording, conference and message time of a recording event, decoded from
 * JSON by kotlinx.serialization; each field accepts null.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
internal data class HandleRecordingResponse(
    val actionUserId: String?,
    val recordingId: String?,
    val conferenceId: String?,
    val messageTime: Long?
)
