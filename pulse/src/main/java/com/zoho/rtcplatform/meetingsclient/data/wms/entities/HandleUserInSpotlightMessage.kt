package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoded with kotlinx.serialization; keys match property names except actionId, read from
 * "actionid". Only conferenceId and userId are readable outside the class.
 */
@Serializable
internal data class HandleUserInSpotlightMessage(
    private val opr: String?,
    val conferenceId: String?,
    private val messageTime: Long?,
    private val module: String?,
    private val actionUserId: String?,
    @SerialName("actionid")
    private val actionId: String?,
    val userId: String?,
)
