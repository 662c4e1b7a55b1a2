/*
 * Clips its children to a rounded rectangle and can cap its own height. Setting cornerRadius
 * invalidates, so the next dispatchDraw rebuilds the clip path from the current width and height.
 * setMaxHeight requests a layout, so onMeasure replaces the parent's height spec with an AT_MOST
 * spec of that many pixels.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout

/** A LinearLayout whose content is clipped to rounded corners of [cornerRadius] pixels. */
open class CustomLinearLayout @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    var cornerRadius: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    private var maxHeight = -1

    /** Caps the measured height (-1: no cap). */
    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With maxHeight 300 the height spec becomes AT_MOST 300, so the layout may be shorter but
        // never taller; the parent's own height spec is dropped in that case.
        val spec = if (maxHeight >= 0) MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) else heightMeasureSpec
        super.onMeasure(widthMeasureSpec, spec)
    }

    private val clipPath = Path()
    private val clipRect = RectF()

    override fun dispatchDraw(canvas: Canvas) {
        // A radius of 0 or less skips clipping entirely.
        if (cornerRadius > 0f) {
            clipPath.reset()
            clipRect.set(0f, 0f, width.toFloat(), height.toFloat())
            clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW)
            // Restoring to the saved count limits the clip to the children's drawing, so the
            // parent's later drawing is not clipped.
            val save = canvas.save()
            canvas.clipPath(clipPath)
            super.dispatchDraw(canvas)
            canvas.restoreToCount(save)
        } else {
            super.dispatchDraw(canvas)
        }
    }

    companion object {
        const val VERTICAL = LinearLayout.VERTICAL
        const val HORIZONTAL = LinearLayout.HORIZONTAL
    }
}
