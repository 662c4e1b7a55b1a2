package com.zoho.rtcplatform.meetingsclient.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class SpeakingResetTask(private val repository: RTCPMeetingsRepository, private val id: String) {

    // Clears the speaking state one second later unless the timer was cancelled meanwhile.
    suspend fun run(scope: CoroutineScope) {
        delay(1000)
        // Skips the reset if cancellation arrived after the delay had already resumed.
        if (scope.isActive) {
            with(repository) {
                localDataSource.resetSpeaking(inMemoryDataSource.conferenceId!!, id)
            }
        }
    }
}
