package com.zoho.rtcplatform.logging

/**
 * The SDK's log, written to the Android log under the tag "RTCPMeetings" unless a tag is given.
 * Callers name the text message or msg, and the throwable throwable, cause or exception.
 */
internal object Log {
    private const val TAG = "RTCPMeetings"

    fun d(tag: String? = null, msg: String? = null, message: String? = null) {
        android.util.Log.d(if (msg ?: message != null) tag ?: TAG else TAG, msg ?: message ?: tag ?: "")
    }

    fun e(message: String? = null, throwable: Throwable? = null, cause: Throwable? = null, exception: Throwable? = null) {
        android.util.Log.e(TAG, message ?: "", throwable ?: cause ?: exception)
    }
}
