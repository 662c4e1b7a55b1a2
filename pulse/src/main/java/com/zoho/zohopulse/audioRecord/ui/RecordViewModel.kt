/*
 * Runs an audio recording screen and playback of the result through two state flows. One flow
 * holds the recording flags, duration, amplitude and file path, and the other holds the playback
 * position, length and playing status. startRecording builds a recorder for a path fixed when the
 * view model is created, starts a one-second timer that counts seconds, and registers an amplitude
 * callback. stopRecording cancels the timers, releases the recorder and copies the counted seconds
 * into the player state. Playback goes through mediaPlayer with its own one-second polling timer,
 * and timer ticks switch to the main dispatcher before changing counters or calling the player.
 */
package com.zoho.zohopulse.audioRecord.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zoho.zohopulse.audioRecord.extensions.getCurrentFormattedDateTime
import com.zoho.zohopulse.audioRecord.player.MediaPlayer
import com.zoho.zohopulse.audioRecord.recorder.MediaRecorder
import com.zoho.zohopulse.audioRecord.uiUtils.getBaseFolder
import com.zoho.zohopulse.audioRecord.uiUtils.isScreenLocked
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.volley.AppController

import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class RecordViewModel : ViewModel() {
    /**
     * Recording state, written only through the small helpers below. Each helper copies one field
     * inside update, so concurrent writers from the timer and main threads do not overwrite each
     * other's changes.
     */
    private val _uiState = MutableStateFlow(AudioRecordUiState())
    val uiState: StateFlow<AudioRecordUiState> = _uiState.asStateFlow()

    /**
     * Playback state, kept apart from recording state; stopRecording also writes its
     * currentDuration.
     */
    private val _uiPlayerState = MutableStateFlow(AudioPlayerUiState())
    val uiPlayerState: StateFlow<AudioPlayerUiState> = _uiPlayerState.asStateFlow()

    val mediaPlayer = MediaPlayer()

    /**
     * Evaluated once per view model, so every startRecording on the same instance writes to this
     * same .wav path.
     */
    private var currentFilePath = "${getBaseFolder()}/Voice_note${AppController.getInstance().getCurrentFormattedDateTime()}.wav"

    /**
     * A cancelled java.util.Timer cannot schedule again, so startDurationUpdate and
     * playerDurationUpdate put fresh instances here before scheduling.
     */
    private var playerDurationTimer: Timer = Timer()
    private var durationTimer: Timer = Timer()
    private var amplitudeTimer: Timer = Timer()

    /**
     * Whole seconds of recording, counted by the duration task and reset to 0 by each
     * startRecording; stopRecording hands it to the player state.
     */
    private var duration = 0

    /**
     * Null before the first startRecording and after a failed start; stopRecording releases it but
     * leaves the reference set.
     */
    private var recorder: com.zoho.zohopulse.audioRecord.recorder.MediaRecorder? = null

    fun asAttachment(status: Boolean){
        _uiState.update { currentState ->
            currentState.copy(isAttachmentChecked = status)
        }
    }

    fun isAudioAvailable(status: Boolean){
        _uiState.update { currentState ->
            currentState.copy(isAudioAvailable = status)
        }
    }

    private fun startRecordingUpdate(status: Boolean){
        _uiState.update { currentState ->
            currentState.copy(isAudioRecording = status)
        }
    }

    private fun yetToStartRecordingUpdate(status: Boolean){
        _uiState.update { currentState ->
            currentState.copy( isYetToStart = status)
        }
    }

    private fun isRecordedUpdate(status: Boolean){
        _uiState.update { currentState ->
            currentState.copy(isAudioRecorded = status)
        }
    }

    private fun recordedFilePath(path: String?){
        _uiState.update { currentState ->
            currentState.copy(filePath = path.orEmpty())
        }
    }

    fun updateDuration(aduration: Int) {
        _uiState.update { currentState ->
            currentState.copy(duration = aduration)
        }
    }

    private fun updateAmplitude(maxAmplitude: Int) {
        _uiState.update { currentState ->
            currentState.copy(amplitude = maxAmplitude)
        }
    }


    private fun updateAudioPaused(audiopaused: Boolean) {
        _uiState.update { currentState ->
            currentState.copy(isAudioPaused = audiopaused)
        }
    }

    private fun updatePlaying(playing: Boolean) {
        _uiPlayerState.update { currentState ->
            currentState.copy(isPlaying = playing)
        }
    }

    /**
     * Sets the player's currentDuration; stopRecording also uses it to store the recorded length
     * in seconds.
     */
    fun updateCurrentPosition(audioPosition: Int) {
        _uiPlayerState.update { currentState ->
            currentState.copy(currentDuration = audioPosition)
        }
    }

    private fun updateDuratiom(duration: Int) {
        _uiPlayerState.update { currentState ->
            currentState.copy(duration = duration)
        }
    }

    private fun setRecodedFilePathPlayer(path: String?){
        _uiPlayerState.update { currentState ->
            currentState.copy(filePath = path.orEmpty())
        }
    }


    fun startPlayer(){
        updatePlaying(true)
        mediaPlayer.play()
        updateCurrentPosition(mediaPlayer.getCurrentPosition()!!)
        updateDuratiom(mediaPlayer.getDuration()!!)
        playerDurationUpdate()
        mediaPlayer.setOnCompletion {
            updatePlaying(false)
        }
    }

    private fun cancelPlayerTimer(){
        playerDurationTimer.cancel()
    }

    /**
     * Shared reset for stopPlayer: stops position polling, clears the playing flag and puts the
     * position back to 0.
     */
    private fun updateStopPlaying(){
        cancelPlayerTimer()
        updatePlaying(false)
        updateCurrentPosition(0)
    }

    fun pausePlayer(){
        mediaPlayer.pause()
        updatePlaying(false)
        cancelPlayerTimer()
    }

    /**
     * The state is reset first, then the player is stopped and released.
     */
    fun stopPlayer(){
        updateStopPlaying()
        mediaPlayer.stop()
        mediaPlayer.release()
    }

    fun seekToProgress(progress: Int){
        mediaPlayer.seekToProgress(progress)
    }

    /**
     * The paused flag also freezes the duration count and amplitude readings, since both check it.
     * It is set even when no recorder exists, whereas resumeRecording clears it only when one
     * does.
     */
    fun pauseRecording(){
        updateAudioPaused(true)
        recorder?.pause()
    }

    fun resumeRecording(){
        recorder?.let {
            it.resume()
            updateAudioPaused(false)
        }
    }

    /**
     * The flags switch to recording before the file is touched, so the UI changes at once; the
     * catch below sets isAudioRecording and isYetToStart back if prepare or start fails.
     */
    fun startRecording(){
        recorder = MediaRecorder(currentFilePath)
        duration = 0
        updateDuration(0)
        startRecordingUpdate(true)
        yetToStartRecordingUpdate(false)
        isRecordedUpdate(false)

        recorder!!.apply {
            // On IOException the recorder is released, the state flags are set back and the
            // timers below are not started.
            try {
                setOutputFile(currentFilePath)
                recordedFilePath(currentFilePath)
                setRecodedFilePathPlayer(currentFilePath)
                prepare()
                start()
            } catch (e: IOException) {
                e.printStackTrace()
                release()
                // With the reference cleared, the recorder calls in pauseRecording,
                // resumeRecording and stopRecording are skipped until the next successful start.
                this@RecordViewModel.recorder = null
                startRecordingUpdate(false)
                yetToStartRecordingUpdate(true)
                return
            }
        }
        // Reached only after start succeeds; the first duration tick comes one second later.
        startDurationUpdate()
        getAmplitudeUpdateTask()
    }


    /**
     * Timers and flags change even without a recorder. When one exists, it is stopped, reset and
     * released, and the counted seconds then go into the player state's currentDuration.
     */
    fun stopRecording(){
        cancelTimer()
        startRecordingUpdate(false)
        isRecordedUpdate(true)

        recorder?.apply {
            stop()
            reset()
            release()
            updateCurrentPosition(this@RecordViewModel.duration)
        }
    }

    /**
     * Runs each second on the timer thread. The flags are read there, but the increment is
     * launched on the main dispatcher, so duration changes only on the main thread. Example: three
     * ticks while recording and not paused give duration 3, and a tick during pause adds nothing.
     */
    private fun getDurationUpdateTask(): TimerTask {
        return object : TimerTask() {
            override fun run() {
                if (uiState.value.isAudioRecording && !uiState.value.isAudioPaused) {
                    viewModelScope.launch(Dispatchers.Main) {
                        duration++
                        updateDuration(duration)
                    }
                }
            }
        }
    }

    /**
     * Each second, on the main dispatcher, copies the player's position into the state whenever it
     * is non-null.
     */
    private fun getPlayerDurationUpdateTask(): TimerTask {
        return object : TimerTask() {
            override fun run() {
                viewModelScope.launch(Dispatchers.Main) {
                    mediaPlayer.getCurrentPosition()?.let {
                        updateCurrentPosition(it)
                    }
                    // A locked screen pauses playback, which also cancels this timer, so polling
                    // stops until startPlayer runs again.
                    if (isScreenLocked()){
                        pausePlayer()
                    }
                }
            }
        }
    }

    /**
     * Registers a callback through the recorder's getMaxAmplitude, and each reading is stored
     * unless recording is paused. An exception thrown while registering is logged, and recording
     * carries on.
     */
    private fun getAmplitudeUpdateTask() {
        recorder?.takeIf { it != null }?.let { mediaRecorder ->
            try {

                mediaRecorder.getMaxAmplitude { maxAmplitude ->
                    if (!uiState.value.isAudioPaused) {
                        updateAmplitude(maxAmplitude)
                    }
                }

            } catch (e: Exception) {
                PrintStackTrack.printStackTrack(e)
            }
        }
    }

    /**
     * Cancels all three timers, including playback polling, so calling it during playback also
     * stops position updates.
     */
    fun cancelTimer(){
        amplitudeTimer.cancel()
        durationTimer.cancel()
        cancelPlayerTimer()
    }

    private fun startDurationUpdate() {
        durationTimer = Timer()
        durationTimer.scheduleAtFixedRate(getDurationUpdateTask(), 1000, 1000)
    }

    private fun playerDurationUpdate(){
        // Cancels any earlier polling timer, so repeated startPlayer calls do not leave two timers
        // writing the position.
        playerDurationTimer.cancel()
        playerDurationTimer = Timer()
        playerDurationTimer.scheduleAtFixedRate(getPlayerDurationUpdateTask(), 1000, 1000)
    }
}
