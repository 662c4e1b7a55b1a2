/*
 * Holds one member's conference, identity, member type and audio/video state as decoded by
 * kotlinx.serialization; every property is nullable.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key cohostsDetails fills coHostsDetails, and messageTime and memberConnectionMode are
 * private, so they are decoded but cannot be read outside this class.
 */
@Serializable
internal data class HandleUserInResponse(
    val conferenceId: String?,
    private val messageTime: Long?,
    val userName: String?,
    val userId: String?,
    val memberType: String?,
    private val memberConnectionMode: String?,
    val audio: MemberAudioResponse?,
    val video: MemberVideoResponse?,
    @SerialName("cohostsDetails")
    val coHostsDetails: CoHostsDetailsResponse?
)
