// Chart library stand-in (the charting library the pages were built against is not served): the
// members the ZML page builder calls, holding what it sets. It draws no chart.
package com.github.mikephil.charting.components

import android.graphics.Canvas
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight

/**
 * Axis, legend and description settings are only held, never applied to a drawing; IMarker also
 * lacks the getOffset and getOffsetForDrawingAtPoint members of MPAndroidChart's IMarker.
 */
interface IMarker {
    fun refreshContent(entry: Entry, highlight: Highlight?)

    fun draw(canvas: Canvas, posX: Float, posY: Float)
}

class Description {
    /**
     * Empty by default, while MPAndroidChart's Description starts as "Description Label".
     */
    var text = ""
}

class LegendData(val label: String?, val color: Int)

class Legend {
    enum class LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    enum class LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    enum class LegendOrientation { HORIZONTAL, VERTICAL }

    var isEnabled = true
    var horizontalAlignment = LegendHorizontalAlignment.LEFT
    var verticalAlignment = LegendVerticalAlignment.BOTTOM
    var orientation = LegendOrientation.HORIZONTAL
    var legendScrollY = 0f
}

abstract class AxisBase {
    var isEnabled = true
    var axisMinimum = Float.NaN
    var axisMaximum = Float.NaN
    var titleTextSize = 0f
    var titleLeftPadding = 0f
    var titleRightPadding = 0f
    var titleTopPadding = 0f
    var titleBottomPadding = 0f
    var labelCount = 6
    var granularity = 1f
    var valueFormatter: IAxisValueFormatter? = null
    private var axisTitle: String? = null
    private var isDrawGridLines = true
    private var isDrawLabels = true
    private var isCenterAxisLabels = false

    fun setAxisTitle(title: String?) {
        axisTitle = title
    }

    fun setDrawGridLines(draw: Boolean) {
        isDrawGridLines = draw
    }

    fun setDrawLabels(draw: Boolean) {
        isDrawLabels = draw
    }

    fun setCenterAxisLabels(center: Boolean) {
        isCenterAxisLabels = center
    }
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    var position = XAxisPosition.TOP
    var maxLabelWidthInDp = 0
    var labelRotationAngle = 0f
}

class YAxis : AxisBase() {
    var spaceBottom = 10f
    private val zeroLine = BooleanArray(4)
    private var zeroLineColor = 0

    fun setStartFromZero(startFromZero: Boolean) {
        zeroLine[0] = startFromZero
    }

    fun setDrawZeroLine(draw: Boolean) {
        zeroLine[1] = draw
    }

    fun setApplyBottomSpaceForNegativeValuesOnly(only: Boolean) {
        zeroLine[2] = only
    }

    fun setIgnoreZeroLineForZeroMinValue(ignore: Boolean) {
        zeroLine[3] = ignore
    }

    fun setZeroLineColor(color: Int) {
        zeroLineColor = color
    }
}
