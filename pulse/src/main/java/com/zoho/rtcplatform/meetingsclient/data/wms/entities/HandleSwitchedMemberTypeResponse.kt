/*
 * Serializable data record of three nullable fields; conferenceId and userId can be read, but
 * memberType is private.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
data class HandleSwitchedMemberTypeResponse(
    val conferenceId: String?,
    val userId: String?,
    private val memberType: String?
)
