/*
 * Describes the server's reply to an offer-SDP handshake as kotlinx.serialization data classes,
 * decoded in one pass from JSON. The top-level class carries meeting settings, TURN credentials,
 * the offer SDP with remote ICE candidates, member and invitee maps, and waiting-room, grid and
 * spotlight state. Nested types hold per-member and spotlight details.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import java.util.HashMap
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * A missing key falls back to its default: isMixingEnabled and isWaitingRoomEnabled become false,
 * meetingTimeLimit becomes -1 and expiryAlertBannerTiming becomes an empty list. Nullable fields
 * with no default must appear in the JSON, even as null, unless the Json instance is set to allow
 * missing nulls. Six fields read keys with other names, such as ttl for meetingTimeLimit and
 * unmuteRestricted for unMuteRestricted.
 */
@Serializable
internal data class HandleOfferSDPResponse(
    val title: String?,
    val conferenceHostId: String?,
    val connectionDataMode: Int?,
    val conferenceHostName: String?,
    val conferenceId: String?,
    val startTime: String?,
    val memberType: String?,
    val memberConnectionMode: String?,
    val muteDataMode: String?,
    val speakerCount: Int?,
    val messageTime: Long?,
    val conferenceType: String?,
    val connectionType: String?,
    val isMixingEnabled: Boolean = false,
    val sessionId: String?,
    val turnUserName: String?,
    val turnCredential: String?,
    val turnServers: List<String>?,
    val offerSdp: String?,
    val remoteIceCandidates: List<RemoteIceCandidatesResponse>?,
    val streamIds: List<String>?,
    val members: HashMap<String, MembersResponse>?,
    val host: HostResponse?,
    val ssrcList: List<String>?,
    val invitedMembersObject: HashMap<String, HashMap<String, JsonObject>>?,
    val isForceMuted: Boolean?,
    @SerialName("unmuteRestricted")
    val unMuteRestricted: Boolean?,
    val focusedMode: HashMap<String, JsonElement>?,
    val mediaServerIp: String?,
    val videoGridStreamIds: List<String>?,
    val videoGridPageDetails: VideoGridPageDetailsResponse?,
    val isWaitingRoomEnabled: Boolean = false,
    @SerialName("ttl")
    val meetingTimeLimit: Long = -1,
    @SerialName("expiryalertbannertiming")
    val expiryAlertBannerTiming: List<Long> = emptyList(),
    @SerialName("cohostsDetails")
    val coHostsDetails: CoHostsDetailsResponse?,
    val spotLightMode: SpotLightModeResponse?,
    @SerialName("waitingRoomParticipantsList")
    val waitingRoomRequestUserIds: List<String>?,
    @SerialName("rejectedParticipantsList")
    val waitingRoomRequestRejectedUserIds: List<String>?
) {
    // The id comes from the "zuid" key. If hasRequestedToSpeak is missing it becomes false, but an
    // explicit JSON null keeps it null.
    @Serializable
    data class MembersResponse(
        @SerialName("zuid")
        val id: String?,
        val name: String?,
        val memberType: String?,
        val hasRequestedToSpeak: Boolean? = false,
        val audio: MemberAudioResponse?,
        val video: MemberVideoResponse?,
        val hold: MemberHoldResponse?
    ) {
        /**
         * Keeps the hold status as a raw string. Under default decoder settings the status key
         * must be present, though its value may be null.
         */
        @Serializable
        data class MemberHoldResponse(val status: String?)
    }

    // If the enabled or restrict flags are missing they read as false. time and userIds have no
    // default.
    @Serializable
    data class SpotLightModeResponse(
        val actionUserId: String?,
        val enabled: Boolean = false,
        val restrictSpeakersAudio: Boolean = false,
        val restrictSpeakersVideo: Boolean = false,
        val time: Long?,
        val userIds: List<String>?
    )
}
