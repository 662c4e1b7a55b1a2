/*
 * Serializable payload holding a conference id, a message time, a user's name and id, and two
 * nested host records, previous and assigned, with every field nullable.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HandleUserOutResponse(
    val conferenceId: String?,
    val messageTime: Long?,
    val userName: String?,
    val userId: String?,
    val previousHost: UserDetailsResponse?,
    val assignedHost: UserDetailsResponse?
) {
    /**
     * Maps the lowercase JSON keys userid, aclvalue and aclname onto camel-case properties, so
     * serialized names differ from the Kotlin ones.
     */
    @Serializable
    data class UserDetailsResponse(
        @SerialName("userid") val userId: String?,
        @SerialName("aclvalue") val aclValue: Int?,
        @SerialName("aclname") val aclName: String?
    )
}
