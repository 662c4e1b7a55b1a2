/*
 * Draws a Compose screen from two flows of RecordViewModel: uiState for recording and
 * uiPlayerState for playback. Buttons call the view model directly, or record and play here when a
 * check comes first. The top half shows elapsed time, a pulsing circle while live, and record,
 * pause or resume, and stop buttons. Once something is recorded, a play button, a seek slider, an
 * attachment checkbox and Done appear. Done returns the path and the checkbox value and finishes
 * the activity.
 */
package com.zoho.zohopulse.audioRecord.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zoho.zohopulse.client.R

/**
 * Records a voice note (from the post composer): record, pause, resume and stop; then play it
 * back, seek, and return its `.wav` path (extra "voiceNotePath").
 */
class RecordVoiceNoteActivity : ComponentActivity() {
    /**
     * Obtained through viewModels, so its state outlives a rotation of this activity.
     */
    val viewModel: RecordViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                RecordScreen(viewModel, onRecord = ::record, onPlay = ::play, onDone = { path ->
                    setResult(RESULT_OK, Intent().putExtra("voiceNotePath", path).putExtra("asAttachment", viewModel.uiState.value.isAttachmentChecked))
                    finish()
                })
            }
        }
    }

    /** Starts recording once the microphone may be used. */
    fun record() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Returns after asking, so recording starts only on a later tap once the permission is
            // granted.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 1)
            return
        }
        viewModel.startRecording()
    }

    /** Plays the recording from the start, or resumes it. */
    fun play() {
        // getDuration is null until a file is loaded. The first tap therefore loads the recording,
        // and later taps skip loading and keep the player's position.
        if (viewModel.mediaPlayer.getDuration() == null) viewModel.mediaPlayer.setSource(viewModel.uiPlayerState.value.filePath)
        viewModel.startPlayer()
    }

    override fun onDestroy() {
        // isFinishing is false on a rotation, so the timer is cancelled only when the screen
        // really closes.
        if (isFinishing) viewModel.cancelTimer()
        super.onDestroy()
    }
}

@Composable
private fun RecordScreen(viewModel: RecordViewModel, onRecord: () -> Unit, onPlay: () -> Unit, onDone: (String) -> Unit) {
    val state by viewModel.uiState.collectAsState()
    val player by viewModel.uiPlayerState.collectAsState()
    Column(Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // duration is in seconds, shown as m:ss; 75 shows 1:15.
        Text("%d:%02d".format(state.duration / 60, state.duration % 60), style = MaterialTheme.typography.h4)
        Box(Modifier.size(120.dp), contentAlignment = Alignment.Center) {
            val red = Color(0xFFD32F2F)
            // Pulses only while recording and not paused; otherwise a gray circle.
            if (state.isAudioRecording && !state.isAudioPaused) PulsatingCircle(red, Modifier.size(96.dp)) else Circle(Color.Gray, Modifier.size(96.dp))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (state.isAudioRecording) {
                // One button toggles between pause and resume according to isAudioPaused.
                Button(onClick = { if (state.isAudioPaused) viewModel.resumeRecording() else viewModel.pauseRecording() }) {
                    Text(stringResource(if (state.isAudioPaused) R.string.resume else R.string.pause))
                }
                Button(onClick = { viewModel.stopRecording() }) { Text(stringResource(R.string.stop)) }
            } else {
                // Goes through record, so the microphone permission is checked first.
                Button(onClick = onRecord) { Text(stringResource(R.string.record)) }
            }
        }
        // This playback section exists only after a recording is finished.
        if (state.isAudioRecorded) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Button(onClick = { if (player.isPlaying) viewModel.pausePlayer() else onPlay() }) {
                    Text(stringResource(if (player.isPlaying) R.string.pause else R.string.play))
                }
                // The upper bound is at least 1, so a player with duration 0 still has a non-empty
                // range. Dragging seeks the player and moves the shown position together.
                Slider(value = player.currentDuration.toFloat(), valueRange = 0f..maxOf(player.duration, 1).toFloat(),
                    onValueChange = { viewModel.seekToProgress(it.toInt()); viewModel.updateCurrentPosition(it.toInt()) })
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = state.isAttachmentChecked, onCheckedChange = { viewModel.asAttachment(it) })
                Text(stringResource(R.string.send_as_attachment))
            }
            // Returns the recording state's filePath, not the player's.
            Button(onClick = { onDone(state.filePath) }) { Text(stringResource(R.string.done)) }
        }
    }
}
