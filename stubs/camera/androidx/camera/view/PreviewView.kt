// Stand-in for androidx.camera (camera-view), which is not served: the preview surface of the
// stand-in device, a plain dark view that maps taps to metering points.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        setBackgroundColor(Color.DKGRAY)
    }

    val surfaceProvider: Preview.SurfaceProvider = object : Preview.SurfaceProvider {}

    private val pointFactory = object : MeteringPointFactory() {}

    fun getMeteringPointFactory(): MeteringPointFactory = pointFactory
}
