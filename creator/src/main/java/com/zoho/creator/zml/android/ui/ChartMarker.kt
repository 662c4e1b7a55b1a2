/*
 * Draws a rounded dark box of white text at a chart's highlighted point. refreshContent builds the
 * text lines from the entry into lines. draw then sizes the box to the widest line and line count,
 * places it within the chart and paints it. The two methods share only that list, so draw shows
 * whatever the last refresh left.
 */
package com.zoho.creator.zml.android.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.zoho.creator.zml.android.util.ZMLUtil

/** The box a chart shows over a highlighted value: its x label, then each series with its value. */
class ChartMarker(private val chart: Chart<*>) : IMarker {
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = ZMLUtil.dpToPx(12f)
    }
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E6333333") }
    private var lines: List<String> = emptyList()

    override fun refreshContent(entry: Entry, highlight: Highlight?) {
        val values = entry.yValuesToHighlight
        val seriesLines = if (values != null) {
            // Each series line is "label: value". A label that is missing at an index counts as
            // empty, leaving ": 3", which trimStart turns into "3".
            values.indices.map { "${entry.yLabels?.getOrNull(it) ?: ""}: ${format(values[it])}".trimStart(':', ' ') }
        } else {
            listOf("${entry.yLabel ?: ""}: ${format(entry.yValueToHighlight)}".trimStart(':', ' '))
        }
        // The x label comes first, but only when present and non-empty.
        lines = listOfNotNull(entry.xLabel?.ifEmpty { null }) + seriesLines
    }

    /**
     * Whole values print with no fraction: 3.0 gives "3", while 2.5 stays "2.5".
     */
    private fun format(value: Float) = if (value == Math.floor(value.toDouble()).toFloat()) value.toLong().toString() else value.toString()

    /** The box is kept inside the chart, above the point when there is room. */
    override fun draw(canvas: Canvas, posX: Float, posY: Float) {
        if (lines.isEmpty()) return
        val padding = ZMLUtil.dpToPx(6f)
        val lineHeight = textPaint.textSize * 1.3f
        val boxWidth = lines.maxOf { textPaint.measureText(it) } + padding * 2
        val boxHeight = lineHeight * lines.size + padding * 2
        // The box is centred on the point but clamped to the chart. With posX 20 and a 100 px box,
        // left is -30, clamped to 0. A box wider than the chart also starts at 0.
        val left = (posX - boxWidth / 2).coerceIn(0f, maxOf(0f, chart.width - boxWidth))
        // Without room above the point, the box's top sits at the point and the box hangs below
        // it.
        val top = if (posY - boxHeight >= 0) posY - boxHeight else posY
        canvas.drawRoundRect(left, top, left + boxWidth, top + boxHeight, padding, padding, boxPaint)
        // Each baseline sits 0.8 of a line height into its line. The remaining space is left for
        // descenders and spacing.
        lines.forEachIndexed { i, line -> canvas.drawText(line, left + padding, top + padding + lineHeight * (i + 0.8f), textPaint) }
    }
}
