package com.zoho.zohopulse.viewutils.customtouchhelper

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

/**
 * A button drawn under a swiped row: a filled box with its label. A tap inside the box it was
 * last drawn in runs [onClick] with the row's position.
 */
class ItemOptionButton(private val label: String, private val color: Int, private val onClick: (Int) -> Unit) {
    private var region: RectF? = null
    private var position = -1

    fun onClick(x: Float, y: Float): Boolean {
        if (region?.contains(x, y) != true) return false
        onClick(position)
        return true
    }

    /** A tap beside the row's only button closes the row without acting. */
    fun outSideClick() {
        region = null
    }

    fun onDraw(canvas: Canvas, rect: RectF, pos: Int) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = color
        canvas.drawRect(rect, paint)
        paint.color = Color.WHITE
        paint.textSize = 36f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(label, rect.centerX(), rect.centerY() + paint.textSize / 3, paint)
        region = rect
        position = pos
    }
}
