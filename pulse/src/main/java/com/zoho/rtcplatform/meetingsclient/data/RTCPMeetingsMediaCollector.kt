/*
 * Routes each media event from the data channel flow to repository updates according to its
 * operation type. OFFER handling is launched on the repository scope, so emit returns without
 * waiting for it. Video, audio and grid-detail updates switch to the IO dispatcher and suspend
 * until they finish, so the upstream flow waits on them. Stream timestamps are written on the
 * collecting coroutine. CONNECTED and FAILED change the data channel reconnection flag in the
 * in-memory data source.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.MediaConnectionOperation
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingsMediaData
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class RTCPMeetingsMediaCollector(private val repository: RTCPMeetingsRepository) :
    FlowCollector<RTCPMeetingsMediaData> {
    override suspend fun emit(value: RTCPMeetingsMediaData) {
        when (value.mediaOperation) {
            MediaConnectionOperation.OFFER -> {
                // Launched rather than awaited, so later events can be collected while the offer
                // is still being handled. Exceptions thrown here go to the scope, not back through
                // emit.
                repository.coroutineScope.launch(repository.ioDispatcher) {
                    offerDataChannel(repository, value)
                }
            }

            MediaConnectionOperation.VIDEO_MESSAGE -> {
                Log.d(message = "startDataChannelConnection VIDEO_MESSAGE $value")
                // Timestamps are stored before the video update, and they are stored even when
                // userIds or streamIds are null.
                value.streamIdTimestamp?.let {
                    for (entry in it.entries)
                        repository.mediaConnectionDataSource.setTimestampToReceiveStream(
                            entry.key,
                            entry.value
                        )
                }
                // The video update runs only when both userIds and streamIds are present.
                // Otherwise only the timestamps above are applied.
                if (value.userIds != null && value.streamIds != null)
                    withContext(repository.ioDispatcher) {
                        videoMessageUpdate(repository, value)
                    }
            }

            MediaConnectionOperation.AUDIO_MESSAGE -> {
                withContext(repository.ioDispatcher) {
                    audioMessageUpdate(value, repository)
                }
            }

            // Each grid entry gets its own switch to the IO dispatcher. conferenceId must already
            // be set, or the !! throws out of emit and ends collection.
            MediaConnectionOperation.GRID_DETAILS -> value.gridPageDetails?.let {
                for (entry in it.entries)
                    withContext(repository.ioDispatcher) {
                        repository.localDataSource.updateGridPageDetails(
                            repository.inMemoryDataSource.conferenceId!!,
                            entry.key,
                            entry.value
                        )
                    }
            }

            MediaConnectionOperation.GRID_TIMESTAMP -> value.streamIdTimestamp?.let {
                for (entry in it.entries)
                    repository.mediaConnectionDataSource.setTimestampToReceiveStream(entry.key, entry.value)
            }

            MediaConnectionOperation.CONNECTED -> {
                // Only a CONNECTED event flagged as a reconnection resets the flag that FAILED
                // sets to true.
                if(value.reconnection)
                    repository.inMemoryDataSource.updateDataChannelReconnectionState(false)
                Log.d(message = "startDataChannelConnection CONNECTED $value")
            }

            MediaConnectionOperation.FAILED -> {
                repository.inMemoryDataSource.updateDataChannelReconnectionState(true)
                Log.d(message = "startDataChannelConnection FAILED $value")
            }

            else -> {}
        }
    }
}
