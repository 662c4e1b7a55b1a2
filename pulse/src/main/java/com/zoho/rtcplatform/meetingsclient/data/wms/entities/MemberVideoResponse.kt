/*
 * Decodes a member's video mute flag, which is false when absent from the input.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
data class MemberVideoResponse(
    val muted: Boolean = false,
)
