/*
 * Holds the immutable remote configuration values, including whether a custom domain is used.
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

data class RTCPMeetingsRemoteConfigs(
    val baseUrl: String,
    val appName: String,
    val bundleId: String,
    val isCustomDomain: Boolean
)
