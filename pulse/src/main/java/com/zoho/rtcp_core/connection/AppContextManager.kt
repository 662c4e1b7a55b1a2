package com.zoho.rtcp_core.connection

import android.annotation.SuppressLint
import android.content.Context

/**
 * The application context the media layer needs (permission checks, cameras).
 */
@SuppressLint("StaticFieldLeak")
object AppContextManager {
    lateinit var applicationContext: Context
        private set

    fun setApplicationContext(context: Context) {
        applicationContext = context.applicationContext ?: context
    }
}
