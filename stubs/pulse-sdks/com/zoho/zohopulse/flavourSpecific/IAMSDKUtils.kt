// Stand-in for the app's wrapper around its sign-in (OAuth) SDK, which no package registry serves.
// It signs nobody in: the token is a fixed development token that the pulse server stand-in
// (stubs/pulse-server) accepts, and no custom headers are added.
package com.zoho.zohopulse.flavourSpecific

import android.content.Context

class IAMSDKUtils(@Suppress("UNUSED_PARAMETER") context: Context) {
    fun getToken(@Suppress("UNUSED_PARAMETER") context: Context): String = DEV_TOKEN

    companion object {
        const val DEV_TOKEN = "pulse-dev-token"

        @JvmStatic
        fun getCustomHeaders(): Map<String, String?>? = null
    }
}
