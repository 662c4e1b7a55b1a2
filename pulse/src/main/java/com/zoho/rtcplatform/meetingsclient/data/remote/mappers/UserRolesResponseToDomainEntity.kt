/*
 * Maps a remote user-roles response to the domain UserRoles model by turning each of the three
 * role entries into a nested UserRoleDetails.
 */
package com.zoho.rtcplatform.meetingsclient.data.remote.mappers

import com.zoho.rtcplatform.meetingsclient.data.remote.entities.UserRolesResponse
import com.zoho.rtcplatform.meetingsclient.domain.entities.UserRoles

/**
 * A role that is missing from the response still yields a UserRoleDetails, with resourceKey, name
 * and collectiveName all null. As a result, UserRoles never holds a null role.
 */
internal fun UserRolesResponse.toDomainEntity(): UserRoles {
    return UserRoles(
        callPrimaryAdmin = UserRoles.UserRoleDetails(
            resourceKey = callPrimaryAdmin?.resourceKey,
            name = callPrimaryAdmin?.name,
            collectiveName = callPrimaryAdmin?.collectiveName,
        ),
        callSecondaryAdmin = UserRoles.UserRoleDetails(
            resourceKey = callSecondaryAdmin?.resourceKey,
            name = callSecondaryAdmin?.name,
            collectiveName = callSecondaryAdmin?.collectiveName,
        ),
        callParticipant = UserRoles.UserRoleDetails(
            resourceKey = callParticipant?.resourceKey,
            name = callParticipant?.name,
            collectiveName = callParticipant?.collectiveName,
        )
    )
}
