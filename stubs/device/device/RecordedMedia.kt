// Stand-in for the device's media player's reading of a file (Robolectric's MediaPlayer plays only
// what it is told the length of): a recording the device made (a WAV file of the microphone,
// RecordingMediaRecorder, or the app's own) plays for the length its header gives.
package device

import android.net.Uri
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

object RecordedMedia : ShadowMediaPlayer.MediaInfoProvider {
    override fun get(source: DataSource): ShadowMediaPlayer.MediaInfo? {
        val name = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
        val file = File(if (name.startsWith("file:")) Uri.parse(name).path!! else name)
        if (!file.isFile || file.length() < 44) return null
        val header = ByteArray(44).also { RandomAccessFile(file, "r").use { f -> f.readFully(it) } }
        if (String(header, 0, 4) != "RIFF" || String(header, 8, 4) != "WAVE") return null
        val fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN)
        val bytesPerSecond = fields.getInt(28)
        val dataBytes = fields.getInt(40).toLong()
        return ShadowMediaPlayer.MediaInfo((dataBytes * 1000 / bytesPerSecond).toInt(), 0)
    }
}
