package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCCustomTextView
import java.io.File

/**
 * The code scanner of a field: the back camera's preview, with a frame taken every half second
 * and read for a QR code or barcode. The first code read is returned as SCANNED_TEXT, with the
 * FIELD_ID it was started for.
 */
class QRCodeBarCodeScannerActivity : ZCBaseActivity() {

    private var imageCapture: ImageCapture? = null
    private val handler = Handler(Looper.getMainLooper())
    private val reader = MultiFormatReader().apply { setHints(mapOf(DecodeHintType.TRY_HARDER to true)) }
    private var isFinished = false
    private val frameFile by lazy { File(cacheDir, "code_scanner_frame.jpg") }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.ZohoCreatorTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_scanner)
        findViewById<ZCCustomTextView>(R.id.scanner_title).text = intent.getStringExtra(TITLE) ?: ""
        findViewById<View>(R.id.scanner_cancel).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        val viewFinder = findViewById<PreviewView>(R.id.viewFinder)
        val providerFuture = ProcessCameraProvider.getInstance(this)
        providerFuture.addListener({
            val provider = providerFuture.get()
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(viewFinder.surfaceProvider)
            imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
            provider.unbindAll()
            provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
            scheduleFrame()
        }, ContextCompat.getMainExecutor(this))
    }

    private fun scheduleFrame() {
        handler.postDelayed({ takeFrame() }, FRAME_INTERVAL_MS)
    }

    private fun takeFrame() {
        val capture = imageCapture ?: return
        if (isFinished) {
            return
        }
        val options = ImageCapture.OutputFileOptions.Builder(frameFile).build()
        capture.takePicture(options, ContextCompat.getMainExecutor(this), object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                val bytes = frameFile.readBytes()
                val text = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { decode(it) }
                if (text != null) {
                    onCodeRead(text)
                } else {
                    scheduleFrame()
                }
            }

            override fun onError(exc: ImageCaptureException) {
                scheduleFrame()
            }
        })
    }

    /** The text of the code in the frame, or null when none can be read. */
    private fun decode(bitmap: Bitmap): String? {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return try {
            reader.decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        } catch (e: NotFoundException) {
            null
        } finally {
            reader.reset()
        }
    }

    private fun onCodeRead(text: String) {
        isFinished = true
        setResult(Activity.RESULT_OK, Intent().putExtra(SCANNED_TEXT, text).putExtra(FIELD_ID, intent.getStringExtra(FIELD_ID)))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        isFinished = true
        handler.removeCallbacksAndMessages(null)
        frameFile.delete()
    }

    companion object {
        const val FIELD_ID = "FIELD_ID"
        const val TITLE = "SCANNER_TITLE"
        const val SCANNED_TEXT = "SCANNED_TEXT"
        private const val FRAME_INTERVAL_MS = 500L
    }
}
