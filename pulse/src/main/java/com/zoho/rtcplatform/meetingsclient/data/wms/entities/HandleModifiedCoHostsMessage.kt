/*
 * Holds a conference's changed co-host list, deserialized with kotlinx.serialization;
 * coHostUserIds is read from the JSON key cohostUserIds.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HandleModifiedCoHostsMessage(
    val conferenceId: String?,
    private val messageTime: Long?,
    private val module: String?,
    private val opr: String?,
    @SerialName("cohostUserIds")
    val coHostUserIds: List<String>?,
)
