/*
 * Builds the list of members shown on stage, putting spotlight members first when spotlight is on,
 * and binds a video to every member it returns.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

internal class StageMembersCombiner(
    private val repository: RTCPMeetingsRepository
) {
    suspend operator fun invoke(
        spotLightEnabled: Boolean,
        speakersRestricted: Boolean,
        stageMembers: List<RTCPMeetingsMember>,
        spotLightMembers: List<RTCPMeetingsMember>
    ): List<RTCPMeetingsMember> {
        Log.d(message = "getStageMembers called spotLightEnabled = $spotLightEnabled, speakersRestricted = $speakersRestricted, stageMembers = $stageMembers, spotLightMembers = $spotLightMembers")
        val activeSpeakers = mutableListOf<RTCPMeetingsMember>()
        if (spotLightEnabled) {
            activeSpeakers.addAll(spotLightMembers.map { member -> member.attachMeetingVideo("getSpotLightMembers") })
            // With exactly seven spotlight members or speakers restricted, no stage members are
            // added.
            if (!speakersRestricted && spotLightMembers.size != 7
            ) {
                // Free slots are maxActiveSpeakerCount, or 7 when unset, minus the spotlight
                // count. Example: 7 slots, 3 spotlight, 6 stage members gives 6 > 4, so only the
                // first 4 stage members are added.
                if (stageMembers.size <= ((repository.inMemoryDataSource.maxActiveSpeakerCount
                        ?: 7) - spotLightMembers.size)
                ) {
                    activeSpeakers.addAll(stageMembers.map { member -> member.attachMeetingVideo("getStageMembers") })
                } else {
                    // coerceAtLeast(0) keeps the end index from going negative when spotlight
                    // members exceed the limit, giving an empty slice.
                    activeSpeakers.addAll(stageMembers.subList(0, ((repository.inMemoryDataSource.maxActiveSpeakerCount
                        ?: 7) - spotLightMembers.size).coerceAtLeast(0)).map { member -> member.attachMeetingVideo("getStageMembers") })
                }
            }
        } else {
            activeSpeakers.addAll(stageMembers.map { member -> member.attachMeetingVideo("getStageMembers") })
        }
        return activeSpeakers.toList()
    }

    // Binds the local or remote video to the member and syncs its sink with the member's video state
    private fun RTCPMeetingsMember.attachMeetingVideo(logPrefix: String): RTCPMeetingsMember {
        // The member is changed in place, so the returned list holds the same objects the caller
        // passed in. The local user takes priority, then a USER-type member with a streamId; any
        // other member is logged and gets no video.
        meetingVideo = if (rtcpUserId == repository.inMemoryDataSource.configurations?.userId) {
            repository.mediaConnectionDataSource.getLocalMeetingVideo()
        } else if (streamId != null && viewType == ViewType.USER) {
            repository.mediaConnectionDataSource.getMeetingVideo(streamId!!)
        } else {
            Log.d(message = "$logPrefix  mm $this")
            null
        }
        meetingVideo?.videoSink?.updateVideoTrackState(videoEnabled)
        return this
    }
}
