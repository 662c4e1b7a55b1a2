/*
 * prepare builds the microphone reader. start launches a writer thread that copies samples into
 * the file, and stop ends that loop and joins it. release frees the reader. recording, paused and
 * maxAmplitude are volatile because the UI thread sets or reads them while the writer runs. The
 * expected order is prepare, start, then stop before release.
 */
package com.zoho.zohopulse.audioRecord.recorder

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder as AndroidMediaRecorder
import java.io.File
import java.io.RandomAccessFile
import kotlin.math.abs

/**
 * Records the microphone into a `.wav` file (16-bit mono PCM at 16 kHz): samples go to the file
 * while recording and not while paused; stop writes the WAV header for what was recorded.
 */
class MediaRecorder(private var path: String) {
    private var audioRecord: AudioRecord? = null
    private var thread: Thread? = null
    @Volatile private var recording = false
    @Volatile private var paused = false
    @Volatile private var maxAmplitude = 0
    private var dataBytes = 0L

    fun setOutputFile(path: String) {
        this.path = path
    }

    @SuppressLint("MissingPermission")
    fun prepare() {
        // The buffer is at least 2048 bytes, and also when getMinBufferSize returns a negative
        // error code.
        val size = maxOf(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2048)
        audioRecord = AudioRecord(AndroidMediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size)
        File(path).parentFile?.mkdirs()
    }

    fun start() {
        val record = audioRecord ?: return
        // Set before the thread starts so its loop runs. dataBytes restarts at 0 because each
        // start writes a new file.
        recording = true
        dataBytes = 0
        record.startRecording()
        thread = Thread {
            // setLength(0) drops any earlier recording at this path, and the 44 zero bytes hold
            // the header's place until stop.
            RandomAccessFile(path, "rw").use { file ->
                file.setLength(0)
                file.write(ByteArray(HEADER))
                val buffer = ShortArray(1024)
                while (recording) {
                    val read = record.read(buffer, 0, buffer.size)
                    // While paused, the microphone is still drained but its samples are dropped,
                    // so paused time is absent from the file. The 10 ms sleep keeps the loop from
                    // spinning.
                    if (read <= 0 || paused) {
                        Thread.sleep(10)
                        continue
                    }
                    val bytes = ByteArray(read * 2)
                    var loudest = 0
                    for (i in 0 until read) {
                        // Each 16-bit sample is stored low byte first, as WAV requires: 0x1234
                        // becomes 0x34, 0x12.
                        bytes[i * 2] = (buffer[i].toInt() and 0xff).toByte()
                        bytes[i * 2 + 1] = (buffer[i].toInt() shr 8 and 0xff).toByte()
                        loudest = maxOf(loudest, abs(buffer[i].toInt()))
                    }
                    maxAmplitude = loudest
                    file.write(bytes)
                    // Counts only sample bytes; one second of audio adds 16000 × 2 = 32000.
                    dataBytes += bytes.size
                }
                file.seek(0)
                // After the loop, the reserved slot is overwritten with a header carrying the real
                // length.
                file.write(wavHeader(dataBytes))
            }
        }.apply { start() }
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }

    fun stop() {
        recording = false
        // join waits until the thread has written the header and closed the file, so the file is
        // complete when stop returns.
        thread?.join()
        thread = null
        audioRecord?.stop()
    }

    fun reset() {
        paused = false
        // Clears only the flags; the file and the reader are untouched.
        maxAmplitude = 0
    }

    fun release() {
        audioRecord?.release()
        audioRecord = null
    }

    /** Hands the loudest sample since the last reading to [onAmplitude]. */
    fun getMaxAmplitude(onAmplitude: (Int) -> Unit) {
        onAmplitude(maxAmplitude)
        // The writer replaces this value with each buffer's peak, and clearing it here means 0 is
        // reported until the next buffer arrives.
        maxAmplitude = 0
    }

    companion object {
        private const val RATE = 16000
        private const val HEADER = 44

        /** The 44-byte RIFF/WAVE header of [dataBytes] bytes of 16-bit mono PCM at 16 kHz. */
        fun wavHeader(dataBytes: Long): ByteArray {
            val header = java.nio.ByteBuffer.allocate(HEADER).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            // The RIFF size is 36 header bytes after this field plus the samples, so 32000 data
            // bytes give 32036.
            header.put("RIFF".toByteArray()).putInt((36 + dataBytes).toInt()).put("WAVE".toByteArray())
            // fmt chunk: a 16-byte body, format 1 (PCM), 1 channel, 16000 samples/s, 32000
            // bytes/s, 2-byte frames, 16 bits per sample.
            header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(RATE).putInt(RATE * 2).putShort(2).putShort(16)
            header.put("data".toByteArray()).putInt(dataBytes.toInt())
            return header.array()
        }
    }
}
