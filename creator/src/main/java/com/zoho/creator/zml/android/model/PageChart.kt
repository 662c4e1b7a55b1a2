package com.zoho.creator.zml.android.model

/**
 * A chart. chartType: 601 column, 602 stacked column, 603 100% column, 604 bar, 605 stacked bar,
 * 606 100% bar, 607 line, 608 scatter, 609 area, 610 stacked area, 611 radar, 612 stacked radar,
 * 613 pie, 614 donut, 615 half pie, 616 funnel.
 */
class PageChart(elementId: Int, name: String) : PageElement(elementId, CHART, name) {
    var chartType = 601
    var xAxisTitle: String? = null
    var yAxisTitle: String? = null
    /** "<left|right|center>.<top|center|bottom>", or "none". */
    var legendPosition = "center.bottom"
    var seriesList: List<ChartSeries> = emptyList()
    /** One colour per series; never empty (the parser fills a palette). */
    var dataColors: List<Int> = emptyList()
    var columnDataList: List<ChartColumnData>? = null
    /** The stacked groups of a stacked chart, one data set per group. */
    var dataSets: List<ChartDataSet>? = null

    val isStackedChart get() = chartType in STACKED
    val isPercentChart get() = chartType == 603 || chartType == 606
    val isHorizontalChart get() = chartType in 604..606
    /** Values per x value (series) in a plain chart. */
    val dataColumnGroupCount get() = columnDataList?.maxOfOrNull { it.values.size } ?: 0
    val stackedGroupCount get() = dataSets?.size ?: 0
    val maxStackValuesSize get() = dataSets?.maxOfOrNull { it.maxStackValuesSize } ?: 0

    companion object {
        private val STACKED = setOf(602, 603, 605, 606, 610, 612)
    }
}

class ChartSeries(val seriesName: String?, val seriesColor: Int)

/** The values at one x value, one per series (or per stack); valuesInPercent are shares of their absolute sum. */
class ChartColumnData(val xValue: String, val values: FloatArray, val stackedSeriesNames: Array<String>?) {
    val valuesInPercent: FloatArray = values.sumOf { Math.abs(it).toDouble() }.let { total ->
        FloatArray(values.size) { if (total == 0.0) 0f else (values[it] / total * 100).toFloat() }
    }

    fun getSeriesNameForValue(index: Int): String = stackedSeriesNames?.getOrNull(index) ?: ""
}

class ChartDataSet(val columnData: List<ChartColumnData>, val chartSeries: List<ChartSeries>, val colors: List<Int>) {
    val maxStackValuesSize get() = columnData.maxOfOrNull { it.values.size } ?: 0
}
