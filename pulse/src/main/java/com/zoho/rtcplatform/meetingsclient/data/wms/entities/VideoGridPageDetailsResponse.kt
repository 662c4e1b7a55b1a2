/*
 * Serializable response with a nullable count and nullable pages, keyed by integer to
 * string-to-string maps.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
internal data class VideoGridPageDetailsResponse(val count: Int?, val pages: Map<Int, Map<String, String>>?)
