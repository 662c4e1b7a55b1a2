// Chart library stand-in (the charting library the pages were built against is not served): the
// members the ZML page builder calls, holding what it sets. It draws no chart.
package com.github.mikephil.charting.charts

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.BarLineChartTouchListener
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Each chart only stores the data, axes, legend, offsets and highlight it is given and invalidates
 * itself; unlike MPAndroidChart, nothing is measured, computed or drawn.
 */
abstract class Chart<T : ChartData<*>>(context: Context) : ViewGroup(context) {
    /** Set as a property or with setData. */
    @set:JvmName("assignData")
    var data: T? = null
        set(value) {
            field = value
            invalidate()
        }
    var description = Description()
    val legend = Legend()
    val viewPortHandler = ViewPortHandler()
    var marker: IMarker? = null
    var onTouchListener: ChartTouchListener<*>? = null
    var isHighlightPerTapEnabled = true
    var extraLeftOffset = 0f
    var extraTopOffset = 0f
    var extraRightOffset = 0f
    var extraBottomOffset = 0f
    var highlighted: Highlight? = null
        private set
    private var legendMaxSize = 0.95f
    val legendPadding = IntArray(4)
    private var gestureListener: OnChartGestureListener? = null

    init {
        setWillNotDraw(false)
    }

    fun setData(data: T?) {
        this.data = data
    }

    /**
     * Child views are never laid out here, where MPAndroidChart's Chart stretches each child over
     * the whole chart.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}

    override fun onTouchEvent(event: MotionEvent): Boolean = onTouchListener?.onTouch(this, event) ?: super.onTouchEvent(event)

    fun getOnChartGestureListener() = gestureListener

    fun setOnChartGestureListener(listener: OnChartGestureListener?) {
        gestureListener = listener
    }

    /** A data set index below zero clears the highlight. */
    fun highlightValue(x: Float, dataSetIndex: Int) = highlightValue(if (dataSetIndex < 0) null else Highlight(x, dataSetIndex), false)

    /**
     * callListener is ignored, so no value-selected listener is ever called, as MPAndroidChart
     * does when it is true.
     */
    fun highlightValue(highlight: Highlight?, callListener: Boolean) {
        highlighted = highlight
        invalidate()
    }

    /** This stand-in lays out no values, so no touch point falls on one. */
    fun getHighlightByTouchPoint(x: Float, y: Float): Highlight? = null

    fun setLegendMaxSize(maxSize: Float) {
        legendMaxSize = maxSize
    }

    fun setLegendPadding(left: Int, top: Int, right: Int, bottom: Int) {
        legendPadding[0] = left
        legendPadding[1] = top
        legendPadding[2] = right
        legendPadding[3] = bottom
    }

    fun setExtraOffsets(left: Float, top: Float, right: Float, bottom: Float) {
        extraLeftOffset = left
        extraTopOffset = top
        extraRightOffset = right
        extraBottomOffset = bottom
    }
}

abstract class BarLineChartBase<T : ChartData<*>>(context: Context) : Chart<T>(context) {
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    var isHighlightPerDragEnabled = true
    var zoomX = 1f
    var zoomY = 1f

    init {
        onTouchListener = BarLineChartTouchListener(this, matrix, 3f)
    }

    /** Back to no zoom. */
    fun fitScreen() {
        zoomX = 1f
        zoomY = 1f
        invalidate()
    }
}

open class BarChart(context: Context) : BarLineChartBase<BarData>(context) {
    var isHighlightFullBarEnabled = false
    private var isDrawValueAboveBar = true
    /** Where grouped bars start on the x axis (NaN: not grouped). */
    var groupFromX = Float.NaN
        private set

    val barData get() = data!!

    fun setDrawValueAboveBar(above: Boolean) {
        isDrawValueAboveBar = above
    }

    /** Bars of the same x from every data set stand side by side, groups starting at fromX. */
    fun groupBars(fromX: Float, groupSpace: Float, barSpace: Float) {
        // groupSpace and barSpace are ignored and no bar moves, where MPAndroidChart repositions
        // the entries and throws when no data has been set.
        groupFromX = fromX
        invalidate()
    }
}

class HorizontalBarChart(context: Context) : BarChart(context)

class LineChart(context: Context) : BarLineChartBase<LineData>(context)

class ScatterChart(context: Context) : BarLineChartBase<ScatterData>(context) {
    enum class ScatterShape {
        SQUARE, CIRCLE, TRIANGLE, CROSS, X, CHEVRON_UP, CHEVRON_DOWN;

        companion object {
            fun getAllDefaultShapes(): Array<ScatterShape> = values()
        }
    }
}

abstract class PieRadarChartBase<T : ChartData<*>>(context: Context) : Chart<T>(context) {
    var isRotationEnabled = true
    var rotationAngle = 270f

    init {
        onTouchListener = object : ChartTouchListener<PieRadarChartBase<*>>(this) {}
    }
}

class PieChart(context: Context) : PieRadarChartBase<PieData>(context) {
    var holeRadius = 50f
    var maxAngle = 360f
    private var isDrawEntryLabels = true
    private var transparentCircleRadius = 55f

    fun setDrawEntryLabels(draw: Boolean) {
        isDrawEntryLabels = draw
    }

    fun setTransparentCircleRadius(radius: Float) {
        transparentCircleRadius = radius
    }
}

class RadarChart(context: Context) : PieRadarChartBase<RadarData>(context) {
    val xAxis = XAxis()
    val yAxis = YAxis()
}

class FunnelChart(context: Context) : Chart<PieData>(context) {
    private var isDrawValues = false

    init {
        onTouchListener = object : ChartTouchListener<FunnelChart>(this) {}
    }

    fun setDrawValues(draw: Boolean) {
        isDrawValues = draw
    }
}
