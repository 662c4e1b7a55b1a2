/*
 * Pairs an optional native WebRTC stream with a local list of wrapped tracks; without a native
 * stream, tracks are only recorded and the id is a random UUID.
 */
package com.zoho.rtcp_core.connection

import org.webrtc.AudioTrack
import org.webrtc.VideoTrack
import java.util.UUID

class MediaStream(
    private val android: org.webrtc.MediaStream?,
    val id: String = android?.id ?: UUID.randomUUID().toString()
) {
    private val _tracks = mutableListOf<MediaStreamTrack>()
    private val tracks = _tracks as List<MediaStreamTrack>

    /**
     * The native add depends on the runtime type of track.android, and any other type throws
     * before the track is recorded, so the list stays in step with the native stream.
     */
    fun addTrack(track: MediaStreamTrack) {
        android?.apply {
            when (track.android) {
                is AudioTrack -> addTrack(track.android)
                is VideoTrack -> addTrack(track.android)
                else -> error("Unknown MediaStreamTrack kind: ${track.kind}")
            }
        }

        _tracks.add(track)
    }

    fun getTrackById(
        id: String
    ) = tracks.firstOrNull { it.id == id }
}
