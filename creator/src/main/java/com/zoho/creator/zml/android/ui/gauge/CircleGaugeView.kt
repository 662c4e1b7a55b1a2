/*
 * Draws the upper half of a circle whose centre sits on the arc's baseline: the track, then either
 * the fill or the ranges, an optional target tick with its label, an optional needle, and then the
 * value, minimum, maximum and caption texts. The canvas y axis points down, so angles run from 180
 * degrees at the left (the minimum) through 270 at the top to 360 at the right (the maximum).
 */
package com.zoho.creator.zml.android.ui.gauge

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.cos
import kotlin.math.sin

/**
 * A half-circle gauge: the arc fills up to the value (type 3 draws its ranges' colours instead of
 * the fill); types 1 and 2 point a needle at the value.
 */
class CircleGaugeView(context: Context) : AbstractGaugeView(context) {
    private val arcBounds = RectF()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The height is three fifths of the inner width, so a width of 500 with no padding asks
        // for 300, which resolveSize then fits to the parent's spec.
        val height = (width - paddingLeft - paddingRight) * 3 / 5 + paddingTop + paddingBottom
        setMeasuredDimension(width, resolveSize(maxOf(height, suggestedMinimumHeight), heightMeasureSpec))
    }

    /**
     * A share of 0 gives 180 degrees (left), 0.5 gives 270 (straight up), and 1 gives 360 (right).
     */
    private fun angleOf(share: Float) = 180f + 180f * share

    override fun onDraw(canvas: Canvas) {
        val innerWidth = (width - paddingLeft - paddingRight).toFloat()
        // The radius is capped at 0.8 of the inner height, which leaves room below the centre for
        // the texts. For a 500 by 300 view, the radius is min(250, 240) = 240.
        val radius = minOf(innerWidth / 2, (height - paddingTop - paddingBottom) * 0.8f)
        if (radius <= 0) return
        val centerX = paddingLeft + innerWidth / 2
        val centerY = paddingTop + radius
        val stroke = radius / 6
        // The bounds are inset by half the stroke, so the stroke's outer edge lies on the radius.
        // A radius of 240 gives a stroke of 40 and an inset of 20.
        arcBounds.set(centerX - radius + stroke / 2, centerY - radius + stroke / 2, centerX + radius - stroke / 2, centerY + radius - stroke / 2)
        shapePaint.style = Paint.Style.STROKE
        shapePaint.strokeWidth = stroke
        shapePaint.color = trackColor
        canvas.drawArc(arcBounds, 180f, 180f, false, shapePaint)
        if (gauge == 3) {
            for (range in rangeList) {
                val from = shareOf(range.from)
                shapePaint.color = range.color
                // Ranges are not animated. A range from 20 to 50 on a scale of 0 to 100 starts at
                // 216 degrees and sweeps 54.
                canvas.drawArc(arcBounds, angleOf(from), 180f * (shareOf(range.to) - from), false, shapePaint)
            }
        } else {
            shapePaint.color = fillColor
            canvas.drawArc(arcBounds, 180f, 180f * drawnShare, false, shapePaint)
        }
        if (showTarget) {
            // The tick crosses the arc's thickness, from radius minus stroke to the radius, and
            // its label sits one text size beyond the arc.
            val angle = Math.toRadians(angleOf(shareOf(target)).toDouble())
            shapePaint.color = targetColor
            shapePaint.strokeWidth = stroke / 4
            canvas.drawLine(centerX + ((radius - stroke) * cos(angle)).toFloat(), centerY + ((radius - stroke) * sin(angle)).toFloat(),
                centerX + (radius * cos(angle)).toFloat(), centerY + (radius * sin(angle)).toFloat(), shapePaint)
            canvas.drawText(formatted(target), centerX + ((radius + targetPaint.textSize) * cos(angle)).toFloat(),
                centerY + ((radius + targetPaint.textSize) * sin(angle)).toFloat(), targetPaint)
        }
        if (gauge == 1 || gauge == 2) {
            // The needle's radius starts at the arc's inner edge.
            needle?.draw(canvas, centerX, centerY, radius - stroke, angleOf(drawnShare))
        }
        val textY = centerY + valuePaint.textSize * 1.2f
        // With a needle, the value moves below the centre so the needle's pivot does not cover it.
        canvas.drawText(valueText, centerX, if (gauge == 1 || gauge == 2) textY else centerY, valuePaint)
        // The minimum and maximum are centred under the middle of the stroke at each end of the
        // arc.
        canvas.drawText(formatted(minimum), centerX - radius + stroke / 2, centerY + minMaxPaint.textSize * 1.2f, minMaxPaint)
        canvas.drawText(formatted(maximum), centerX + radius - stroke / 2, centerY + minMaxPaint.textSize * 1.2f, minMaxPaint)
        if (caption.isNotEmpty()) {
            canvas.drawText(caption, centerX, textY + minMaxPaint.textSize * 1.4f, minMaxPaint)
        }
    }
}
