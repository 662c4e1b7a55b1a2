package com.zoho.rtcp_ui.domain

import android.content.Context
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsRemoteConfigs as RTCPMeetingsClientConfigs

data class RTCPMeetingsRemoteConfigs
    (
    /**
     *
     * RTCP account domain.
     * */
    val baseUrl: String,
    /**
     *
     * Your organization name that is shared to initialize the SDK
     * */
    val appName: String,
    /**
     * Determines whether custom domain is available or not.
     */
    val isCustomDomain: Boolean,
    )

/**
 * packageName is not part of the UI config. It always comes from the given Context, so the client
 * config carries the running app's package.
 */
internal fun RTCPMeetingsRemoteConfigs.toRTCPMeetingsClientEntity(context: Context): RTCPMeetingsClientConfigs {
    return RTCPMeetingsClientConfigs(
        baseUrl = this.baseUrl,
        appName = this.appName,
        bundleId = context.packageName,
        isCustomDomain = this.isCustomDomain,
    )
}
