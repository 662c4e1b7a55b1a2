package com.zoho.zohopulse.commonUtils

import android.util.Log

/** Logs a caught throwable with its stack trace; nothing is rethrown. */
object PrintStackTrack {
    @JvmStatic
    fun printStackTrack(throwable: Throwable?) {
        Log.e("ZohoPulse", throwable?.message ?: "error", throwable)
    }
}
