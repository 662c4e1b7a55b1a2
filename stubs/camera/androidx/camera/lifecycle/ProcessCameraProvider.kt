// Stand-in for androidx.camera (camera-lifecycle), which is not served: the stand-in device's
// camera provider. Binding use cases to a lifecycle gives the camera of the chosen lens.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.StandInCamera
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.Executor

class ProcessCameraProvider private constructor() {

    /** The provider, ready at once; listeners run on the executor they give. */
    class ProviderFuture internal constructor(private val provider: ProcessCameraProvider) {
        fun addListener(listener: Runnable, executor: Executor) {
            executor.execute(listener)
        }

        fun get(): ProcessCameraProvider = provider
    }

    var boundCamera: StandInCamera? = null
        private set
    var boundUseCases: List<UseCase> = emptyList()
        private set

    fun hasCamera(selector: CameraSelector): Boolean =
        selector.lensFacing == CameraSelector.LENS_FACING_BACK || selector.lensFacing == CameraSelector.LENS_FACING_FRONT

    fun unbindAll() {
        boundCamera = null
        boundUseCases = emptyList()
    }

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?): Camera {
        val camera = StandInCamera(selector.lensFacing)
        boundCamera = camera
        boundUseCases = useCases.filterNotNull()
        return camera
    }

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ProviderFuture = ProviderFuture(instance)
    }
}
