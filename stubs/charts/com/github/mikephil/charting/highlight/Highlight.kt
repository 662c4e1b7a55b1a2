// Chart library stand-in (the charting library the pages were built against is not served): the
// members the ZML page builder calls, holding what it sets. It draws no chart.
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val dataSetIndex: Int)
