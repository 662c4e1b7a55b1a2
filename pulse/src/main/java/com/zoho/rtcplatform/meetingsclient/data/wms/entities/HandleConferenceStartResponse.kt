/*
 * Holds a conference-start message decoded with kotlinx.serialization: conference metadata, TURN
 * credentials, media server addresses, per-member raw JSON and nested downstream audio and video
 * offers. Nullable properties without defaults must still appear as keys in the JSON unless the
 * decoder's configuration relaxes this.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Absent mixing or waiting-room flags decode as false. The JSON key "ttl" fills meetingTimeLimit,
 * which is -1 when absent. "expiryalertbannertiming" becomes an empty list when absent.
 */
@Serializable
internal data class HandleConferenceStartResponse(
    val title: String?,
    val conferenceHostId: String?,
    val connectionDataMode: Int?,
    val conferenceHostName: String?,
    val conferenceId: String?,
    val startTime: Long?,
    val speakerCount: Int?,
    val messageTime: Long?,
    val conferenceType: String?,
    val isMixingEnabled: Boolean = false,
    val sessionId: String?,
    val offerDetails: ConferenceStartOfferDetailsResponse?,
    val turnUserName: String?,
    val turnCredential: String?,
    val invitedMembersObject: Map<String, JsonObject>?,
    val scope : Map<String ,String>?,
    val turnServers: List<String>?,
    val mediaServerDomain: String?,
    val mediaServerIp: String?,
    val videoGridStreamIds: List<String>?,
    val videoGridPageDetails: VideoGridPageDetailsResponse?,
    val isWaitingRoomEnabled: Boolean = false,
    @SerialName("ttl") val meetingTimeLimit: Long = -1L,
    @SerialName("expiryalertbannertiming") val expiryAlertBannerTiming: List<Long> = emptyList()
) {
    /**
     * Either media kind may be null independently.
     */
    @Serializable
    data class ConferenceStartOfferDetailsResponse(val audio: DownStreamAudioOfferResponse?, val video: DownStreamVideoOfferResponse?) {
        /**
         * Pairs the offer SDP with its remote ICE candidates and stream ids.
         */
        @Serializable
        data class DownStreamAudioOfferResponse(val offerSdp: String?, val remoteIceCandidates: List<RemoteIceCandidatesResponse>?, val streamIds: List<String>?)

        /**
         * Has the same shape as the audio offer but stays a separate type.
         */
        @Serializable
        data class DownStreamVideoOfferResponse(val offerSdp: String?, val remoteIceCandidates: List<RemoteIceCandidatesResponse>?, val streamIds: List<String>?)
    }
}
