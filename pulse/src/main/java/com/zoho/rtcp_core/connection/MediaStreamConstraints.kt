/*
 * Holds optional constraints for each kind; null means that kind isn't requested.
 */
package com.zoho.rtcp_core.connection

internal data class MediaStreamConstraints(
    val audio: AudioTrackConstraints? = null,
    val video: VideoTrackConstraints? = null,
    val screenShare: ScreenShareTrackConstraints? = null
)
