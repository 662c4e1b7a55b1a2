/*
 * Holds details for three call roles; each role, and each of its three strings, may be null.
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

data class UserRoles(
    val callPrimaryAdmin: UserRoleDetails?,
    val callSecondaryAdmin: UserRoleDetails?,
    val callParticipant: UserRoleDetails?,
) {
    data class UserRoleDetails(val resourceKey: String?, val name: String?, val collectiveName: String?)
}
