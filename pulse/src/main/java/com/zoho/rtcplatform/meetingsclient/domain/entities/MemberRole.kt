/*
 * Maps role strings to four member roles and gets each role's display details from one role table
 * shared by all entries. setUserRoles fills that table. Until it is called, details is null for
 * every role except NONE.
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

import com.zoho.rtcplatform.meetingsclient.data.remote.entities.UserRolesResponse
import com.zoho.rtcplatform.meetingsclient.data.remote.mappers.toDomainEntity

enum class MemberRole(val value: String) {
    PRIMARY_ADMIN("CALL_PRIMARY_ADMIN"),
    SECONDARY_ADMIN("CALL_SECONDARY_ADMIN"),
    PARTICIPANT("CALL_PARTICIPANT"),
    NONE("NONE"),
    ;

    val details: UserRoles.UserRoleDetails?
        get() = userRoleDetails

    private val userRoleDetails
        get() = when (this) {
            PRIMARY_ADMIN -> roles?.callPrimaryAdmin
            SECONDARY_ADMIN -> roles?.callSecondaryAdmin
            PARTICIPANT -> roles?.callParticipant
            // NONE builds fixed details instead of reading the shared table, so its details are
            // never null.
            NONE -> UserRoles.UserRoleDetails(null, "Yet to join", "Yet to join")
        }

    companion object {
        /**
         * Matching is exact, so any other string, including a lowercase form, yields NONE.
         */
        fun actualValueOf(value: String) = when (value) {
            PRIMARY_ADMIN.value -> PRIMARY_ADMIN
            SECONDARY_ADMIN.value -> SECONDARY_ADMIN
            PARTICIPANT.value -> PARTICIPANT
            else -> NONE
        }

        private var roles: UserRoles? = null
        internal fun setUserRoles(roles: UserRolesResponse?) {
            this.roles = roles?.toDomainEntity()
        }
    }
}
