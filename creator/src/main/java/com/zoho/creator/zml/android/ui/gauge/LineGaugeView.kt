/*
 * Lays out a horizontal bar gauge from top to bottom: the value text, a 12 dp bar, then a row with
 * the minimum at the left, the target label under its marker and the maximum at the right, and
 * finally the caption.
 */
package com.zoho.creator.zml.android.ui.gauge

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.zoho.creator.zml.android.util.ZMLUtil

/** A bar gauge: the value above, the bar filled up to it, the target marked, minimum and maximum below. */
class LineGaugeView(context: Context) : AbstractGaugeView(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height adds the value's text size, three times the min/max text size and 16 dp,
        // using the paint sizes in place at measure time.
        val height = (valuePaint.textSize + minMaxPaint.textSize * 3).toInt() + ZMLUtil.dpToPx(16) + paddingTop + paddingBottom
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(maxOf(height, suggestedMinimumHeight), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val left = paddingLeft.toFloat()
        val right = (width - paddingRight).toFloat()
        if (right <= left) return
        val barHeight = ZMLUtil.dpToPx(12).toFloat()
        // The bar starts 1.5 value text sizes below the top padding, which leaves room for the
        // value above it.
        val barTop = paddingTop + valuePaint.textSize * 1.5f
        shapePaint.style = Paint.Style.FILL
        shapePaint.color = trackColor
        canvas.drawRect(left, barTop, right, barTop + barHeight, shapePaint)
        shapePaint.color = fillColor
        canvas.drawRect(left, barTop, left + (right - left) * drawnShare, barTop + barHeight, shapePaint)
        // The label follows the end of the fill, but its x is held between 10% and 90% of the bar
        // so the centred text is not cut at the edges. With a share of 0.02 on a 400 px bar, the
        // label sits at 40 px.
        canvas.drawText(valueText, left + (right - left) * drawnShare.coerceIn(0.1f, 0.9f), barTop - valuePaint.textSize / 3, valuePaint)
        val labelY = barTop + barHeight + minMaxPaint.textSize * 1.3f
        if (showTarget) {
            val x = left + (right - left) * shareOf(target)
            shapePaint.color = targetColor
            // The marker is a third of the bar's height wide and reaches a third of that height
            // above and below the bar.
            canvas.drawRect(x - barHeight / 6, barTop - barHeight / 3, x + barHeight / 6, barTop + barHeight * 4 / 3, shapePaint)
            canvas.drawText(formatted(target), x, labelY, targetPaint)
        }
        // The minimum starts at the left edge and the maximum ends at the right edge, and the
        // alignment is then set back to centre for the caption and later draws.
        minMaxPaint.textAlign = Paint.Align.LEFT
        canvas.drawText(formatted(minimum), left, labelY, minMaxPaint)
        minMaxPaint.textAlign = Paint.Align.RIGHT
        canvas.drawText(formatted(maximum), right, labelY, minMaxPaint)
        minMaxPaint.textAlign = Paint.Align.CENTER
        if (caption.isNotEmpty()) {
            canvas.drawText(caption, (left + right) / 2, labelY + minMaxPaint.textSize * 1.4f, minMaxPaint)
        }
    }
}
