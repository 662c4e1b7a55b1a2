/*
 * Turns screen-share down-stream connection callbacks into RTCPMeetingsMediaData events on the
 * producer channel, one per callback and without logging. Besides the answer, reconnection,
 * connected and failed events it shares with the audio listener, it reports the remote
 * screen-share stream id.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

import com.zoho.rtcp_core.connection.IceCandidate
import kotlinx.coroutines.channels.ProducerScope

internal class ScreenShareDownStreamConnectionListener(
    private val producerScope: ProducerScope<RTCPMeetingsMediaData>
) : DownStreamConnection.DownStreamConnectionListener {
    override fun onAnswerCreated(
        sdp: String,
        iceCandidate: IceCandidate,
        reconnection: Boolean
    ) {
        producerScope.trySend(
            RTCPMeetingsMediaData(
                MediaConnectionOperation.ANSWER,
                sdp = sdp,
                iceCandidate = iceCandidate,
                reconnection = reconnection
            )
        )
    }

    /**
     * The screen-share stream id is the event's only payload besides the operation.
     */
    override fun onRemoteVideo(screenShareStreamId: String) {
        producerScope.trySend(
            RTCPMeetingsMediaData(
                MediaConnectionOperation.REMOTE_VIDEO,
                screenShareStreamId = screenShareStreamId
            )
        )
    }

    override fun onReconnection() {
        // RECONNECTION and FAILED carry no fields besides the operation itself.
        producerScope.trySend(
            RTCPMeetingsMediaData(
                MediaConnectionOperation.RECONNECTION
            )
        )
    }

    override fun onConnected(reconnection: Boolean) {
        producerScope.trySend(
            RTCPMeetingsMediaData(
                mediaOperation = MediaConnectionOperation.CONNECTED,
                reconnection = reconnection
            )
        )
    }

    override fun onFailed() {
        producerScope.trySend(
            RTCPMeetingsMediaData(
                MediaConnectionOperation.FAILED
            )
        )
    }
}
