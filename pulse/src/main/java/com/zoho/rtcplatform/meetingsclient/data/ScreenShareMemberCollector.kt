/*
 * Casts each upstream value to a member, attaches the current screen-share video, syncs its sink
 * with videoEnabled, then forwards it downstream; a null value passes through untouched.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import kotlinx.coroutines.flow.FlowCollector

internal class ScreenShareMemberCollector<T>(
    private val collector: FlowCollector<RTCPMeetingsMember?>,
    private val repository: RTCPMeetingsRepository
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Values must be members or null, since any other type fails this cast.
        val user = value as RTCPMeetingsMember?
        user?.meetingVideo = repository.mediaConnectionDataSource.getScreenShareMeetingVideo()
        user?.meetingVideo?.videoSink?.updateVideoTrackState(user.videoEnabled)
        collector.emit(user)

    }
}
