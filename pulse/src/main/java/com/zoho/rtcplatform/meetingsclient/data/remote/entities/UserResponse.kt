/*
 * Decodes one user's JSON record, renaming keys such as dname and userid; all fields except
 * skipWaitingRoom accept null.
 */
package com.zoho.rtcplatform.meetingsclient.data.remote.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserResponse(
    @SerialName("aclname") val aclName: String?,
    @SerialName("aclvalue") val aclValue: Int?,
    @SerialName("dname") val displayName: String?,
    @SerialName("photourl") val photoUrl: String?,
    @SerialName("state") val state: Int?,
    @SerialName("userid") val userId: String?,
    @SerialName("skipwaitingroom") val skipWaitingRoom:Boolean = false
)
