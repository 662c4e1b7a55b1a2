package com.zoho.rtcplatform

import android.os.Build

/**
 * What the SDK tells its servers about the device.
 */
interface Platform {
    /** The operating system's code in the push registration. */
    val osCode: String

    fun userAgent(appName: String): String
}

class AndroidPlatform : Platform {
    override val osCode: String = "android"

    override fun userAgent(appName: String): String =
        "$appName (Android ${Build.VERSION.RELEASE}; SDK ${Build.VERSION.SDK_INT}; ${Build.MANUFACTURER} ${Build.MODEL})"
}
