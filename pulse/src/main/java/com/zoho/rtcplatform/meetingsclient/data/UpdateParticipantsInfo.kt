/*
 * Decodes each participant of a new-user-creation response into a ParticipantResponse, maps the
 * list to domain entities and stores it as the members info of the in-memory conference.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleNewUserCreationResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.ParticipantResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.mappers.toDomainEntity
import com.zoho.rtcplatform.meetingsclient.domain.rtcpJson

internal suspend fun RTCPMeetingsRepository.updateParticipantsInfo(
    response: HandleNewUserCreationResponse
) {
    // Throws before any decoding if no conference id is held in memory.
    val conferenceId = inMemoryDataSource.conferenceId!!
    val participantsInfo = response.participants?.map { element ->
        // A participant may arrive either as a JSON-encoded string or as a plain JSON object
        val jsonStringElement = try {
            // A string element yields its inner JSON text; an object element fails and falls back
            // to its raw text.
            rtcpJson.decodeFromString<String>(element.toString())
        } catch (e: Exception) {
            element.toString()
        }
        rtcpJson.decodeFromString<ParticipantResponse>(jsonStringElement)
    }
    // A missing participants list stores an empty member list rather than skipping the update.
    localDataSource.updateMembersInfo(
        conferenceId,
        participantsInfo?.toDomainEntity() ?: emptyList()
    )
}
