/*
 * Holds a muted flag decoded with kotlinx.serialization, which falls back to false when the field
 * is absent.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
data class AVStatusResponse(
    val muted: Boolean = false
)
