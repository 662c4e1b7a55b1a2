/*
 * Value holder for one stream id, compared by value as a data class.
 */
package com.zoho.rtcp_core.rtcp

data class VideoSinkDetails(val streamId: String)
