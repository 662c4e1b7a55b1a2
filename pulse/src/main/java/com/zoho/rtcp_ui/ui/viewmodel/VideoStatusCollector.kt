package com.zoho.rtcp_ui.ui.viewmodel

import android.util.Log

/** Collects video-mute status values and updates camera state. */
internal class VideoStatusCollector(private val model: ActiveSpeakerViewModel) {
    suspend fun collect(value: Boolean?) {
        Log.d("RTCP", "getVideoStatus " + value)
        // Only false marks the camera muted; true and null both unmute.
        model.camMuted.value = value == false
    }
}
