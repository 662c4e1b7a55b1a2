/*
 * The pieces of a collapsible calendar. CalendarProperties holds the state every page reads: the
 * picked day, the mode, the theme colour and event counts keyed by day. CalendarPagerAdapter turns
 * a page position into a month (or a week) counted from an anchor date, and gives each page a
 * RecyclerView with a new CalendarGridAdapter of 42 day cells on every bind. setCalendarMode
 * re-anchors at the picked day so the page passed in keeps showing it after the switch.
 * CalendarDragHelper wraps ViewDragHelper and forwards its callbacks, and also reports drag moves
 * and settling steps.
 */
package com.zoho.creator.ui.report.calendarreport.bookings

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.customview.widget.ViewDragHelper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.util.Date

/** What the collapsible calendar tells the screen that holds it. */
interface CalendarIntegrationHelper {
    fun onCalendarModeChanged(newMode: Int)

    fun onDateSelected(selectedDate: Calendar)

    fun onMonthChanged(month: Calendar)

    fun onMonthChanging(month: Calendar)

    fun onPreSlideUpTransition(date: Calendar)

    fun onWeekChanged(week: Calendar)
}

/** Fades a month's new event counts in. */
object DateCellAnimator {
    interface DateCellAnimationListener {
        fun onEventCountUpdateAnimationsEnd()
    }

    /**
     * The view goes to alpha 0 at once and fades back to 1 over 200 ms. The listener hears each
     * animated view's end, so a month with several animated counts calls it several times.
     */
    fun animateCount(view: View, listener: DateCellAnimationListener?) {
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(200).withEndAction { listener?.onEventCountUpdateAnimationsEnd() }.start()
    }
}

/** The collapsible calendar's state shared by its pages: the picked day, mode, event counts and colours. */
class CalendarProperties {
    var selectedDate: Calendar = Calendar.getInstance()
    val today: Calendar get() = Calendar.getInstance()
    /**
     * 200 is month mode and 201 is week mode; CalendarPagerAdapter tests for 201 and treats any
     * other value as month.
     */
    var calendarMode = 200
        private set
    var dateCellAnimationListener: DateCellAnimator.DateCellAnimationListener? = null
        private set
    var isInTransition = false
        private set
    var themeColor = Color.BLUE
        private set
    /**
     * Keys are midnight of a day in the default time zone (see dayKey), so a lookup with any time
     * on that day finds the count.
     */
    private val eventsCount = HashMap<Date, Int>()

    /**
     * Compares calendar fields, not instants, so times are ignored: 09:00 and 23:59 on one day
     * match. Each calendar is read in its own time zone.
     */
    fun isSameDay(first: Calendar, second: Calendar) = first[Calendar.YEAR] == second[Calendar.YEAR] &&
        first[Calendar.DAY_OF_YEAR] == second[Calendar.DAY_OF_YEAR]

    fun setCalendarMode(mode: Int) {
        calendarMode = mode
    }

    fun setDateCellAnimationListener(listener: DateCellAnimator.DateCellAnimationListener?) {
        dateCellAnimationListener = listener
    }

    /**
     * Replaces every count. Two map keys on the same day (say 09:00 and 15:00) share one key, so
     * the later one iterated overwrites the earlier one instead of adding to it.
     */
    fun <T> setEventsCount(eventsMap: HashMap<Date, List<T>>) {
        eventsCount.clear()
        eventsMap.forEach { (day, events) -> eventsCount[dayKey(day)] = events.size }
    }

    /**
     * Days with no entry count as 0.
     */
    fun eventsCountOn(day: Calendar): Int = eventsCount[dayKey(day.time)] ?: 0

    fun setInTransition(inTransition: Boolean) {
        isInTransition = inTransition
    }

    fun setThemeColor(color: Int) {
        themeColor = color
    }

    /**
     * Example: 14:30:12.500 on some day maps to 00:00:00.000 of that day.
     */
    private fun dayKey(date: Date): Date = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time
}

