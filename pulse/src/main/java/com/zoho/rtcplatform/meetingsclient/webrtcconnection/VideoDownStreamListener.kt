/*
 * Adapts downstream connection callbacks into RTCPMeetingsMediaData events and sends them into a
 * coroutine producer channel, so the collector sees answers, reconnection starts, connections and
 * failures as messages. It logs each callback before it sends.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

import com.zoho.rtcp_core.connection.IceCandidate
import com.zoho.rtcplatform.logging.Log

import kotlinx.coroutines.channels.ProducerScope

class VideoDownStreamListener(private val producerScope:ProducerScope<in RTCPMeetingsMediaData>):DownStreamConnection.DownStreamConnectionListener {

    override fun onAnswerCreated(sdp: String, iceCandidate: IceCandidate, reconnection: Boolean) {
        Log.d(message = "startVideoDownStreamConnection: onAnswerCreated called")
        // trySend never suspends, so the callback returns at once; if the channel is closed or
        // full, this event is not delivered.
        producerScope.trySend(
            RTCPMeetingsMediaData(
                mediaOperation = MediaConnectionOperation.ANSWER, sdp = sdp, reconnection = reconnection, iceCandidate = iceCandidate
            )
        )
    }

    /**
     * Only the operation is set, so reconnection stays false here.
     */
    override fun onReconnection() {
        Log.d(message = "startVideoDownStreamConnection: onReconnection called")
        producerScope.trySend(
            RTCPMeetingsMediaData(mediaOperation = MediaConnectionOperation.RECONNECTION)
        )
    }

    override fun onConnected(reconnection: Boolean) {
        Log.d(message = "startVideoDownStreamConnection: onConnected called")
        producerScope.trySend(
            RTCPMeetingsMediaData(mediaOperation = MediaConnectionOperation.CONNECTED, reconnection = reconnection)
        )
    }

    /**
     * FAILED carries no flag, so reconnection defaults to false even during a reconnect attempt.
     */
    override fun onFailed() {
        Log.d(message = "startVideoDownStreamConnection: onFailed called")
        producerScope.trySend(
            RTCPMeetingsMediaData(mediaOperation = MediaConnectionOperation.FAILED)
        )
    }

}
