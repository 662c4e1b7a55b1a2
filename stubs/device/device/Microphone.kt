// Stand-in for the device's microphone under Robolectric (the run tool's device and the tests'):
// it hands each read its samples at the recording's rate, as a device's microphone does, so a
// minute of recording takes a minute and gives a minute of sound. What it hears is a quiet tone.
package device

import android.media.AudioRecord
import java.util.WeakHashMap
import org.robolectric.shadows.ShadowAudioRecord
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin

class Microphone(private val sampleRate: Int, private val channels: Int = 1) : ShadowAudioRecord.AudioRecordSource {
    private var startNanos = 0L
    private var framesRead = 0L

    /** Waits until [frames] more frames have been heard (or, not blocking, takes those heard so far). */
    private fun take(frames: Int, blocking: Boolean): Int {
        if (startNanos == 0L) startNanos = System.nanoTime()
        val heard = (System.nanoTime() - startNanos) * sampleRate / 1_000_000_000L - framesRead
        if (!blocking) return min(frames.toLong(), maxOf(heard, 0L)).toInt()
        if (heard < frames) Thread.sleep((frames - heard) * 1000L / sampleRate + 1)
        return frames
    }

    private fun sample(frame: Long): Short = (TONE_LEVEL * sin(2 * PI * TONE_HZ * frame / sampleRate)).toInt().toShort()

    override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
        val frames = take(sizeInShorts / channels, isBlocking)
        for (i in 0 until frames * channels) audioData[offsetInShorts + i] = sample(framesRead + i / channels)
        framesRead += frames
        return frames * channels
    }

    override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
        val shorts = ShortArray(sizeInBytes / 2)
        val read = readInShortArray(shorts, 0, shorts.size, isBlocking)
        for (i in 0 until read) {
            audioData[offsetInBytes + 2 * i] = shorts[i].toInt().toByte()
            audioData[offsetInBytes + 2 * i + 1] = (shorts[i].toInt() shr 8).toByte()
        }
        return read * 2
    }

    companion object {
        private const val TONE_HZ = 440
        private const val TONE_LEVEL = 2000

        /** Gives each AudioRecord the app makes its own microphone, at its rate (Robolectric asks for the source at each read). */
        fun install() {
            val microphones = WeakHashMap<AudioRecord, Microphone>()
            ShadowAudioRecord.setSourceProvider { record: AudioRecord ->
                synchronized(microphones) { microphones.getOrPut(record) { Microphone(record.sampleRate, record.channelCount) } }
            }
        }
    }
}
