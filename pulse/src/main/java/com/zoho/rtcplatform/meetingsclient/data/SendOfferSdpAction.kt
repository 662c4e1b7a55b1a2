/*
 * Sends the offer SDP and its ICE candidate for the current conference in data-channel mode, and
 * logs a failed send instead of throwing it.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingConnectionMode
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingsMediaData

internal class SendOfferSdpAction(
    private val repository: RTCPMeetingsRepository, private val data: RTCPMeetingsMediaData
) {

    suspend fun run() {

        with(repository) {
            // A null conference id, SDP or ICE candidate throws NullPointerException before
            // anything is sent.
            val result = remoteDataSource.sendOfferSDP(
                inMemoryDataSource.conferenceId!!,
                MeetingConnectionMode.DATA_CHANNEL,
                data.sdp!!,
                data.iceCandidate?.candidate!!,
                data.reconnection
            )

            if (!result.isSuccess) {
                // Only the cause's message is logged, so it is null when the error has no cause.
                result.error!!.also { Log.e(message = it.cause?.message, cause = it.cause) }
            }
        }
    }
}
