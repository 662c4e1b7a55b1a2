/*
 * Decoded screen-share-end message naming the conference, the sharer and the message time, any of
 * which may be null.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
data class HandleScreenShareEndResponse(
    val conferenceId: String?,
    val screenSharerId: String?,
    val messageTime: Long?
)
