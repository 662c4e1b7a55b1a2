/*
 * Turns each audio down-stream connection callback into one RTCPMeetingsMediaData event on the
 * producer channel, tagged with a MediaConnectionOperation and logged first. The collector of that
 * channel receives the answer, reconnection, connected and failed events in the order the
 * connection reports them.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

import com.zoho.rtcp_core.connection.IceCandidate
import com.zoho.rtcplatform.logging.Log
import kotlinx.coroutines.channels.ProducerScope

internal class AudioDownStreamConnectionListener(
    private val producerScope: ProducerScope<RTCPMeetingsMediaData>
) : DownStreamConnection.DownStreamConnectionListener {
    override fun onAnswerCreated(
        sdp: String,
        iceCandidate: IceCandidate,
        reconnection: Boolean
    ) {
        Log.d(msg = "startAudioDownStreamConnection onAnswerCreated: iceCandidate $iceCandidate")
        // trySend never suspends, so the callback returns at once; on a full or closed channel it
        // returns a failure result instead of throwing.
        producerScope.trySend(
            RTCPMeetingsMediaData(
                mediaOperation = MediaConnectionOperation.ANSWER,
                sdp = sdp,
                iceCandidate = iceCandidate,
                reconnection = reconnection
            )
        )
    }

    override fun onReconnection() {
        Log.d(msg = "startAudioDownStreamConnection onReconnection")
        // The event carries only the operation, with no SDP, candidate or reconnection flag.
        producerScope.trySend(RTCPMeetingsMediaData(MediaConnectionOperation.RECONNECTION))
    }

    override fun onConnected(reconnection: Boolean) {
        Log.d(msg = "startAudioDownStreamConnection onConnected reconnection $reconnection")
        producerScope.trySend(
            RTCPMeetingsMediaData(
                mediaOperation = MediaConnectionOperation.CONNECTED,
                reconnection = reconnection
            )
        )
    }

    override fun onFailed() {
        Log.d(msg = "startAudioDownStreamConnection onFailed")
        producerScope.trySend(RTCPMeetingsMediaData(MediaConnectionOperation.FAILED))
    }
}
