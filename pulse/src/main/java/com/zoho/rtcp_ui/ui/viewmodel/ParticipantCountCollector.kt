package com.zoho.rtcp_ui.ui.viewmodel

/** Collects participant-count values and updates participant UI state. */
internal class ParticipantCountCollector(private val model: ActiveSpeakerViewModel) {
    suspend fun collect(value: Int?) {
        if (value == null) return
        model.participantsCount.value = value
        // The flag is only ever set here, never cleared when the count drops.
        if (value > 1) {
            model.hadParticipantsJoined.value = true
        }
    }
}
