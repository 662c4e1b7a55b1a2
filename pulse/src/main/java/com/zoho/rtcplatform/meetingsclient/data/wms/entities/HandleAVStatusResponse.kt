package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A member's audio or video changed: whose connection (connectionHostId), who did it
 * (actionUserId), the new states and whether unmuting is now restricted for that member.
 */
@Serializable
internal data class HandleAVStatusResponse(
    val conferenceId: String?,
    val connectionHostId: String?,
    val actionUserId: String?,
    val audio: AVStatusResponse?,
    val video: AVStatusResponse?,
    @SerialName("unmuteRestricted")
    val unMuteRestricted: Boolean = false,
)
