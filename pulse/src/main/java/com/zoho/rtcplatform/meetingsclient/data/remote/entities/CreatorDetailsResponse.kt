/*
 * A serializable model that carries a creator's id, which may be null.
 */
package com.zoho.rtcplatform.meetingsclient.data.remote.entities

import kotlinx.serialization.Serializable

@Serializable
data class CreatorDetailsResponse(
    val id: String?,
)