/** A month as six weeks of day cells (from Sunday), each with its event count; a tap picks the day. */
class CalendarGridAdapter(private val context: Context, private val properties: CalendarProperties, month: Calendar) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnDateCellClickListener {
        fun onDateCellClick(holder: RecyclerView.ViewHolder, date: Calendar)
    }

    /**
     * A copy, so the caller's calendar is not moved. It is set to the 1st.
     */
    val month: Calendar = (month.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
    /**
     * The Sunday on or before the 1st. Calendar.SUNDAY is 1, so a 1st on a Wednesday (4) moves
     * back 3 days, and a 1st on a Sunday stays put. The locale's first day of week is not used.
     */
    private val firstCell: Calendar = (this.month.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1 - get(Calendar.DAY_OF_WEEK)) }
    var rowHeight = 0
    var onDateCellClickListener: OnDateCellClickListener? = null
    var animateCounts = false

    /**
     * Cell 0 is firstCell and cell n is n days later. Each call returns a new calendar.
     */
    fun dateAt(position: Int): Calendar = (firstCell.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, position) }

    /** The row (1 to 6) of a day of this month's grid, or 1 for a day outside it. */
    fun weekOf(date: Calendar): Int {
        // Linear search over all 42 cells. Example: index 10 gives row 10 / 7 + 1 = 2.
        val index = (0 until 42).firstOrNull { properties.isSameDay(dateAt(it), date) } ?: return 1
        return index / 7 + 1
    }

    /**
     * Six rows of seven. Any month fits, since its 1st lands in row 1 and at most 31 days follow.
     */
    override fun getItemCount() = 42

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cell = LinearLayout(context)
        cell.orientation = LinearLayout.VERTICAL
        cell.gravity = Gravity.CENTER
        cell.addView(TextView(context).apply { gravity = Gravity.CENTER })
        cell.addView(TextView(context).apply { gravity = Gravity.CENTER; textSize = 10f })
        return object : RecyclerView.ViewHolder(cell) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cell = holder.itemView as LinearLayout
        // A rowHeight of 0 (not set yet) lets the cell wrap its content.
        cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            if (rowHeight > 0) rowHeight else ViewGroup.LayoutParams.WRAP_CONTENT)
        val date = dateAt(position)
        // Comparing MONTH alone is enough, because 42 days never reach the same month in another
        // year.
        val inMonth = date[Calendar.MONTH] == month[Calendar.MONTH]
        val dayView = cell.getChildAt(0) as TextView
        val countView = cell.getChildAt(1) as TextView
        dayView.text = date[Calendar.DAY_OF_MONTH].toString()
        val selected = properties.isSameDay(date, properties.selectedDate)
        // The picked day wins over an out-of-month day, which wins over today.
        dayView.setTextColor(when {
            selected -> Color.WHITE
            !inMonth -> Color.LTGRAY
            properties.isSameDay(date, properties.today) -> properties.themeColor
            else -> Color.DKGRAY
        })
        dayView.background = if (selected) GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(properties.themeColor)
        } else null
        val count = properties.eventsCountOn(date)
        // Counts show only for days of this month, although the lookup covers all 42 cells.
        countView.text = if (count > 0 && inMonth) count.toString() else ""
        if (animateCounts && count > 0) {
            DateCellAnimator.animateCount(countView, properties.dateCellAnimationListener)
        }
        // The listener is read on each click, so one set after binding is still used.
        cell.setOnClickListener { onDateCellClickListener?.onDateCellClick(holder, date) }
    }
}

/**
 * The calendar's pages: months in month mode (200), weeks in week mode (201), counted from the
 * page that showed the picked day when the mode was set. A week page shows its month's grid moved
 * up so that the week's row is on top.
 */
