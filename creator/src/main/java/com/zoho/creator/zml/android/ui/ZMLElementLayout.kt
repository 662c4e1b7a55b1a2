package com.zoho.creator.zml.android.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * A ZML layout that draws: an overlay colour over its background (under its children), and a
 * border, either in one colour all round or per side.
 */
open class ZMLElementLayout(context: Context) : VirtualLayout(context) {

    private var isRootView = false
    private var overlayColor = Color.TRANSPARENT
    private var borderWidth = 0
    private var borderColor = Color.TRANSPARENT
    private val sideColors = intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        setWillNotDraw(false)
    }

    /** The page's root layout is at least as tall as the room it is offered, so the page colour fills the screen. */
    fun setRootView(isRootView: Boolean) {
        this.isRootView = isRootView
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (isRootView && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            setMeasuredDimension(measuredWidth, maxOf(measuredHeight, MeasureSpec.getSize(heightMeasureSpec)))
        }
    }

    fun setOverlayColor(color: Int) {
        overlayColor = color
        invalidate()
    }

    fun setBorderWidth(width: Int) {
        borderWidth = width
        invalidate()
    }

    fun setBorderColor(color: Int) {
        borderColor = color
        invalidate()
    }

    fun setLeftBorderColor(color: Int) = setSideColor(0, color)

    fun setTopBorderColor(color: Int) = setSideColor(1, color)

    fun setRightBorderColor(color: Int) = setSideColor(2, color)

    fun setBottomBorderColor(color: Int) = setSideColor(3, color)

    private fun setSideColor(side: Int, color: Int) {
        sideColors[side] = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (Color.alpha(overlayColor) != 0) {
            canvas.drawColor(overlayColor)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (borderWidth <= 0) {
            return
        }
        paint.style = Paint.Style.FILL
        val w = width.toFloat()
        val h = height.toFloat()
        val b = borderWidth.toFloat()
        // Each side in its own colour, or else in the one border colour.
        val sides = arrayOf(floatArrayOf(0f, 0f, b, h), floatArrayOf(0f, 0f, w, b), floatArrayOf(w - b, 0f, w, h), floatArrayOf(0f, h - b, w, h))
        for (side in 0..3) {
            val color = if (Color.alpha(sideColors[side]) != 0) sideColors[side] else borderColor
            if (Color.alpha(color) != 0) {
                paint.color = color
                canvas.drawRect(sides[side][0], sides[side][1], sides[side][2], sides[side][3], paint)
            }
        }
    }
}
