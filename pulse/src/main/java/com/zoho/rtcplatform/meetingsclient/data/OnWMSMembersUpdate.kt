/*
 * Writes the member map from a HandleOfferSDPResponse into the local data source for the current
 * conference. All members are first upserted with the primary admin and co-host ids. Each member's
 * audio restriction, mic and camera state is then copied, and co-hosts are promoted to secondary
 * admin. Last, all member ids go to changeInviteesAsParticipants.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleOfferSDPResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.mappers.toDomainEntity

internal class OnWMSMembersUpdate(
    private val response: HandleOfferSDPResponse,
    private val repository: RTCPMeetingsRepository,
) {
    suspend fun invoke() {
        // A null member map leaves local data untouched.
        val members = response.members ?: return
        with(repository) {
            // A null conferenceId or primaryAdminId throws here, before anything is written.
            localDataSource.insertOrUpdateMeetingMembers(
                inMemoryDataSource.conferenceId!!,
                members.toDomainEntity(
                    primaryAdminId = inMemoryDataSource.primaryAdminId.value!!,
                    secondaryAdminIds = response.coHostsDetails?.userIds
                )
            )
            members.forEach { (memberId, member) ->
                member.audio?.let { audio ->
                    localDataSource.updateEnableAudioRestrictedStatus(
                        inMemoryDataSource.conferenceId!!,
                        memberId,
                        audio.unMuteRestricted,
                    )
                    // The stored flag is the inverse of muted, so muted = true stores mic status
                    // false.
                    localDataSource.updateMicStatus(
                        inMemoryDataSource.conferenceId!!,
                        memberId,
                        !audio.muted
                    )
                }
                member.video?.let { video ->
                    localDataSource.updateCameraStatus(
                        inMemoryDataSource.conferenceId!!,
                        memberId,
                        !video.muted
                    )
                }
                val coHostIds = response.coHostsDetails?.userIds
                // When the co-host list is null, no member is promoted.
                if (coHostIds?.contains(memberId) == true) {
                    localDataSource.changeInviteeAsSecondaryAdmin(
                        inMemoryDataSource.conferenceId!!,
                        memberId
                    )
                }
            }
            localDataSource.changeInviteesAsParticipants(
                inMemoryDataSource.conferenceId!!,
                members.keys.toList()
            )
        }
    }
}
