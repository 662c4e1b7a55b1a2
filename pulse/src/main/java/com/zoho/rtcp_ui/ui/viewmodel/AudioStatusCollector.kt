package com.zoho.rtcp_ui.ui.viewmodel

import android.util.Log

/** Collects audio-mute status values and updates mic state. */
internal class AudioStatusCollector(private val model: ActiveSpeakerViewModel) {
    suspend fun collect(value: Boolean?) {
        Log.d("RTCP", "getAudioStatus " + value)
        // Only false marks the mic muted; true and null both unmute.
        model.micMuted.value = value == false
    }
}
