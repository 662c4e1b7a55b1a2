/*
 * Writes the stage participants from the media data, its user ids and its stream ids, to local
 * storage for the current conference. A null conference id, user id list or stream id list throws.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingsMediaData

internal class UpdateStageParticipantsAction(
    private val repository: RTCPMeetingsRepository,
    private val data: RTCPMeetingsMediaData
) {

    suspend fun run() {

        with(repository) {
            localDataSource.updateStageParticipants(
                inMemoryDataSource.conferenceId!!,
                data.userIds!!,
                data.streamIds!!
            )
        }
    }
}
