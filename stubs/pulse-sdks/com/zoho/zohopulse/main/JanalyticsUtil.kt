// Stand-in for the app's analytics wrapper (its SDK is not served): events and exceptions are
// only written to the log.
package com.zoho.zohopulse.main

import android.util.Log
import org.json.JSONObject

object JanalyticsUtil {
    @JvmStatic
    @JvmOverloads
    fun trackEvent(group: String, event: String, properties: JSONObject? = null) {
        Log.d("Analytics", "$group/$event ${properties ?: ""}")
    }

    @JvmStatic
    fun addZanalyticsException(throwable: Throwable, properties: JSONObject?) {
        Log.d("Analytics", "exception ${throwable.message} ${properties ?: ""}")
    }
}
