// Stand-in for the device's camera app, the activity a phone has for MediaStore.ACTION_VIDEO_CAPTURE
// (Device registers it): it records from when it opens until Stop is tapped or the asked
// duration limit (EXTRA_DURATION_LIMIT, seconds) is reached, then writes the take to the asked
// EXTRA_OUTPUT (or hands back its own file) and returns RESULT_OK with the take's uri. The device
// has no picture encoder: a take holds the sound of the device's media recorder (RecordingMediaRecorder).
package device

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import java.io.File

class VideoCameraActivity : Activity() {
    private var recorder: MediaRecorder? = null
    private lateinit var take: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        take = File(cacheDir, "video_capture_${System.currentTimeMillis()}.mp4")
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(take.path)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            prepare()
            start()
        }
        val screen = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        screen.addView(TextView(this).apply { text = "Recording"; setTextColor(Color.RED) },
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        screen.addView(Button(this).apply { text = "Stop"; setOnClickListener { stopRecording() } },
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        setContentView(screen)
        val limit = (intent.extras?.get(MediaStore.EXTRA_DURATION_LIMIT) as? Number)?.toLong() ?: 0L
        if (limit > 0) screen.postDelayed({ stopRecording() }, limit * 1000)
    }

    private fun stopRecording() {
        val running = recorder ?: return
        recorder = null
        running.stop()
        running.release()
        @Suppress("DEPRECATION")
        val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        output?.let { uri -> contentResolver.openOutputStream(uri)!!.use { take.inputStream().copyTo(it) } }
        setResult(RESULT_OK, Intent().setData(output ?: Uri.fromFile(take)))
        finish()
    }

    override fun onDestroy() {
        recorder?.release()
        super.onDestroy()
    }
}
