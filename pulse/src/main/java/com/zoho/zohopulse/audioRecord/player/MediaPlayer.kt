/*
 * Wraps one platform player at a time: setSource opens and prepares a file, the other calls act on
 * it, and all of them do nothing before setSource or after release.
 */
package com.zoho.zohopulse.audioRecord.player

import com.zoho.zohopulse.commonUtils.PrintStackTrack

/** Plays one recorded voice note; the screen names the file with [setSource] before playing. */
class MediaPlayer {
    private var player: android.media.MediaPlayer? = null
    private var onCompletion: (() -> Unit)? = null

    fun setSource(path: String) {
        // The previous player is freed first, so only one file is open at a time.
        release()
        player = android.media.MediaPlayer().apply {
            setDataSource(path)
            // prepare blocks until the file is ready and throws if it cannot be read.
            prepare()
            // onCompletion is read when playback ends, so setOnCompletion works before or after
            // setSource.
            setOnCompletionListener { onCompletion?.invoke() }
        }
    }

    fun play() {
        player?.start()
    }

    fun pause() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    fun stop() {
        try {
            player?.stop()
        } catch (e: IllegalStateException) {
            PrintStackTrack.printStackTrack(e)
        }
    }

    fun release() {
        player?.release()
        player = null
    }

    /**
     * null until setSource and again after release; RecordVoiceNoteActivity uses this to tell
     * whether a file is loaded.
     */
    fun getCurrentPosition(): Int? = player?.currentPosition

    fun getDuration(): Int? = player?.duration

    fun setOnCompletion(action: () -> Unit) {
        onCompletion = action
    }

    fun seekToProgress(progress: Int) {
        player?.seekTo(progress)
    }
}
