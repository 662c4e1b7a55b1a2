/*
 * Declares the audio-routing API, each call returning a result wrapper, and hands out one shared
 * implementation; dispose clears it so that the next instance() call builds a new one.
 */
package com.zoho.rtcplatform.audiomanager

import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class RTCPAudioManager {

    internal abstract fun initAudioSession(isHeadsetConnected: Boolean): RTCPMeetingsClientResult<Unit>

    abstract fun getAudioSource(): RTCPMeetingsClientResult<Flow<AudioSource>>

    abstract fun updateAudioSource(audioSource: AudioSource): RTCPMeetingsClientResult<Unit>

    internal abstract fun release(): RTCPMeetingsClientResult<Unit>

    companion object {

        @Volatile
        private var instance: RTCPAudioManager? = null

        private val mutex = Mutex()

        // The volatile read skips locking once the instance is set; otherwise runBlocking blocks
        // the caller while the mutex lets only one implementation be created.
        fun instance() : RTCPAudioManager = instance ?: runBlocking {
            mutex.withLock {
                instance ?: RTCPAudioManagerImpl().also { instance = it }
            }
        }

        internal fun dispose() {
            instance = null
        }

    }

}
