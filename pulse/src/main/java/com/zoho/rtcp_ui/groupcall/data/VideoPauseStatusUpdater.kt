/*
 * Pauses outgoing video on request, recording in the pause state that it did, so resume restores
 * only video it paused.
 */
package com.zoho.rtcp_ui.groupcall.data

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient

internal suspend fun updateVideoPauseStatus(
    camMuted: Boolean,
    pause: Boolean,
    repository: MeetingRepository
) {
    // Camera live and pause requested: mark true, switch video off.
    if (!camMuted && pause) {
        repository.inMemoryDataSource.updatePauseState(true)
        RTCPMeetingsClient.instance().updateVideoStatus(false)
    } else {
        // Camera already muted: nothing to pause, clear the record.
        if (pause) {
            repository.inMemoryDataSource.updatePauseState(null)
        } else {
            // Resume with a null or false record leaves video untouched and clears it.
            val isPause = repository.inMemoryDataSource.pauseState.value ?: run {
                repository.inMemoryDataSource.updatePauseState(null)
                return
            }

            if (isPause == false) {
                repository.inMemoryDataSource.updatePauseState(null)
                return
            }
            // Video was paused by us earlier, so resume it
            repository.inMemoryDataSource.updatePauseState(false)
            RTCPMeetingsClient.instance().updateVideoStatus(true)
        }
    }
}
