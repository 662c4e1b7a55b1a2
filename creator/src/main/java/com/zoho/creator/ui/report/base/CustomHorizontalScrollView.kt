package com.zoho.creator.ui.report.base

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import com.zoho.creator.ui.report.base.CustomScrollView.DayviewAddEventListener

/**
 * A horizontal scroll view that tells its listeners of its scrolls and draws (the calendar's day
 * view draws its fixed time column over it), leaves touches to its content while the day view picks
 * a time range, and, with a controller, scrolls only past the controller's threshold.
 */
class CustomHorizontalScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    interface HorizontalScrollDispatchDrawListner {
        fun onHorizontalScrollDispatchDraw(canvas: Canvas)
    }

    interface OnHorizontalScrollController {
        /** How far the content may scroll back towards its start (a table's checkbox column stays hidden). */
        fun getHorizontalScrollThresholdValue(): Int
    }

    interface onScrollListener {
        fun onScrollChange(x: Int, y: Int, oldx: Int, oldy: Int)

        fun onScrollStateChanged(newState: Int)
    }

    private var dispatchDrawListener: HorizontalScrollDispatchDrawListner? = null
    private var dayviewAddEventListener: DayviewAddEventListener? = null
    private var scrollController: OnHorizontalScrollController? = null
    private var scrollListener: onScrollListener? = null

    fun setHorizontalScrollDispatchDrawListener(listener: HorizontalScrollDispatchDrawListner?) {
        dispatchDrawListener = listener
    }

    fun setDayviewAddEventListener(listener: DayviewAddEventListener?) {
        dayviewAddEventListener = listener
    }

    fun setHorizontalScrollController(controller: OnHorizontalScrollController?) {
        scrollController = controller
    }

    fun setOnScrollListener(listener: onScrollListener?) {
        scrollListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (dayviewAddEventListener?.isAddEventMode() == true) {
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (dayviewAddEventListener?.isAddEventMode() == true) {
            return false
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> scrollListener?.onScrollStateChanged(1)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> scrollListener?.onScrollStateChanged(0)
        }
        return super.onTouchEvent(ev)
    }

    override fun scrollTo(x: Int, y: Int) {
        val threshold = scrollController?.getHorizontalScrollThresholdValue() ?: 0
        super.scrollTo(maxOf(x, threshold), y)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollListener?.onScrollChange(l, t, oldl, oldt)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        dispatchDrawListener?.onHorizontalScrollDispatchDraw(canvas)
    }
}
