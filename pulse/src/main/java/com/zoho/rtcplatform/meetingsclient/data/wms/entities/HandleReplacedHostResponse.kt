/*
 * Holds the previous and newly assigned host IDs for a conference, decoded by
 * kotlinx.serialization; each field accepts null.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
internal data class HandleReplacedHostResponse(
    val previousHostId: String?,
    val assignedHostId: String?,
    val conferenceId: String?
)
