/*
 * Serializable reply with connection mode, type and conference ID; host ID and message time are
 * serialized too but stay private to the class.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
data class SetRemoteIceCandidatesResponse(
    private val conferenceHostId: String?,
    val connectionDataMode: Int?,
    val connectionType: String?,
    val conferenceId: String?,
    private val messageTime: Long?
)
