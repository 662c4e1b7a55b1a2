/*
 * Drives the voice-note screen through one full cycle: record, pause, resume and stop through its
 * view model, then check the saved file and play it back. The recording half reads uiState right
 * after each call, while playback waits with waitUntil because player state changes arrive through
 * the main looper. Playback only works because ShadowMediaPlayer is told the file's duration
 * before play is pressed.
 */
package com.zoho.zohopulse.audioRecord

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.zoho.zohopulse.audioRecord.ui.RecordVoiceNoteActivity
import com.zoho.zohopulse.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** A voice note is recorded (with a pause) into a .wav file, then played and sought. */
@RunWith(RobolectricTestRunner::class)
class RecordVoiceNoteActivityTest {
    @Test
    fun recordsPausesPlaysAndSeeks() {
        // Granted before the activity is built; without RECORD_AUDIO the screen would not record.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val screen = Robolectric.buildActivity(RecordVoiceNoteActivity::class.java).setup().get()
        val vm = screen.viewModel
        screen.record()
        assertTrue(vm.uiState.value.isAudioRecording)
        vm.pauseRecording()
        assertTrue(vm.uiState.value.isAudioPaused)
        vm.resumeRecording()
        vm.stopRecording()
        val state = vm.uiState.value
        // After stop, all three flags must hold at once: recorded, not recording, and no longer
        // yet-to-start.
        assertTrue(state.isAudioRecorded && !state.isAudioRecording && !state.isYetToStart)
        val file = File(state.filePath)
        assertTrue(file.name.matches(Regex("Voice_note\\d{8}_\\d{6}\\.wav")))
        // A WAV file begins with "RIFF", a 4-byte size, then "WAVE", so bytes 0 to 4 and 8 to 12
        // are checked and the size is skipped.
        val header = file.readBytes().copyOfRange(0, 12).decodeToString()
        assertEquals("RIFF", header.substring(0, 4))
        assertEquals("WAVE", header.substring(8, 12))

        // MediaInfo(5000, 0) gives this path a 5000 ms duration and no preparation delay; without
        // it the shadow player cannot prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(5000, 0))
        screen.play()
        waitUntil { vm.uiPlayerState.value.isPlaying }
        assertEquals(5000, vm.uiPlayerState.value.duration)
        vm.seekToProgress(2000)
        // Seeking completes later, so this polls until the position reaches 2000 ms; a null
        // position counts as 0.
        waitUntil { (vm.mediaPlayer.getCurrentPosition() ?: 0) >= 2000 }
        vm.pausePlayer()
        assertTrue(!vm.uiPlayerState.value.isPlaying)
        screen.finish()
    }
}
