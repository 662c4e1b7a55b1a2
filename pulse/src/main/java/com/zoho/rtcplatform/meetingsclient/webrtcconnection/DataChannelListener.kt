/*
 * Bridges the data channel connection to the meetings media flow. Signalling callbacks (offer,
 * connected, failed) and decoded audio, video and grid messages become RTCPMeetingsMediaData
 * events on the producer channel. A reconnection does not emit an event; instead, the data channel
 * is rebuilt through the shared data source. Video messages are reordered to match the stream
 * order of the video down-stream connection held by that same data source.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

import com.zoho.rtcp_core.connection.IceCandidate
import com.zoho.rtcp_core.rtcp.TurnServer
import com.zoho.rtcplatform.logging.Log
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/**
 * turnServer and webSocketConnected are used only to rebuild the connection on reconnection.
 */
internal class DataChannelListener(
    private val producerScope: ProducerScope<RTCPMeetingsMediaData>,
    private val dataSource: RTCPMeetingsMediaConnectionDataSource,
    private val turnServer: TurnServer,
    private val webSocketConnected: () -> Boolean
) : DataChannelConnection.DataChannelConnectionListener {
    override fun onDataReceived(data: Map<String, JsonElement>) {
        Log.d(msg = "startDataChannelConnection: onDataReceived data $data")
        // Only maps with an opr key are parsed; opr values other than the two below fall through
        // the when and send nothing.
        if (data.isNullOrEmpty().not() && data?.contains("opr") == true) {
            when (data["opr"]?.jsonPrimitive?.contentOrNull) {
                "grid_page_info" -> {
                    // Every page_details key must parse as Int, and every value must be a JSON
                    // object of primitives; for example {"2": {"a": "x"}} becomes {2: {a=x}}. A
                    // non-numeric key makes toInt throw, and a missing page_details sends null
                    // details.
                    val gridDetails =
                        data["page_details"]?.jsonObject?.mapKeys { it.key.toInt() }?.mapValues {
                            it.value.jsonObject.mapValues { details ->
                                details.value.jsonPrimitive.content
                            }
                        }
                    producerScope.trySend(
                        RTCPMeetingsMediaData(
                            MediaConnectionOperation.GRID_DETAILS,
                            gridPageDetails = gridDetails
                        )
                    )
                }

                "showvideo" -> {
                    // Every timestamp_info value must be a numeric primitive, because long throws
                    // otherwise. pageno becomes null when it is absent or not an int.
                    val timeStampInfo =
                        data["timestamp_info"]?.jsonObject?.mapValues { entity ->
                            entity.value.jsonPrimitive.long
                        }
                    producerScope.trySend(
                        RTCPMeetingsMediaData(
                            MediaConnectionOperation.GRID_TIMESTAMP,
                            gridPageNumber = data["pageno"]?.jsonPrimitive?.intOrNull,
                            streamIdTimestamp = timeStampInfo
                        )
                    )
                }
            }
        }
    }

    override fun onOfferCreated(sdp: String, iceCandidate: IceCandidate, reconnection: Boolean) {
        Log.d(msg = "startDataChannelConnection: onOfferCreated sdp $sdp iceCandidate$iceCandidate")
        producerScope.trySend(
            RTCPMeetingsMediaData(
                MediaConnectionOperation.OFFER,
                sdp = sdp,
                reconnection = reconnection,
                iceCandidate = iceCandidate
            )
        )
    }

    override fun onReconnection() {
        Log.d(msg = "startDataChannelConnection: onReconnection called")
        // Rebuild the data channel and send a fresh offer
        dataSource.coroutineScope.launch(context = producerScope.coroutineContext) {
            dataSource.dataChannelConnection?.createConnection(turnServer, webSocketConnected)
            dataSource.dataChannelConnection?.createOffer()
        }
    }

    override fun onConnected(reconnection: Boolean) {
        Log.d(msg = "startDataChannelConnection: onConnected ")
        producerScope.trySend(
            RTCPMeetingsMediaData(
                MediaConnectionOperation.CONNECTED,
                reconnection = reconnection
            )
        )
    }

    override fun onFailed() {
        Log.d(msg = "startDataChannelConnection: onFailed ")
        producerScope.trySend(RTCPMeetingsMediaData(MediaConnectionOperation.FAILED))
    }

    override fun onAudioMessage(userId: List<String>) {
        Log.d(msg = "startDataChannelConnection: onAudioMessage userId $userId ")
        // The user id list is forwarded as is, in the order received.
        producerScope.trySend(RTCPMeetingsMediaData(MediaConnectionOperation.AUDIO_MESSAGE, userIds = userId))
    }

    override fun onVideoMessage(
        streamIdUserId: Map<String, String>,
        streamIdTimestamp: Map<String, Long>?
    ) {
        Log.d(msg = "startDataChannelConnection: onVideoMessage streamIdUserId $streamIdUserId streamIdTimestamp $streamIdTimestamp")
        val streamIds = dataSource.videoDownStreamConnection?.streamIds
        // Without known down-stream stream ids nothing is sent, because there is no order to
        // apply.
        if (streamIds != null && streamIds.isNotEmpty()) {
            // Order the entries by the position of their stream id in the down stream connection
            val sortedStreamIdUserId = streamIdUserId?.toList()?.sortedBy {
                streamIds.indexOf(it.first)
            }?.toMap()
            Log.d(msg = "startDataChannelConnection: onVideoMessage streamIdUserId $streamIdUserId streamIdTimestamp $streamIdTimestamp")
            // userIds and streamIds come from the same sorted map, so position i in each list
            // belongs together; the timestamps pass through unsorted.
            producerScope.trySend(
                RTCPMeetingsMediaData(
                    MediaConnectionOperation.VIDEO_MESSAGE,
                    userIds = sortedStreamIdUserId?.values?.toList(),
                    streamIds = sortedStreamIdUserId?.keys?.toList(),
                    streamIdUserId = sortedStreamIdUserId,
                    streamIdTimestamp = streamIdTimestamp
                )
            )
        }
    }
}
