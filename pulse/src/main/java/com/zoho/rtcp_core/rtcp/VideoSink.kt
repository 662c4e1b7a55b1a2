/*
 * Forwards each WebRTC video frame to up to two attached sinks, while a coroutine checks every 200
 * ms whether frames are still arriving. onFrame records the latest frame timestamp and increments
 * an atomic counter. The loop compares that counter between ticks, checks the timestamp against
 * serverTimestamp, which callers set, and reports the result through onFrameReceivedState. The
 * loop starts in the constructor and runs until stopMuteDetector cancels it.
 */
package com.zoho.rtcp_core.rtcp

import com.zoho.rtcp_core.logger.RTCPCoreLoggerImpl
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.webrtc.VideoFrame

class VideoSink(val streamId: String, val isScreenShare: Boolean) : org.webrtc.VideoSink {

        /**
         * With the defaults, -2 is less than -1, so a sink with a non-empty streamId that is not a
         * screen share and gets no frames reports false once the loop runs.
         */
        var serverTimestamp = -1L
        private var frameTimestamp = -2L
        private val frameCounter = AtomicInteger()
        private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        private  var timerJob: Job? = null
        private var mutedState: Boolean = false
        var onFrameReceivedState: ((Boolean) -> Unit)? = null

        var androidTarget: org.webrtc.VideoSink? = null
        var androidSecondaryTarget: org.webrtc.VideoSink? = null

        init {
            start()
        }

        fun updateVideoTrackState(trackState: Boolean) {

        }

        fun getVideoSinkDetails() = VideoSinkDetails(streamId)

        fun stopMuteDetector() {
            timerJob?.cancel()
        }

        override fun onFrame(frame: VideoFrame?) {
            // A null frame resets the timestamp to -2, which is below any serverTimestamp of -1 or
            // more.
            frameTimestamp = frame?.timestampNs ?: -2L
            frameCounter.addAndGet(1)
            androidTarget?.onFrame(frame)
            androidSecondaryTarget?.onFrame(frame)

        }

        /**
         * Every 200 ms checks whether new frames arrived; the stream counts as muted when no frame
         * came in since the last check and the last frame is older than the server timestamp.
         */
        @Synchronized
        private fun start() {
            timerJob?.cancel()
            var lastFrameNumber = frameCounter.get()
            timerJob = scope.launch {
                delay(200)
                while (this.isActive) {
                    val shouldMute = frameCounter.get().let { currentFrameNumber ->
                        streamId.isNotEmpty() && frameTimestamp < serverTimestamp && lastFrameNumber == currentFrameNumber
                    }

                    // mutedState only records the last result, while the callback below fires on
                    // every tick.
                    if (shouldMute != mutedState) {
                        mutedState = shouldMute
                        RTCPCoreLoggerImpl.logger
                    }

                    if (streamId.isEmpty() || isScreenShare) {
                        onFrameReceivedState?.invoke(true)
                    } else {
                        onFrameReceivedState?.invoke(!shouldMute)
                    }

                    // The counter is read after the callback, so frames that arrive during this
                    // tick join the baseline and are not counted as new on the next tick.
                    lastFrameNumber = frameCounter.get()
                    delay(200)
                }
            }
        }
    }
