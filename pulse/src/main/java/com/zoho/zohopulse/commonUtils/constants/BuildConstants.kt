package com.zoho.zohopulse.commonUtils.constants

/**
 * Where the app finds its servers. Both point at this machine's loopback (the pulse server
 * stand-in); `-Dpulse.api.url=...` changes them. The names keep the form the callers use.
 */
object BuildConstants {
    @JvmField
    var pULSE_API_URL: String = System.getProperty("pulse.api.url", "http://127.0.0.1:8790/")!!

    @JvmField
    var dOWNLOAD_SERVER_URL: String = System.getProperty("pulse.download.url", pULSE_API_URL.trimEnd('/'))!!

    /** A custom domain is in use when this is not empty. */
    @JvmField
    var customDomain: String = ""
}
