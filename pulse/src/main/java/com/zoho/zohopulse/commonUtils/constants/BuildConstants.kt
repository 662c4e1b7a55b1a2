package com.zoho.zohopulse.commonUtils.constants

/**
 * Where the app finds its servers. Both point at this machine's loopback (the pulse server
 * stand-in); `-Dpulse.api.url=...` changes them.
 */
object BuildConstants {
    @JvmField
    var PULSE_API_URL: String = System.getProperty("pulse.api.url", "http://127.0.0.1:8790/")!!

    @JvmField
    var DOWNLOAD_SERVER_URL: String = System.getProperty("pulse.download.url", PULSE_API_URL.trimEnd('/'))!!

    /** A custom domain is in use when this is not empty. */
    @JvmField
    var customDomain: String = ""
}
