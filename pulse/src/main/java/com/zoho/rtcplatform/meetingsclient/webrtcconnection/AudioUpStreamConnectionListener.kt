/*
 * Turns audio up-stream connection callbacks into RTCPMeetingsMediaData events on the producer
 * channel: the local offer with its ICE candidate, then connected or failed. Each event is logged
 * before it is sent.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

import com.zoho.rtcp_core.connection.IceCandidate
import com.zoho.rtcplatform.logging.Log
import kotlinx.coroutines.channels.ProducerScope

internal class AudioUpStreamConnectionListener(
    private val producerScope: ProducerScope<RTCPMeetingsMediaData>
) : UpStreamConnection.UpStreamConnectionListener {
    override fun onOfferCreated(sdp: String, iceCandidate: IceCandidate, reconnection: Boolean) {
        // The full SDP text is written to the debug log here.
        Log.d(msg = "startAudioUpStreamConnection: onOfferCreated() called with: sdp = $sdp, iceCandidate = $iceCandidate, reconnection = $reconnection")
        // The reconnection flag is forwarded unchanged together with the SDP and candidate.
        producerScope.trySend(
            RTCPMeetingsMediaData(
                mediaOperation = MediaConnectionOperation.OFFER,
                sdp = sdp,
                iceCandidate = iceCandidate,
                reconnection = reconnection
            )
        )
    }

    override fun onConnected(reconnection: Boolean) {
        Log.d(msg = "startAudioUpStreamConnection: onConnected() called with: reconnection = $reconnection")
        // The flag that tells the consumer whether this connection followed a reconnection is
        // copied into the event.
        producerScope.trySend(
            RTCPMeetingsMediaData(
                mediaOperation = MediaConnectionOperation.CONNECTED,
                reconnection = reconnection
            )
        )
    }

    override fun onFailed() {
        Log.d(msg = "startAudioUpStreamConnection: onFailed called")
        producerScope.trySend(RTCPMeetingsMediaData(MediaConnectionOperation.FAILED))
    }
}
