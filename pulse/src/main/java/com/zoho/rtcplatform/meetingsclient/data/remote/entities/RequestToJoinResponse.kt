/*
 * A serializable reply to a join request that reads the JSON keys dname and id into private
 * properties.
 */
package com.zoho.rtcplatform.meetingsclient.data.remote.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RequestToJoinResponse(
    @SerialName("dname") private val userDisplayName: String?,
    @SerialName("id") private val conferenceIds: List<String>?,
)
