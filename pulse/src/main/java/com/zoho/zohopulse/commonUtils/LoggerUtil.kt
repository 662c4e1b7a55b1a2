package com.zoho.zohopulse.commonUtils

import android.util.Log

object LoggerUtil {
    /** Logs a message of any length in chunks that fit one log line. */
    @JvmStatic
    fun largeLogger(tag: String, message: String) {
        message.chunked(3000).forEach { Log.d(tag, it) }
    }
}
