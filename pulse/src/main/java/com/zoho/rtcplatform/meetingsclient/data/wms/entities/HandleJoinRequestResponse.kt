package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

/**
 * Data model representing a join request message for a conference.
 */
@Serializable
internal data class HandleJoinRequestResponse(
    val conferenceId: String?,
    val currentStatus: String?,
    private val messageTime: Long?,
    private val module: String?,
    val userIds: List<String>?,
    val userId: String?
)
