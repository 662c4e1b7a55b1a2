/*
 * A serializable model that carries a host's name and id; either may be null.
 */
package com.zoho.rtcplatform.meetingsclient.data.remote.entities

import kotlinx.serialization.Serializable

@Serializable
data class HostDetailsResponse(
    val name: String?,
    val id: String?,
)