class CalendarPagerAdapter(private val context: Context, private val properties: CalendarProperties) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The middle page. The item count is 2 * 1200 + 1, so the anchor has 1200 pages on each side.
     */
    val defaultItemPosition = 1200
    private var anchorPosition = defaultItemPosition
    private var anchor: Calendar = Calendar.getInstance()
    private var mode = 200
    private var rowHeight = 0
    private var listener: CalendarGridAdapter.OnDateCellClickListener? = null
    /**
     * The grid bound at each page position. It is how the adapter reaches a page's grid without
     * going through the pager.
     */
    private val grids = HashMap<Int, RecyclerView>()
    /**
     * -1 means no page is captured.
     */
    private var capturedPosition = -1

    /**
     * Puts the given month on the middle page, and rebinds every page.
     */
    fun setDefaultMonth(month: Calendar) {
        anchor = month.clone() as Calendar
        anchorPosition = defaultItemPosition
        notifyDataSetChanged()
    }

    fun setOnDateCellClickListener(listener: CalendarGridAdapter.OnDateCellClickListener) {
        this.listener = listener
    }

    fun setCalendarRowHeight(height: Int) {
        rowHeight = height
    }

    /**
     * Anchors at the picked day on the given page. That page then shows the picked day's month or
     * week, and every other page is counted from it.
     */
    fun setCalendarMode(position: Int, calendarMode: Int) {
        anchor = properties.selectedDate.clone() as Calendar
        anchorPosition = position
        mode = calendarMode
        notifyDataSetChanged()
    }

    /** The month of a page (month mode), or the first day of its week (week mode). */
    fun getMonth(position: Int): Calendar {
        // Week mode: go back to the anchor's Sunday, then add weeks. With anchorPosition 1200,
        // page 1202 is the Sunday two weeks later. Month mode: go to the 1st, then add months.
        val date = anchor.clone() as Calendar
        if (mode == 201) {
            date.add(Calendar.DAY_OF_MONTH, 1 - date[Calendar.DAY_OF_WEEK])
            date.add(Calendar.WEEK_OF_YEAR, position - anchorPosition)
        } else {
            date.set(Calendar.DAY_OF_MONTH, 1)
            date.add(Calendar.MONTH, position - anchorPosition)
        }
        return date
    }

    private fun gridAdapterOf(position: Int) = grids[position]?.adapter as? CalendarGridAdapter

    /** The row of the picked day in the page's month (1 when it is another month). */
    fun getSelectedWeekOfMonth(position: Int): Int = gridAdapterOf(position)?.weekOf(properties.selectedDate)
        ?: CalendarGridAdapter(context, properties, getMonth(position)).weekOf(properties.selectedDate)

    /** How far a week page's grid is moved up to show its week on top (0 for a month page). */
    fun getViewYOffset(position: Int): Float {
        // The page's Sunday belongs to its own month's grid. Example: that Sunday in row 3 with
        // rowHeight 120 gives -240. A week page can be off by whole rows until
        // setCalendarRowHeight is called.
        if (mode != 201) return 0f
        val week = getMonth(position)
        return -((CalendarGridAdapter(context, properties, week).weekOf(week) - 1) * rowHeight).toFloat()
    }

    fun captureCurrentMonthAdapter(position: Int) {
        capturedPosition = position
    }

    fun onCapturedCalendarViewReleased() {
        capturedPosition = -1
    }

    /** The other weeks of the captured month fade as the calendar collapses to its week. */
    fun onCalendarViewOffsetChanged(dragFactor: Float) {
        // Nothing happens when no page is captured or the captured page is not bound.
        val grid = grids[capturedPosition] ?: return
        val week = getSelectedWeekOfMonth(capturedPosition)
        for (index in 0 until grid.childCount) {
            val child = grid.getChildAt(index)
            // Only the cells attached now are faded. Their adapter position gives the row, e.g.
            // position 15 is row 3.
            val row = grid.getChildAdapterPosition(child) / 7 + 1
            // The picked day's row stays opaque. Other rows fade, e.g. dragFactor 0.25 gives alpha
            // 0.75.
            child.alpha = if (row == week) 1f else 1f - dragFactor
        }
    }

    /**
     * The shared picked day changes for all pages, but only this page is rebound. Others show the
     * old highlight until they are bound again.
     */
    fun updateDate(position: Int, date: Calendar) {
        properties.selectedDate = date
        notifyItemChanged(position)
    }

    override fun getItemCount() = defaultItemPosition * 2 + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val grid = RecyclerView(context)
        grid.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        grid.layoutManager = GridLayoutManager(context, 7)
        grid.overScrollMode = View.OVER_SCROLL_NEVER
        // Returning true on moves consumes them before the grid's own touch handling, so it never
        // scrolls. Downs and ups still reach it.
        grid.setOnTouchListener { _, event -> event.actionMasked == MotionEvent.ACTION_MOVE }
        return object : RecyclerView.ViewHolder(grid) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bind(holder, position, false)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the last payload is read, as a (key, value) pair. TRANSITION_Y only moves the page.
        // For UPDATE_EVENT_COUNT_WITH_ANIMATION the page rebinds and animates its counts only when
        // the value equals this position. Anything else, or no payload, is a plain rebind.
        val payload = payloads.lastOrNull() as? Pair<*, *>
        when (payload?.first) {
            "TRANSITION_Y" -> holder.itemView.translationY = (payload.second as Number).toFloat()
            "UPDATE_EVENT_COUNT_WITH_ANIMATION" -> bind(holder, position, position == payload.second)
            else -> bind(holder, position, false)
        }
    }

    private fun bind(holder: RecyclerView.ViewHolder, position: Int, animate: Boolean) {
        val grid = holder.itemView as RecyclerView
        // A recycled grid may still be listed under its old position. Removing it by identity
        // keeps one position per grid.
        grids.entries.removeAll { it.value === grid }
        grids[position] = grid
        // A new grid adapter on every bind, so it always reads the current anchor, mode and row
        // height.
        val adapter = CalendarGridAdapter(context, properties, getMonth(position))
        adapter.rowHeight = rowHeight
        adapter.animateCounts = animate
        adapter.onDateCellClickListener = listener
        grid.adapter = adapter
        // Re-applied on each bind, because the same view may have shown a page with another
        // offset.
        grid.translationY = getViewYOffset(position)
    }
}

