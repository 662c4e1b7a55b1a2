package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleUserOutResponse
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import kotlinx.coroutines.CoroutineScope

/**
 * This class sets the role of the user in [userDetails] to [MemberRole.PRIMARY_ADMIN].
 *
 * @param repository instance of [RTCPMeetingsRepository].
 * @param response [HandleUserOutResponse] data class.
 * @param userDetails [HandleUserOutResponse.UserDetailsResponse] data class.
 */
internal class MemberRolePrimaryAdminUpdate(
    private val repository: RTCPMeetingsRepository,
    private val response: HandleUserOutResponse,
    private val userDetails: HandleUserOutResponse.UserDetailsResponse
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = scope.run {
        // The conference id comes from the response, but the user id comes from userDetails. The
        // promoted member is therefore the one in userDetails, not necessarily the one who left.
        repository.localDataSource.updateMemberRole(
            response.conferenceId!!,
            userDetails.userId!!,
            MemberRole.PRIMARY_ADMIN
        )
    }
}
