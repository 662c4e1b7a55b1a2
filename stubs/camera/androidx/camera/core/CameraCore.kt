// Stand-in for androidx.camera (camera-core), which is not served: a plain device with a back and
// a front camera, holding only the members the app calls. A capture writes a small grey JPEG (or
// the scene a test puts before it) to the requested file; preview, zoom, focus and torch only keep
// their state.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

object AspectRatio {
    const val RATIO_4_3 = 0
    const val RATIO_16_9 = 1
}

open class CameraInfoUnavailableException(message: String?) : Exception(message)

class ImageCaptureException(message: String?, cause: Throwable?) : Exception(message, cause)

class CameraSelector private constructor(val lensFacing: Int) {
    class Builder {
        private var lensFacing = LENS_FACING_BACK

        fun requireLensFacing(lensFacing: Int): Builder {
            this.lensFacing = lensFacing
            return this
        }

        fun build(): CameraSelector = CameraSelector(lensFacing)
    }

    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1

        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)

        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)
    }
}

class ZoomState(val zoomRatio: Float)

interface CameraInfo {
    val zoomState: LiveData<ZoomState>

    fun hasFlashUnit(): Boolean
}

interface CameraControl {
    fun enableTorch(torch: Boolean)

    fun setZoomRatio(ratio: Float)

    fun startFocusAndMetering(action: FocusMeteringAction)
}

interface Camera {
    val cameraControl: CameraControl
    val cameraInfo: CameraInfo
}

/** One camera of the stand-in device: the back one has a flash, zoom runs from 1x to 4x. */
class StandInCamera(val lensFacing: Int) : Camera, CameraInfo, CameraControl {
    private val zoom = MutableLiveData(ZoomState(1f))
    var isTorchOn = false
        private set
    var lastFocusPoint: MeteringPoint? = null
        private set

    override val cameraControl: CameraControl get() = this
    override val cameraInfo: CameraInfo get() = this
    override val zoomState: LiveData<ZoomState> get() = zoom

    override fun hasFlashUnit(): Boolean = lensFacing == CameraSelector.LENS_FACING_BACK

    override fun enableTorch(torch: Boolean) {
        isTorchOn = torch && hasFlashUnit()
    }

    override fun setZoomRatio(ratio: Float) {
        zoom.postValue(ZoomState(ratio.coerceIn(1f, 4f)))
    }

    override fun startFocusAndMetering(action: FocusMeteringAction) {
        lastFocusPoint = action.point
    }
}

class MeteringPoint(val x: Float, val y: Float)

abstract class MeteringPointFactory {
    fun createPoint(x: Float, y: Float): MeteringPoint = MeteringPoint(x, y)
}

class FocusMeteringAction private constructor(val point: MeteringPoint, val flags: Int) {
    class Builder(private val point: MeteringPoint, private val flags: Int) {
        fun setAutoCancelDuration(duration: Long, unit: TimeUnit): Builder = this

        fun build(): FocusMeteringAction = FocusMeteringAction(point, flags)
    }

    companion object {
        const val FLAG_AF = 1
    }
}

abstract class UseCase

class Preview private constructor() : UseCase() {
    interface SurfaceProvider

    var surfaceProvider: SurfaceProvider? = null
        private set

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    class Builder {
        fun setTargetAspectRatio(aspectRatio: Int): Builder = this

        fun setTargetRotation(rotation: Int): Builder = this

        fun build(): Preview = Preview()
    }
}

class ImageCapture private constructor(var targetRotation: Int) : UseCase() {

    class Metadata {
        var isReversedHorizontal = false
    }

    class OutputFileOptions private constructor(val file: File, val metadata: Metadata) {
        class Builder(private val file: File) {
            private var metadata = Metadata()

            fun setMetadata(metadata: Metadata): Builder {
                this.metadata = metadata
                return this
            }

            fun build(): OutputFileOptions = OutputFileOptions(file, metadata)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(output: OutputFileResults)

        fun onError(exc: ImageCaptureException)
    }

    /**
     * Writes what the camera sees ([scene], else a 64x48 grey frame) as a JPEG to the file on the
     * camera's own thread, which takes [CAPTURE_MILLIS] as a device's capture does, then reports
     * it on [executor].
     */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val frame = scene ?: Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        Thread {
            Thread.sleep(CAPTURE_MILLIS)
            val failure = try {
                options.file.parentFile?.mkdirs()
                FileOutputStream(options.file).use { frame.compress(Bitmap.CompressFormat.JPEG, 80, it) }
                null
            } catch (e: Exception) {
                ImageCaptureException(e.message, e)
            }
            executor.execute {
                if (failure == null) callback.onImageSaved(OutputFileResults(Uri.fromFile(options.file))) else callback.onError(failure)
            }
        }.start()
    }

    class Builder {
        private var rotation = 0

        fun setCaptureMode(mode: Int): Builder = this

        fun setTargetAspectRatio(aspectRatio: Int): Builder = this

        fun setTargetRotation(rotation: Int): Builder {
            this.rotation = rotation
            return this
        }

        fun build(): ImageCapture = ImageCapture(rotation)
    }

    companion object {
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1

        /** How long a capture takes, from the shutter to the saved file. */
        const val CAPTURE_MILLIS = 500L

        /** What is in front of the camera (a test may hold a picture there); null for a plain grey view. */
        @JvmStatic
        var scene: Bitmap? = null
    }
}
