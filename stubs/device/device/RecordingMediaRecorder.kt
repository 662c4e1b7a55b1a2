// Stand-in for the device's media recorder (android.media.MediaRecorder) under Robolectric, which
// writes no file: from start to stop it records the device's microphone (Microphone) into the
// file the app names, at the asked sampling rate (16 kHz if none). Whatever output format is
// asked, it writes 16-bit PCM in a WAV container; RecordedMedia reads its length back.
package device

import android.media.MediaRecorder
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

@Implements(MediaRecorder::class)
class RecordingMediaRecorder : ShadowMediaRecorder() {
    @Volatile private var recording = false
    private var recorder: Thread? = null

    @Implementation
    override fun start() {
        super.start()
        val rate = audioSamplingRate.takeIf { it > 0 } ?: 16000
        val channels = audioChannels.takeIf { it > 0 } ?: 1
        val path = outputPath
        recording = true
        recorder = Thread {
            RandomAccessFile(path, "rw").use { file ->
                file.setLength(0)
                file.write(wavHeader(rate, channels, 0))
                val microphone = Microphone(rate, channels)
                val buffer = ByteArray(rate / 10 * channels * 2)
                var bytes = 0L
                while (recording) {
                    val read = microphone.readInByteArray(buffer, 0, buffer.size, true)
                    file.write(buffer, 0, read)
                    bytes += read
                }
                file.seek(0)
                file.write(wavHeader(rate, channels, bytes))
            }
        }.apply { start() }
    }

    @Implementation
    override fun stop() {
        super.stop()
        finish()
    }

    @Implementation
    override fun release() {
        finish()
        super.release()
    }

    private fun finish() {
        recording = false
        recorder?.join()
        recorder = null
    }

    companion object {
        /** The 44-byte header of a WAV file of [dataBytes] bytes of 16-bit PCM. */
        fun wavHeader(rate: Int, channels: Int, dataBytes: Long): ByteArray =
            ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt((36 + dataBytes).toInt()).put("WAVEfmt ".toByteArray())
                .putInt(16).putShort(1).putShort(channels.toShort()).putInt(rate).putInt(rate * channels * 2)
                .putShort((channels * 2).toShort()).putShort(16).put("data".toByteArray()).putInt(dataBytes.toInt())
                .array()
    }
}
