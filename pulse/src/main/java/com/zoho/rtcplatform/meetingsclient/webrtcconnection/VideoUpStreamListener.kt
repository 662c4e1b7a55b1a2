/*
 * Adapts upstream connection callbacks into RTCPMeetingsMediaData events sent through a producer
 * channel without suspending. An offer carries its SDP, ICE candidate and reconnection flag.
 * Connected and failed events carry only their status.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

import com.zoho.rtcp_core.connection.IceCandidate
import com.zoho.rtcplatform.logging.Log

import kotlinx.coroutines.channels.ProducerScope

class VideoUpStreamListener(private val producerScope: ProducerScope<in RTCPMeetingsMediaData>) :UpStreamConnection.UpStreamConnectionListener{

    /**
     * The OFFER event takes the reconnection flag from the caller, so the collector can tell a
     * fresh offer from one made while reconnecting.
     */
    override fun onOfferCreated(sdp: String, iceCandidate: IceCandidate, reconnection: Boolean) {
        Log.d(message = "startVideoUpStreamConnection: onOfferCreated called")
        producerScope.trySend(
            RTCPMeetingsMediaData(
                mediaOperation = MediaConnectionOperation.OFFER, sdp = sdp, reconnection = reconnection, iceCandidate = iceCandidate
            )
        )
    }

    override fun onConnected(reconnection: Boolean) {
        Log.d(message = "startVideoUpStreamConnection: onConnected called")
        producerScope.trySend(
            RTCPMeetingsMediaData(mediaOperation = MediaConnectionOperation.CONNECTED, reconnection = reconnection)
        )
    }

    /**
     * No reconnection flag is passed, so it defaults to false.
     */
    override fun onFailed() {
        Log.d(message = "startVideoUpStreamConnection: onFailed called")
        producerScope.trySend(
            RTCPMeetingsMediaData(mediaOperation = MediaConnectionOperation.FAILED)
        )
    }
}
