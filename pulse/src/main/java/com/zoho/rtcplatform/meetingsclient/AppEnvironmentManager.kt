/*
 * Keeps one application Context for the meetings client; setting it also forwards the Context to
 * AppContextManager, and reading it before any set throws.
 */
package com.zoho.rtcplatform.meetingsclient

import android.annotation.SuppressLint
import android.content.Context
import com.zoho.rtcp_core.connection.AppContextManager
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientException

@SuppressLint("StaticFieldLeak")
object AppEnvironmentManager {
    /**
     * Holds a Context in a static reference, which is why the StaticFieldLeak lint check is
     * suppressed.
     */
    private var ctx: Context? = null

    /**
     * Set before the client starts; reading it before then throws, as getApplicationContext does.
     */
    var applicationContext: Context
        /**
         * JvmName avoids a JVM signature clash with the explicit getApplicationContext function
         * below.
         */
        @JvmName("applicationContext") get() = getApplicationContext()
        set(context) {
            ctx = context
            AppContextManager.setApplicationContext(context)
        }

    fun getApplicationContext(): Context =
        ctx ?: throw RTCPMeetingsClientException("Context not found! Please set the application context by setting AppEnvironmentManager.applicationContext before initializing RTCPMeetingsClient.")


}
