/*
 * Records a user's meeting state in local data. When available is true, it updates the stored
 * member's audio restriction, mic and camera flags and sets their role. Otherwise it builds and
 * stores a full RTCPMeetingsMember from the response.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleUserInResponse
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType
import com.zoho.rtcplatform.meetingsclient.domain.getOriginalUserIdFromRTCPUserId

internal suspend fun RTCPMeetingsRepository.updateUserInMeeting(
    available: Boolean,
    response: HandleUserInResponse
) {
    if (available) {
        // Audio and video run only when present in the response; an absent one leaves the stored
        // status untouched.
        response.audio?.let {
            with(response) {
                localDataSource.updateEnableAudioRestrictedStatus(
                    conferenceId!!,
                    userId!!,
                    it.unMuteRestricted
                )
            }
            // Stored mic status is the inverse of muted.
            localDataSource.updateMicStatus(
                response.conferenceId!!,
                response.userId!!,
                !it.muted
            )
        }
        response.video?.let {
            localDataSource.updateCameraStatus(
                response.conferenceId!!,
                response.userId!!,
                !it.muted
            )
        }
        // A missing co-host list counts as not a co-host, so the user is set as participant.
        if (response.coHostsDetails?.userIds?.contains(response.userId) == true) {
            localDataSource.changeInviteeAsSecondaryAdmin(
                inMemoryDataSource.conferenceId!!,
                response.userId!!
            )
        } else {
            localDataSource.changeInviteeAsParticipant(
                inMemoryDataSource.conferenceId!!,
                response.userId!!
            )
        }
    } else {
        // Built from scratch, so absent audio or video defaults to enabled and restriction to
        // false.
        localDataSource.updateSingleMember(
            inMemoryDataSource.conferenceId!!,
            RTCPMeetingsMember(
                rtcpUserId = response.userId!!,
                name =
                   RTCPMeetingsClient.instance().getUserDisplayNames?.invoke(
                        listOf(response.userId.getOriginalUserIdFromRTCPUserId())
                    )?.get(response.userId.getOriginalUserIdFromRTCPUserId())
                        ?: response.userName!!,

                viewType = ViewType.USER,
                memberType = MemberType.actualValueOf(response.memberType!!),
                role = if (inMemoryDataSource.primaryAdminId.value == response.userId) {
                    MemberRole.PRIMARY_ADMIN
                } else if (response.coHostsDetails?.userIds?.contains(response.userId) == true) {
                    MemberRole.SECONDARY_ADMIN
                } else {
                    MemberRole.PARTICIPANT
                },
                audioEnabled = !(response.audio?.muted ?: false),
                enableAudioRestricted = (response.audio?.unMuteRestricted ?: false),
                videoEnabled = !(response.video?.muted ?: false)
            )
        )
    }
}