/**
 * Drags and settles the calendar's views: a view drag helper whose callback also hears each move of
 * a dragged view (to move the views that follow it) and, when asked, each settling step.
 */
class CalendarDragHelper private constructor(parent: ViewGroup, sensitivity: Float, private val callback: Callback) {

    abstract class Callback {
        abstract fun tryCaptureView(child: View, pointerId: Int): Boolean

        open fun onViewCaptured(capturedChild: View, activePointerId: Int) {}

        open fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {}

        open fun onViewDragStateChanged(state: Int) {}

        open fun getViewVerticalDragRange(child: View): Int = 0

        /**
         * By default the view keeps its current top, so it cannot move vertically.
         */
        open fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = child.top

        /** The dragged view moved by (dx, dy) under the finger. */
        open fun onDrag(dx: Int, dy: Int) {}

        /** Whether other views follow the dragged one (they hear its moves through onDrag). */
        open fun isDependentViewInDragging(): Boolean = false

        /** A settling step was taken. */
        open fun onScrollSettling() {}
    }

    private var settlingCallbackEnabled = false

    private val helper: ViewDragHelper = ViewDragHelper.create(parent, sensitivity, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int) = callback.tryCaptureView(child, pointerId)

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) = callback.onViewCaptured(capturedChild, activePointerId)

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) = callback.onViewReleased(releasedChild, xvel, yvel)

        override fun onViewDragStateChanged(state: Int) = callback.onViewDragStateChanged(state)

        override fun getViewVerticalDragRange(child: View) = callback.getViewVerticalDragRange(child)

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int) = callback.clampViewPositionVertical(child, top, dy)

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // Reported only while a finger drags, not while settling, and only when other views
            // are set to follow.
            if (helperState() == ViewDragHelper.STATE_DRAGGING && callback.isDependentViewInDragging()) {
                callback.onDrag(dx, dy)
            }
        }
    })

    private fun helperState() = helper.viewDragState

    fun setSettlingCallbackEnabled(enabled: Boolean) {
        settlingCallbackEnabled = enabled
    }

    fun shouldInterceptTouchEvent(ev: MotionEvent) = helper.shouldInterceptTouchEvent(ev)

    fun processTouchEvent(ev: MotionEvent) = helper.processTouchEvent(ev)

    /**
     * Returns the helper's result. While settling goes on, each step also calls onScrollSettling
     * if that was enabled.
     */
    fun continueSettling(deferCallbacks: Boolean): Boolean {
        val settling = helper.continueSettling(deferCallbacks)
        if (settling && settlingCallbackEnabled) {
            callback.onScrollSettling()
        }
        return settling
    }

    /** Settles the dragged view at (left, top); [animate] false puts it there at once. */
    fun settleCapturedViewAt(left: Int, top: Int, animate: Boolean): Boolean {
        // Without animation, the settle is started and then aborted, which snaps the view to the
        // target. The method then returns false, since no settling remains.
        val settling = helper.settleCapturedViewAt(left, top)
        if (!animate && settling) {
            helper.abort()
            return false
        }
        return settling
    }

    fun smoothSlideViewTo(child: View, left: Int, top: Int) = helper.smoothSlideViewTo(child, left, top)

    companion object {
        // The constructor is private, so instances come only from here.
        fun create(parent: ViewGroup, sensitivity: Float, callback: Callback) = CalendarDragHelper(parent, sensitivity, callback)
    }
}
