/*
 * Decodes a conference-end message; messageTime is private, so outside code can read only
 * conferenceId.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
data class HandleConferenceEndResponse(val conferenceId: String?, private val messageTime: Long?)
