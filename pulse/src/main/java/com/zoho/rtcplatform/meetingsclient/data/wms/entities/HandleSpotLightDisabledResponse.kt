/*
 * Serializable data record of five nullable fields; callers can read only conferenceId, since the
 * other four are private.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
data class HandleSpotLightDisabledResponse(
    private val actionUserId: String?,
    private val module: String?,
    private val opr: String?,
    val conferenceId: String?,
    private val messageTime: Long?
)
