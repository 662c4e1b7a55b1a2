/*
 * Draws a round-capped line from a pivot towards an angle given in canvas degrees, plus a dot on
 * the pivot, all scaled by the radius passed in.
 */
package com.zoho.creator.zml.android.ui.gauge

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.cos
import kotlin.math.sin

/** The needle of a circular gauge; its height is a share of the radius (1 reaches the arc). */
class NeedleIndicator {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var heightFraction = 0.8f

    init {
        paint.color = Color.DKGRAY
        paint.strokeCap = Paint.Cap.ROUND
    }

    fun setIndicatorColor(color: Int) {
        paint.color = color
    }

    fun setIndicatorHeight(fraction: Float) {
        heightFraction = fraction
    }

    fun draw(canvas: Canvas, centerX: Float, centerY: Float, radius: Float, angleDegrees: Float) {
        val angle = Math.toRadians(angleDegrees.toDouble())
        val length = radius * heightFraction
        // The stroke and the dot grow with the radius. A radius of 200 gives a stroke of 8 and a
        // dot of about 14.3, and an angle of 270 points straight up.
        paint.strokeWidth = radius / 25
        canvas.drawLine(centerX, centerY, centerX + (length * cos(angle)).toFloat(), centerY + (length * sin(angle)).toFloat(), paint)
        canvas.drawCircle(centerX, centerY, radius / 14, paint)
    }
}
