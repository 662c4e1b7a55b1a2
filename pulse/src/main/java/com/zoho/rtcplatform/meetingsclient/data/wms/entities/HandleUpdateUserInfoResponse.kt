/*
 * Module-internal payload pairing a conference ID with a ParticipantResponse; its private fields
 * are serialized but not readable by callers.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
internal data class HandleUpdateUserInfoResponse(
    val conferenceId: String?,
    private val messageTime: Long?,
    private val module: String?,
    private val opr: String?,
    val participant: ParticipantResponse?
)
