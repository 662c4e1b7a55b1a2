/*
 * Stores the current user in local storage as an active, primary-admin member of the current
 * conference, with id and name from the in-memory configuration and mic and camera status from the
 * media connection.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

/**
 * Throws NullPointerException before anything is written if the conference id, configurations,
 * user id or username is null.
 */
internal suspend fun RTCPMeetingsRepository.addSelfAsMember() {
    localDataSource.updateSingleMember(
        inMemoryDataSource.conferenceId!!,
        RTCPMeetingsMember(
            inMemoryDataSource.configurations?.userId!!,
            inMemoryDataSource.configurations?.username!!,
            ViewType.USER,
            MemberType.ACTIVE,
            MemberRole.PRIMARY_ADMIN,
            mediaConnectionDataSource.getMicStatus(),
            false,
            mediaConnectionDataSource.getCameraStatus(),
            false
        )
    )
}
