// Chart library stand-in (the charting library the pages were built against is not served): the
// members the ZML page builder calls, holding what it sets. It draws no chart.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.components.LegendData
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet

/**
 * Entries and data sets only hold what they are given; MPAndroidChart's data sets and chart data
 * also work out their x and y minimum and maximum as entries are set, which nothing here does.
 */
open class Entry(val x: Float, val y: Float) {
    var xLabel: String? = null
        private set
    var yLabel: String? = null
        private set
    var yValueToHighlight = 0f
        private set
    var yLabels: Array<String>? = null
        private set
    var yValuesToHighlight: FloatArray? = null
        private set

    /** The labels a marker shows for this point: its x label, its series and its own value. */
    fun setXYLabels(xLabel: String?, yLabel: String?, yValueToHighlight: Float) {
        this.xLabel = xLabel
        this.yLabel = yLabel
        this.yValueToHighlight = yValueToHighlight
    }

    /** The labels of a stacked point: one series name and value per stack. */
    fun setXYLabels(xLabel: String?, yLabels: Array<String>?, yValuesToHighlight: FloatArray?) {
        this.xLabel = xLabel
        this.yLabels = yLabels
        this.yValuesToHighlight = yValuesToHighlight
    }
}

class BarEntry : Entry {
    val yVals: FloatArray?

    constructor(x: Float, y: Float) : super(x, y) {
        yVals = null
    }

    constructor(x: Float, yVals: FloatArray) : super(x, yVals.sum()) {
        this.yVals = yVals
    }
}

class RadarEntry(value: Float) : Entry(0f, value)

class PieEntry(value: Float, val label: String?) : Entry(0f, value)

abstract class DataSet<T : Entry>(val entries: List<T>, var label: String) {
    var colors: List<Int> = listOf(0xFF8CEAFF.toInt())
    var valueTextSize = 17f
    var isDrawValuesEnabled = true
        private set

    var color: Int
        get() = colors.first()
        set(value) {
            colors = listOf(value)
        }

    fun setDrawValues(draw: Boolean) {
        isDrawValuesEnabled = draw
    }
}

abstract class LineRadarDataSet<T : Entry>(entries: List<T>, label: String) : DataSet<T>(entries, label) {
    /** Set as a property or with setFillColor. */
    @set:JvmName("assignFillColor")
    var fillColor = 0xFF8CEAFF.toInt()
    var fillAlpha = 85
    var isDrawFilledEnabled = false
        private set

    fun setFillColor(color: Int) {
        fillColor = color
    }

    fun setDrawFilled(filled: Boolean) {
        isDrawFilledEnabled = filled
    }
}

class BarDataSet(entries: List<BarEntry>, label: String) : DataSet<BarEntry>(entries, label), IBarDataSet {
    var isStacked = false
    /** The legend of a stacked set: one entry per stack. */
    private var legendData: List<LegendData> = emptyList()

    fun setLegendData(legendData: List<LegendData>) {
        this.legendData = legendData
    }
}

/** stacked: the points are running totals of stacked series. */
class LineDataSet(entries: List<Entry>, label: String, val stacked: Boolean) : LineRadarDataSet<Entry>(entries, label), ILineDataSet {
    private var circleColor = 0xFF8CEAFF.toInt()

    fun setCircleColor(color: Int) {
        circleColor = color
    }
}

class RadarDataSet(entries: List<RadarEntry>, label: String) : LineRadarDataSet<RadarEntry>(entries, label), IRadarDataSet {
    private var isStackedChart = false

    fun setStackedChart(stacked: Boolean) {
        isStackedChart = stacked
    }
}

class ScatterDataSet(entries: List<Entry>, label: String) : DataSet<Entry>(entries, label), IScatterDataSet {
    var scatterShapeSize = 15f
    private var scatterShape = ScatterChart.ScatterShape.SQUARE

    fun setScatterShape(shape: ScatterChart.ScatterShape) {
        scatterShape = shape
    }
}

open class PieDataSet(entries: List<PieEntry>, label: String) : DataSet<PieEntry>(entries, label) {
    var sliceSpace = 0f
    var selectionShift = 18f
}

class FunnelDataSet(entries: List<PieEntry>, label: String) : PieDataSet(entries, label)

abstract class ChartData<T : DataSet<*>>(val dataSets: List<T>) {
    private var valueTextColor = 0

    fun setValueTextColor(color: Int) {
        valueTextColor = color
    }
}

/**
 * Every set is cast to BarDataSet here (and likewise below for line, radar and scatter data), so
 * any other implementation of the interface throws ClassCastException, where MPAndroidChart's
 * chart data takes any implementation.
 */
class BarData(dataSets: List<IBarDataSet>) : ChartData<BarDataSet>(dataSets.map { it as BarDataSet }) {
    var barWidth = 0.85f
}

class LineData(dataSets: List<ILineDataSet>) : ChartData<LineDataSet>(dataSets.map { it as LineDataSet })

class RadarData(dataSets: List<IRadarDataSet>) : ChartData<RadarDataSet>(dataSets.map { it as RadarDataSet })

class ScatterData(dataSets: List<IScatterDataSet>) : ChartData<ScatterDataSet>(dataSets.map { it as ScatterDataSet })

class PieData(dataSet: PieDataSet) : ChartData<PieDataSet>(listOf(dataSet))
