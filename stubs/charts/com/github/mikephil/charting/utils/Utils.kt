// Chart library stand-in (the charting library the pages were built against is not served): the
// members the ZML page builder calls, holding what it sets. It draws no chart.
package com.github.mikephil.charting.utils

import android.content.Context

object Utils {
    private var density = 1f

    /** Keeps the display density the charts convert dp with. */
    fun init(context: Context) {
        density = context.resources.displayMetrics.density
    }

    fun convertDpToPixel(dp: Float) = dp * density
}

object ColorTemplate {
    val MATERIAL_COLORS = intArrayOf(0xFF2ECC71.toInt(), 0xFFF1C40F.toInt(), 0xFFE74C3C.toInt(), 0xFF3498DB.toInt())
}

class ViewPortHandler {
    var maxScaleX = Float.MAX_VALUE
        private set
    var maxScaleY = Float.MAX_VALUE
        private set

    fun setMaximumScaleX(scale: Float) {
        maxScaleX = scale
    }

    fun setMaximumScaleY(scale: Float) {
        maxScaleY = scale
    }
}
