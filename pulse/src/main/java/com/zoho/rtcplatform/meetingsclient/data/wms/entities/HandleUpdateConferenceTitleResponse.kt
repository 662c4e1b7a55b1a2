/*
 * Holds a decoded conference title update; callers can read only conferenceId and title, while the
 * private fields are still serialized.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
data class HandleUpdateConferenceTitleResponse(
    private val actionUserId: String?,
    private val module: String?,
    private val opr: String?,
    val conferenceId: String?,
    private val messageTime: Long?,
    val title: String?
)
