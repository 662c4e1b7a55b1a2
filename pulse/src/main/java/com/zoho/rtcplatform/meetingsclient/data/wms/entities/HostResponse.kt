/*
 * Serializable name-and-id pair, with both fields nullable.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
data class HostResponse(
    val name: String?,
    val id: String?
)
