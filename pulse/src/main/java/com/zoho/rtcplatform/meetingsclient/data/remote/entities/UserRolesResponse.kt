/*
 * Maps a JSON object holding three call roles, keyed by upper-case names, to nullable role details
 * that kotlinx serialization decodes.
 */
package com.zoho.rtcplatform.meetingsclient.data.remote.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserRolesResponse(
    @SerialName("CALL_PRIMARY_ADMIN")
    val callPrimaryAdmin: UserRoleDetailsResponse?,
    @SerialName("CALL_SECONDARY_ADMIN")
    val callSecondaryAdmin: UserRoleDetailsResponse?,
    @SerialName("CALL_PARTICIPANT")
    val callParticipant: UserRoleDetailsResponse?
) {
    /**
     * The JSON keys resourcekey and collectivename are renamed to camelCase properties, while name
     * keeps its JSON key.
     */
    @Serializable
    data class UserRoleDetailsResponse(
        @SerialName("resourcekey")
        val resourceKey: String?,
        val name: String?,
        @SerialName("collectivename")
        val collectiveName: String?
    )
}
