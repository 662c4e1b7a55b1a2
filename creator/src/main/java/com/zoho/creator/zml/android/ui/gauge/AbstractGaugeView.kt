/*
 * Holds the settings shared by every gauge and turns a value into the share of the range it
 * covers, which the subclasses read in onDraw. None of the setters calls invalidate, so a caller
 * sets everything before the view first draws or before animateValue, whose updates do redraw.
 * drawnShare multiplies the value's share by animatedFraction, so the fill and needle grow from
 * the minimum while the animation runs and rest at the real value once it reaches 1.
 */
package com.zoho.creator.zml.android.ui.gauge

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.zoho.creator.zml.android.model.GaugeRange
import com.zoho.creator.zml.android.model.TextStyle
import com.zoho.creator.zml.android.util.TypefaceManager
import com.zoho.creator.zml.android.util.ZMLUtil

/**
 * A gauge: a value between a minimum and a maximum, with an optional target, drawn by the
 * subclass at the share the animation has reached.
 */
abstract class AbstractGaugeView(context: Context) : View(context) {
    /**
     * CircleGaugeView compares this number with 1, 2 and 3 to choose between a needle and a
     * range-coloured arc.
     */
    protected var gauge = 1
    protected var lineType = 1
    protected var needle: NeedleIndicator? = null
    protected var rangeList: List<GaugeRange> = emptyList()
    protected var fillColor = Color.BLUE
    protected var trackColor = Color.LTGRAY
    protected var targetColor = Color.RED
    protected var minimum = 0.0
    protected var maximum = 100.0
    protected var progress = 0.0
    protected var progressLabel = ""
    /**
     * The target is drawn only when showTarget is true.
     */
    protected var target = -1.0
    protected var showTarget = false
    protected var caption = ""
    /**
     * The three text paints are centre-aligned, and LineGaugeView changes minMaxPaint's alignment
     * only for the span of one draw.
     */
    protected val valuePaint = textPaint()
    protected val targetPaint = textPaint()
    protected val minMaxPaint = textPaint()
    protected val shapePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /** How far (0 to 1) the drawn value has moved towards the real one. */
    protected var animatedFraction = 1f

    private fun textPaint() = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    fun setGaugeType(type: Int) { gauge = type }
    fun setLineGaugeType(type: Int) { lineType = type }
    fun setIndicator(needle: NeedleIndicator) { this.needle = needle }
    fun setRanges(rangeList: List<GaugeRange>) { this.rangeList = rangeList }
    fun setFilledColor(color: Int) { fillColor = color }
    fun setNonFilledColor(color: Int) { trackColor = color }
    fun setTargetMarkerColor(color: Int) { targetColor = color }
    fun setMinValue(value: Double) { minimum = value }
    fun setMaxValue(value: Double) { maximum = value }
    fun setProgressValue(value: Double) { progress = value }
    fun setProgressValueString(value: String) { progressLabel = value }
    fun setTargetValue(value: Double) { target = value }
    fun setDrawTargetValue(draw: Boolean) { showTarget = draw }
    fun setDisplayName(name: String) { caption = name }
    fun setValueTextStyle(style: TextStyle) = applyStyle(valuePaint, style)
    fun setTargetValueTextStyle(style: TextStyle) = applyStyle(targetPaint, style)
    fun setMinmaxValueTextStyle(style: TextStyle) = applyStyle(minMaxPaint, style)

    private fun applyStyle(paint: Paint, style: TextStyle) {
        // A subclass's onMeasure may read these text sizes, so a style set after layout changes
        // the height only on the next measure pass.
        paint.textSize = ZMLUtil.dpToPx(style.textSize)
        paint.color = style.textColor
        paint.typeface = TypefaceManager.getTypeface(context, style)
    }

    /** Moves the drawn value from the minimum to the real one. */
    fun animateValue() {
        // Each frame stores the fraction and redraws, so when the fraction is 0.5, a value at 60%
        // of the range is drawn at 30%.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 800
        animator.addUpdateListener {
            animatedFraction = it.animatedValue as Float
            invalidate()
        }
        animator.start()
    }

    /** The share (0 to 1) of the range a value stands at. */
    protected fun shareOf(value: Double): Float {
        // An empty or inverted range would divide by zero or flip the direction, so it gives 0 and
        // nothing is filled. For example, with a range of 0 to 200, 50 gives 0.25, 250 is clamped
        // to 1 and -10 to 0.
        if (maximum <= minimum) return 0f
        return ((value - minimum) / (maximum - minimum)).coerceIn(0.0, 1.0).toFloat()
    }

    protected val drawnShare get() = shareOf(progress) * animatedFraction

    /**
     * A label set by the caller replaces the number.
     */
    protected val valueText get() = progressLabel.ifEmpty { formatted(progress) }

    /**
     * Whole values print without a decimal part: 42.0 prints as "42", and 42.5 as "42.5".
     */
    protected fun formatted(value: Double) = if (value == Math.floor(value)) value.toLong().toString() else value.toString()

    abstract override fun onDraw(canvas: Canvas)
}
