package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleUserOutResponse
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import kotlinx.coroutines.CoroutineScope

/**
 * This class resets the role of the user who left to [MemberRole.NONE].
 *
 * @param repository instance of [RTCPMeetingsRepository].
 * @param response [HandleUserOutResponse] data class.
 */
internal class MemberRoleNoneUpdate(
    private val repository: RTCPMeetingsRepository,
    private val response: HandleUserOutResponse,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = scope.run {
        // Both ids come from the leave response. If either is null, this throws before any role is
        // changed.
        repository.localDataSource.updateMemberRole(
            response.conferenceId!!,
            response.userId!!,
            MemberRole.NONE
        )
    }
}
