/*
 * Immutable snapshot of player state: file, total and elapsed duration, play/pause flags.
 */
package com.zoho.zohopulse.audioRecord.ui

data class AudioPlayerUiState(
    val filePath: String = "",
    val duration: Int = 0,
    val currentDuration: Int = 0,
    val isPlaying: Boolean = false,
    val isPaused: Boolean = false
)
