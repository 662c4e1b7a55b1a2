// Week view stand-in (the calendar's day view was built against a changed copy of the week view
// library whose members no published version has): the called members only. It shows one day:
// a time column with a line per hour, and the day's events laid out by time, overlapping events
// side by side (at most the set column count; the rest join the last block as one group). Taps
// and long presses on events or on empty time reach the listeners.
package com.alamkanak.weekview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import java.util.Calendar

/**
 * This stub shows one day only, with no setting for the number of days, unlike the library's week
 * view, which shows several days side by side.
 */
class WeekView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    interface EventClickListener {
        fun onEventClick(event: WeekViewEvent, eventRect: RectF?)
    }

    interface EventLongPressListener {
        fun onEventLongPress(event: WeekViewEvent?, eventRect: RectF?)
    }

    interface EmptyViewLongPressListener {
        fun onEmptyViewLongPress(time: Calendar?, y: Float)
    }

    private class EventRect(val event: WeekViewEvent, val rect: RectF)

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    val hourHeight: Int = dp(60f).toInt()
    val headerColumnWidth: Float = dp(56f)
    val topTimeLineY: Float = dp(10f)
    val bottomTimeLineY: Float get() = topTimeLineY + 24 * hourHeight
    val eventVisibleWidth: Float get() = (width - headerColumnWidth).coerceAtLeast(0f)

    var dateTimeInterpreter: DateTimeInterpreter = object : DateTimeInterpreter {
        override fun interpretDate(date: Calendar) = "${date.get(Calendar.MONTH) + 1}/${date.get(Calendar.DAY_OF_MONTH)}"

        override fun interpretTime(hour: Int) = String.format("%02d:00", hour)
    }

    private var eventClickListener: EventClickListener? = null
    private var eventLongPressListener: EventLongPressListener? = null
    private var emptyViewLongPressListener: EmptyViewLongPressListener? = null
    private var monthChangeListener: MonthLoader.MonthChangeListener? = null
    private var showNowLine = false
    private var nowLineColor = Color.RED
    private var defaultEventColor = Color.rgb(0x59, 0xDB, 0xE0)
    private var maxEventCount = 3
    private var cal: Calendar = Calendar.getInstance()
    private var events: List<WeekViewEvent> = emptyList()
    private val eventRects = ArrayList<EventRect>()
    private var needsLayout = true

    private val linePaint = Paint().apply { color = Color.rgb(0xE0, 0xE0, 0xE0); strokeWidth = 1f }
    private val timeTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
        textAlign = Paint.Align.RIGHT
    }
    private val eventPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val eventTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val hit = eventAt(e.x, e.y) ?: return false
            eventClickListener?.onEventClick(hit.event, hit.rect)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            val hit = eventAt(e.x, e.y)
            if (hit != null) {
                eventLongPressListener?.onEventLongPress(hit.event, hit.rect)
            } else if (e.x > headerColumnWidth && e.y in topTimeLineY..bottomTimeLineY) {
                val time = cal.clone() as Calendar
                val minutes = getMinutesFromY(e.y)
                time.set(Calendar.HOUR_OF_DAY, minutes / 60)
                time.set(Calendar.MINUTE, minutes % 60)
                emptyViewLongPressListener?.onEmptyViewLongPress(time, e.y)
            }
        }
    })

    fun setOnEventClickListener(listener: EventClickListener?) {
        eventClickListener = listener
    }

    fun setEventLongPressListener(listener: EventLongPressListener?) {
        eventLongPressListener = listener
    }

    fun setEmptyViewLongPressListener(listener: EmptyViewLongPressListener?) {
        emptyViewLongPressListener = listener
    }

    /**
     * The listener is stored but never called for events in this stub; the library's week view
     * calls onMonthChange to load the events of the months it shows.
     */
    fun setMonthChangeListener(listener: MonthLoader.MonthChangeListener?) {
        monthChangeListener = listener
    }

    fun setShowNowLine(show: Boolean) {
        showNowLine = show
    }

    fun setNowLineColor(color: Int) {
        nowLineColor = color
    }

    fun setDefaultEventColor(color: Int) {
        defaultEventColor = color
    }

    /** At most [count] overlapping events side by side. */
    fun setHorizontalMaxEventCount(count: Int, refresh: Boolean) {
        maxEventCount = count.coerceAtLeast(1)
        if (refresh) {
            setRefreshEvents(true)
        }
    }

    fun setEventsList(list: List<WeekViewEvent>?) {
        events = list?.filter { !it.isAllDay } ?: emptyList()
        setRefreshEvents(true)
    }

    fun setRefreshEvents(refresh: Boolean) {
        if (refresh) {
            needsLayout = true
            invalidate()
        }
    }

    /** The day shown. */
    fun setCal(calendar: Calendar) {
        cal = calendar.clone() as Calendar
        needsLayout = true
    }

    fun resetScrollPositions() {
        needsLayout = true
        requestLayout()
    }

    /** The y of the half-hour line at or above [y]. */
    fun getNearestStartTime(y: Float): Float {
        val step = hourHeight / 2f
        val index = Math.floor(((y - topTimeLineY) / step).toDouble()).toFloat().coerceIn(0f, 47f)
        return topTimeLineY + index * step
    }

    fun getMinutesFromY(y: Float): Int = Math.round((y - topTimeLineY) * 60f / hourHeight)

    private fun yOf(time: Calendar): Float {
        val minutes = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE)
        return topTimeLineY + minutes * hourHeight / 60f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.resolveSize(suggestedMinimumWidth.coerceAtLeast(headerColumnWidth.toInt()), widthMeasureSpec)
        setMeasuredDimension(width, (bottomTimeLineY + topTimeLineY).toInt())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        needsLayout = true
    }

    private fun sameDay(a: Calendar, b: Calendar) =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

    /** Events of the shown day placed in columns; overlapping runs share the width. */
    private fun layoutEvents() {
        needsLayout = false
        eventRects.clear()
        val dayEvents = events.filter { sameDay(it.startTime, cal) || sameDay(it.endTime, cal) || (it.startTime.before(cal) && it.endTime.after(cal)) }
            .sortedBy { it.startTime.timeInMillis }
        var run = ArrayList<WeekViewEvent>()
        var runEnd = Long.MIN_VALUE
        for (event in dayEvents) {
            if (run.isNotEmpty() && event.startTime.timeInMillis >= runEnd) {
                placeRun(run)
                run = ArrayList()
            }
            run.add(event)
            runEnd = maxOf(runEnd, event.endTime.timeInMillis)
        }
        if (run.isNotEmpty()) {
            placeRun(run)
        }
    }

    private fun placeRun(run: List<WeekViewEvent>) {
        val columns = ArrayList<MutableList<WeekViewEvent>>()
        val overflow = ArrayList<WeekViewEvent>()
        for (event in run) {
            val free = columns.firstOrNull { it.last().endTime.timeInMillis <= event.startTime.timeInMillis }
            when {
                free != null -> free.add(event)
                columns.size < maxEventCount -> columns.add(mutableListOf(event))
                else -> overflow.add(event)
            }
        }
        if (overflow.isNotEmpty()) {
            // Events with no free column are shown as one block with the last column's events.
            val last = columns.last()
            val all = last + overflow
            val group = WeekViewEvent(all.first().id, "+${all.size}", all.minByOrNull { it.startTime.timeInMillis }!!.startTime,
                all.maxByOrNull { it.endTime.timeInMillis }!!.endTime)
            group.groupRecords = all.flatMap { it.groupRecords }.toMutableList()
            group.color = last.first().color
            last.clear()
            last.add(group)
        }
        val columnWidth = eventVisibleWidth / columns.size
        columns.forEachIndexed { index, column ->
            for (event in column) {
                val top = if (sameDay(event.startTime, cal)) yOf(event.startTime) else topTimeLineY
                var bottom = if (sameDay(event.endTime, cal)) yOf(event.endTime) else bottomTimeLineY
                bottom = bottom.coerceAtLeast(top + hourHeight / 4f)
                val left = headerColumnWidth + index * columnWidth
                eventRects.add(EventRect(event, RectF(left + 1, top + 1, left + columnWidth - 1, bottom - 1)))
            }
        }
    }

    private fun eventAt(x: Float, y: Float): EventRect? {
        if (needsLayout) {
            layoutEvents()
        }
        return eventRects.lastOrNull { it.rect.contains(x, y) }
    }

    /** The hour lines and the time column, drawn at the canvas' current origin. */
    fun drawTimeColumnAndAxes(canvas: Canvas) {
        val right = width.toFloat()
        for (hour in 0..24) {
            val y = topTimeLineY + hour * hourHeight
            canvas.drawLine(headerColumnWidth, y, right, y, linePaint)
            if (hour < 24) {
                canvas.drawText(dateTimeInterpreter.interpretTime(hour), headerColumnWidth - dp(6f), y + timeTextPaint.textSize / 2, timeTextPaint)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (needsLayout) {
            layoutEvents()
        }
        drawTimeColumnAndAxes(canvas)
        for (eventRect in eventRects) {
            eventPaint.color = if (eventRect.event.color != 0) eventRect.event.color else defaultEventColor
            canvas.drawRoundRect(eventRect.rect, 4f, 4f, eventPaint)
            eventTextPaint.color = if (eventRect.event.textColor != 0) eventRect.event.textColor else Color.WHITE
            val name = eventRect.event.name ?: continue
            canvas.save()
            canvas.clipRect(eventRect.rect)
            canvas.drawText(name, eventRect.rect.left + dp(4f), eventRect.rect.top + eventTextPaint.textSize + dp(2f), eventTextPaint)
            canvas.restore()
        }
        val now = Calendar.getInstance()
        if (showNowLine && sameDay(now, cal)) {
            eventPaint.color = nowLineColor
            val y = yOf(now)
            canvas.drawRect(headerColumnWidth, y - 1, width.toFloat(), y + 1, eventPaint)
        }
    }

    /**
     * Only taps and long presses are handled here, and dragging scrolls nothing, unlike the
     * library's view, which scrolls across days and hours.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
}
