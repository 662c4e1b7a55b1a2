// Chart library stand-in (the charting library the pages were built against is not served): the
// members the ZML page builder calls, holding what it sets. It draws no chart.
package com.github.mikephil.charting.listener

import android.graphics.Matrix
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.Chart

/**
 * Taps, double taps and long presses are passed on, and nothing more: MPAndroidChart's touch
 * listeners also drag, zoom, rotate, fling and highlight the touched value, and a double tap can
 * zoom in.
 */
interface OnChartGestureListener {
    fun onChartGestureStart(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture)

    fun onChartGestureEnd(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture)

    fun onChartLongPressed(me: MotionEvent)

    fun onChartDoubleTapped(me: MotionEvent)

    fun onChartSingleTapped(me: MotionEvent)

    fun onChartFling(me1: MotionEvent, me2: MotionEvent, velocityX: Float, velocityY: Float)

    fun onChartScale(me: MotionEvent, scaleX: Float, scaleY: Float)

    fun onChartTranslate(me: MotionEvent, dX: Float, dY: Float)
}

/** Taps, double taps and long presses on a chart go to its gesture listener. */
abstract class ChartTouchListener<T : Chart<*>>(protected val chart: T) : GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
    enum class ChartGesture { NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING }

    protected var lastGesture = ChartGesture.NONE
    private val gestureDetector = GestureDetector(chart.context, this)

    override fun onTouch(view: View, event: MotionEvent) = gestureDetector.onTouchEvent(event)

    override fun onDown(e: MotionEvent) = true

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        lastGesture = ChartGesture.SINGLE_TAP
        chart.getOnChartGestureListener()?.onChartSingleTapped(e)
        return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        lastGesture = ChartGesture.DOUBLE_TAP
        chart.getOnChartGestureListener()?.onChartDoubleTapped(e)
        return true
    }

    override fun onLongPress(me: MotionEvent) {
        lastGesture = ChartGesture.LONG_PRESS
        chart.getOnChartGestureListener()?.onChartLongPressed(me)
    }
}

open class BarLineChartTouchListener(chart: BarLineChartBase<*>, val touchMatrix: Matrix, val dragTriggerDistance: Float) :
    ChartTouchListener<BarLineChartBase<*>>(chart)
