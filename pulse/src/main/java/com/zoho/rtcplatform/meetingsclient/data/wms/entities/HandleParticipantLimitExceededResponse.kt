/*
 * Decodes nullable conference and session ids.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
data class HandleParticipantLimitExceededResponse(
    val conferenceId: String?,
    val sessionId: String?,
    val switchToViewer: Boolean = false
)
