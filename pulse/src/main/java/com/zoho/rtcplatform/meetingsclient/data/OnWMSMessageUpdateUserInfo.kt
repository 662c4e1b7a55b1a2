/*
 * Maps the participant in a user-info message to its domain form and saves it to its conference as
 * a one-item member list.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleUpdateUserInfoResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.mappers.toDomainEntity

internal suspend fun RTCPMeetingsRepository.onWMSMessageUpdateUserInfo(
    response: HandleUpdateUserInfoResponse
) = localDataSource.updateMembersInfo(
    conferenceId = response.conferenceId!!,
    members = listOf(response.participant?.toDomainEntity()!!)
)
