/*
 * Clips the image's drawing to a rounded rectangle the size of the view. Setting cornerRadius
 * redraws the view, and a radius of zero or less draws unclipped.
 */
package com.zoho.creator.zml.android.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF

/** An image view clipped to rounded corners. */
class RoundedImageView(context: Context) : CustomImageView(context) {

    var cornerRadius: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    private val clipPath = Path()
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        if (cornerRadius > 0) {
            // The path is rebuilt on each draw, so a size change since the last frame is picked
            // up.
            clipPath.reset()
            bounds.set(0f, 0f, width.toFloat(), height.toFloat())
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
            canvas.clipPath(clipPath)
        }
        super.onDraw(canvas)
    }
}
