/*
 * Maps a remote meeting-details response to the domain MeetingDetails model. Most fields are
 * copied as they are, while the creator and host data are wrapped in new domain detail objects.
 */
package com.zoho.rtcplatform.meetingsclient.data.remote.mappers

import com.zoho.rtcplatform.meetingsclient.data.remote.entities.MeetingDetailsResponse
import com.zoho.rtcplatform.meetingsclient.domain.entities.CreatorDetails
import com.zoho.rtcplatform.meetingsclient.domain.entities.HostDetails
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingDetails

/**
 * Creator and host objects are built even when the response has none. A null creator gives
 * CreatorDetails(null), and a null host gives HostDetails with a null name and id. Callers
 * therefore get empty details instead of null.
 */
internal fun MeetingDetailsResponse.toDomainEntity(): MeetingDetails {
    return MeetingDetails(
        title = title,
        isStreaming = isStreaming,
        recording = recording,
        layoutType = layoutType,
        isActive = isActive,
        type = type,
        speakerCount = speakerCount,
        mainSpeakerCount = mainSpeakerCount,
        memberType = memberType,
        creator = CreatorDetails(creator?.id),
        mode = mode,
        waitingRoomEnabled = waitingRoomEnabled,
        confId = confId,
        confKey = confKey,
        host = HostDetails(
            name = host?.name,
            id = host?.id
        ),
        startTime = startTime,
        memberConnectionMode = memberConnectionMode,
        skipWaitingRoom = skipWaitingRoom,
        gridLayoutSize = gridLayoutSize
    )
}
