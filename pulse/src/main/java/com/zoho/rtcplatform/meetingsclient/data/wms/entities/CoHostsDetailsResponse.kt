/*
 * Serializable holder for a nullable list of user ids and a private nullable time value.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
internal data class CoHostsDetailsResponse(
    val userIds: List<String>?,
    private val time: Long?
)
