/*
 * Requests the member-count flow and collects it on success; each non-null count is stored, and a
 * count above one sets hadParticipantsJoined.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

/** Subscribes to the participant-count flow and collects it. */
internal class ParticipantCountFetcher(private val model: ActiveSpeakerViewModel) {
    suspend fun run() {
        val participantCount = RTCPMeetingsClient.instance().getMeetingsMemberCount()
        if (participantCount.isSuccess) {
            // Suspends while the flow stays active.
            participantCount.data?.collectLatest(ParticipantCountCollector(model)::collect)
        }
    }
}
