/*
 * Serializable record of a nullable session id and conference id, both decoded with
 * kotlinx.serialization.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
internal data class HandleInvalidParticipantResponse(
    val sessionId: String?,
    val conferenceId: String?
)
