/*
 * Marks the reported users as speaking and gives each of them a timer that clears that state one
 * second later. A new update for a user cancels that user's running timer and starts a fresh one,
 * so the speaking state lasts until one second after that user's latest update.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingsMediaData
import kotlinx.coroutines.launch

internal class UpdateSpeakingAction(
    private val data: RTCPMeetingsMediaData, private val repository: RTCPMeetingsRepository
) {

    suspend fun run() {

        with(repository) {
            data.userIds?.let {
                for (id in it) {
                    val existingTimerTask = inMemoryDataSource.speakingTimerJobs[id]
                    existingTimerTask?.let { job ->
                        if (job.isActive) {
                            job.cancel()
                            inMemoryDataSource.speakingTimerJobs.remove(id)
                        }
                    }

                    val job = coroutineScope.launch(ioDispatcher) {
                        SpeakingResetTask(this@with, id).run(this)
                    }
                    inMemoryDataSource.speakingTimerJobs[id] = job
                }
                // Runs only after every listed user has a fresh timer, with the whole id list.
                localDataSource.updateAudioWeightAndSpeaking(inMemoryDataSource.conferenceId!!, it)
            }
        }
    }
}
