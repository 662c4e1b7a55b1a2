package com.zoho.creator.ui.camera.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** The ring drawn where the user tapped to focus; it grows from the initial to the final radius. */
class CircularAutoFocusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    val initialRadiusOuterCircle: Float = 40f * resources.displayMetrics.density
    val finalRadiusOuterCircle: Float = 56f * resources.displayMetrics.density

    private var haveTouch = false
    private var centerX = 0f
    private var centerY = 0f
    private var radius = initialRadiusOuterCircle
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
        color = Color.WHITE
    }

    /** [x] and [y] are screen coordinates; they are drawn relative to this view. */
    fun setHaveTouch(haveTouch: Boolean, x: Float, y: Float, radius: Float) {
        this.haveTouch = haveTouch
        val location = IntArray(2)
        getLocationOnScreen(location)
        centerX = x - location[0]
        centerY = y - location[1]
        this.radius = radius
    }

    fun setOutterCircleRadius(radius: Float) {
        this.radius = radius
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (haveTouch) {
            canvas.drawCircle(centerX, centerY, radius, paint)
        }
    }
}
