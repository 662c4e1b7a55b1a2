/*
 * Hosts a collapsible calendar made of three stacked children: a themed header with the month
 * title, a ViewPager2 of month pages, and a content panel below them. The content panel slides up
 * over the pager to collapse it to one week row (week mode) or slides back down (month mode). Two
 * drag helpers share the work. The pager's helper follows the user's vertical drag and moves the
 * content panel in step. The content helper only animates to a target and, when it comes to rest,
 * decides whether the mode toggles. Date clicks, page swipes and moveToToday all pass the chosen
 * date through setSelectedDateToPagerAdapter and then tell the optional calendarIntegrationHelper.
 */
package com.zoho.creator.ui.report.calendarreport.bookings

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zoho.creator.ui.report.calendarreport.R
import com.zoho.creator.zml.android.util.ZMLUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import kotlin.Pair
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Acts as the adapter's date-click listener, so tapping a cell starts the slide, and as the
 * pager's page transformer, whose transformPage does nothing.
 */
class CollapsibleCalendarView @JvmOverloads constructor(
    private val mContext: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ViewGroup(mContext, attrs, defStyle), CalendarGridAdapter.OnDateCellClickListener,
    ViewPager2.PageTransformer {

    /**
     * Drives the pager: it captures the pager on a vertical drag and settles it afterwards, and
     * its callback also moves the content panel during the drag.
     */
    private val mDragHelper: CalendarDragHelper

    private val mContentLayout: FrameLayout
    /**
     * Moves only the content panel, and only by animation, because its callback never captures a
     * view from touch.
     */
    private val mContentDragHelper: CalendarDragHelper
    private var mCalendarProperties = CalendarProperties()
    private val mCalendarPager: ViewPager2
    private val mCalendarPagerAdapter: CalendarPagerAdapter
    private var mCalendarMode = MONTH_MODE
    private var mDefaultMonth: Calendar? = null
    /**
     * Resting top of the pager, recorded in onLayout; every later pager offset is applied relative
     * to this value.
     */
    private var calendarPagerYOffset = 0
    /**
     * Height of one week row, one sixth of the measured pager height.
     */
    private var calendarRowHeight = 0
    /**
     * Resting top of the content panel in month mode; week mode places the panel at this value
     * minus its own height.
     */
    private var contentLayoutYOffset = 0
    private lateinit var monthTitle: TextView
    private val header: View
    /**
     * Formats the title as the full month name and year in the default locale.
     */
    private val sdf = SimpleDateFormat("MMMM y")
    /**
     * Last pager position handled by onCalendarPageSelected; it stays -1 until the first page is
     * seen.
     */
    private var lastPagerItemPosition = -1
    /**
     * Position whose month or week change is still waiting for the pager to go idle; -1 means
     * nothing is pending.
     */
    private var pagerItemPositionToSettle = -1
    /**
     * Date clicked in month mode, held until the slide-up finishes so onDateSelected fires
     * afterwards.
     */
    private var selectedDateForSlide: Calendar? = null
    var calendarIntegrationHelper: CalendarIntegrationHelper? = null

    // In month mode a drag or date click slides the content up into week mode
    private val isSlidingUp: Boolean
        get() = mCalendarMode == MONTH_MODE

    /**
     * Adds the children in the order header, pager, content, so the content is drawn last and
     * covers the pager rows when it slides up. The 1500 height given to the content is replaced by
     * the exact size computed in onMeasure.
     */
    override fun onFinishInflate() {
        monthTitle = header.findViewById(R.id.month_title)
        addView(header)
        mCalendarPager.id = R.id.calendar_view_pager
        mCalendarPager.adapter = mCalendarPagerAdapter
        mCalendarPager.overScrollMode = OVER_SCROLL_NEVER
        mCalendarPager.setPageTransformer(this)
        mCalendarPager.layoutParams =
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Both page selection and the idle scroll state route into onCalendarPageSelected.
        mCalendarPager.registerOnPageChangeCallback(CalendarPageChangeCallback())
        addView(mCalendarPager)
        mContentLayout.id = R.id.calendar_content_layout
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1500)
        mContentLayout.layoutParams = layoutParams
        mContentLayout.setBackgroundColor(Color.parseColor("#f0f0f3"))
        // Clickable, so the panel consumes touches on itself instead of passing them to the pager
        // drawn beneath it.
        mContentLayout.isClickable = true
        addView(mContentLayout)
        super.onFinishInflate()
    }

    /**
     * Selects the month and lets the adapter compute its default position, then jumps there
     * without animation.
     */
    fun setDefaultMonth(defaultMonth: Calendar) {
        mDefaultMonth = defaultMonth
        mCalendarProperties.selectedDate = defaultMonth
        mCalendarPagerAdapter.setDefaultMonth(defaultMonth)
        mCalendarPager.setCurrentItem(mCalendarPagerAdapter.defaultItemPosition, false)
    }

    /**
     * With animation, refreshes four pages starting two before the current one; at current item 10
     * that is positions 8 to 11, each with a payload carrying the current position. Without
     * animation, every page rebinds.
     */
    fun <T> setEventsCount(eventsMap: HashMap<Date, List<T>>, withAnimation: Boolean) {
        mCalendarProperties.setEventsCount(eventsMap)
        if (withAnimation) {
            mCalendarPagerAdapter.notifyItemRangeChanged(
                mCalendarPager.currentItem - 2,
                4,
                Pair("UPDATE_EVENT_COUNT_WITH_ANIMATION", mCalendarPager.currentItem)
            )
        } else {
            mCalendarPagerAdapter.notifyDataSetChanged()
        }
    }

    fun setDateCellAnimationListener(dateCellAnimationListener: DateCellAnimator.DateCellAnimationListener) {
        mCalendarProperties.setDateCellAnimationListener(dateCellAnimationListener)
    }

    /**
     * Measures the three children stacked under the top padding; left, right and bottom padding
     * are treated as zero.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val paddingLeft = 0
        var paddingTop = paddingTop
        val paddingRight = 0
        val paddingBottom = 0
        //Measuring Header Layout
        measureChildWithMargins(
            header, widthMeasureSpec, paddingLeft + paddingRight,
            heightMeasureSpec, paddingTop + paddingBottom
        )
        paddingTop = paddingTop + header.measuredHeight
        //Measuring Calendar Layout
        measureChildWithMargins(
            mCalendarPager, widthMeasureSpec, paddingLeft + paddingRight,
            heightMeasureSpec, paddingTop + paddingBottom
        )
        // Six rows per month page; for example, a 600 px pager gives 100 px rows.
        calendarRowHeight = mCalendarPager.measuredHeight / 6
        //Measuring Content Layout
        val contentWidthMeasureSpec =
            getChildMeasureSpec(widthMeasureSpec, 0, mContentLayout.layoutParams.width)
        // Content height is the pager height minus one row plus the divider. With 600, 100 and 2
        // px it is 502, so when raised by its own height the panel's top sits 98 px below the
        // pager top.
        val contentHeightMeasureSpec =
            getChildMeasureSpec(
                MeasureSpec.EXACTLY, 0,
                (mCalendarPager.measuredHeight - calendarRowHeight + mContext.resources
                    .getDimension(R.dimen.collapsible_calendar_divider_height)).toInt()
            )
        mContentLayout.measure(contentWidthMeasureSpec, contentHeightMeasureSpec)
        // The base call sets this view's own size from the incoming specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * When the size has not changed, each child is laid out again at its current bounds. This
     * keeps the offsets applied with offsetTopAndBottom during drags and mode changes instead of
     * resetting them.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (!changed) {
            mCalendarPager.layout(
                mCalendarPager.left, mCalendarPager.top,
                mCalendarPager.right, mCalendarPager.bottom
            )
            header.layout(
                header.left, header.top,
                header.right, header.bottom
            )
            mContentLayout.layout(
                mContentLayout.left, mContentLayout.top,
                mContentLayout.right, mContentLayout.bottom
            )
            return
        }
        var paddingTop = paddingTop
        header.layout(
            0, paddingTop,
            header.measuredWidth, paddingTop + header.measuredHeight
        )
        paddingTop = paddingTop + header.measuredHeight
        mCalendarPager.layout(
            0, paddingTop,
            mCalendarPager.measuredWidth, paddingTop + mCalendarPager.measuredHeight
        )
        paddingTop = paddingTop + mCalendarPager.measuredHeight
        mContentLayout.layout(
            0, paddingTop,
            mContentLayout.measuredWidth, paddingTop + mContentLayout.measuredHeight
        )
        // Resting tops are recorded only on a changed layout, and later offsets are measured
        // against them.
        calendarPagerYOffset = mCalendarPager.top
        contentLayoutYOffset = mContentLayout.top
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Intercepts whenever the drag helper wants the gesture, in addition to whatever the base
        // class decides.
        val shouldIntercept = ev != null && mDragHelper.shouldInterceptTouchEvent(ev)
        return super.onInterceptTouchEvent(ev) || shouldIntercept
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            // Feeds every event to the drag helper so a captured drag keeps tracking, but the
            // return value is still the base class's.
            mDragHelper.processTouchEvent(ev)
        }
        return super.onTouchEvent(ev)
    }

    override fun computeScroll() {
        // Both helpers advance every frame because both results are taken before being combined;
        // an inline short-circuited or would skip the content helper while the pager is still
        // settling.
        val continueCalendarViewDragHelper = mDragHelper.continueSettling(true)
        val continueContentDragHelper = mContentDragHelper.continueSettling(true)
        if (continueContentDragHelper || continueCalendarViewDragHelper) {
            // Keeps requesting frames while either animation is still running.
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    /**
     * Ignores a repeated mode. Otherwise it updates the adapter and properties and returns the
     * pager to its resting top. It then places the content either raised by its own height (week)
     * or at its resting top (any other value) and notifies the helper.
     */
    fun setCalendarMode(calendarMode: Int) {
        if (calendarMode == mCalendarMode) return
        mCalendarMode = calendarMode
        // The adapter receives the current row height before the mode changes.
        mCalendarPagerAdapter.setCalendarRowHeight(calendarRowHeight)
        mCalendarProperties.setCalendarMode(calendarMode)
        mCalendarPagerAdapter.setCalendarMode(mCalendarPager.currentItem, mCalendarMode)
        // offsetTopAndBottom takes a delta, so the resting value minus the current top moves the
        // view to exactly its resting value.
        ViewCompat.offsetTopAndBottom(mCalendarPager, calendarPagerYOffset - mCalendarPager.top)
        if (calendarMode == WEEK_MODE) {
            ViewCompat.offsetTopAndBottom(
                mContentLayout,
                contentLayoutYOffset - mContentLayout.height - mContentLayout.top
            )
        } else {
            ViewCompat.offsetTopAndBottom(mContentLayout, contentLayoutYOffset - mContentLayout.top)
        }
        if (calendarIntegrationHelper != null) {
            calendarIntegrationHelper!!.onCalendarModeChanged(mCalendarMode)
        }
    }

    val currentCalendarMode: Int
        get() = mCalendarMode

    private fun toggleCalendarMode() {
        setCalendarMode(if (mCalendarMode == WEEK_MODE) MONTH_MODE else WEEK_MODE)
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Converts foreign params by copying only width and height; margins are not carried over.
     */
    override fun generateLayoutParams(p: ViewGroup.LayoutParams): LayoutParams {
        return LayoutParams(p.width, p.height)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return LayoutParams(mContext, attrs)
    }

    /**
     * Only this class's params pass, so any other kind goes through generateLayoutParams.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams): Boolean {
        return p is LayoutParams
    }

    /**
     * Extends MarginLayoutParams because measureChildWithMargins reads margins from each child's
     * params.
     */
    inner class LayoutParams : ViewGroup.MarginLayoutParams {
        constructor(c: Context, attrs: AttributeSet?) : super(c, attrs) {}
        constructor(width: Int, height: Int) : super(width, height) {}
    }

    /**
     * Handles the pager drag. On capture it fixes the start positions and the pager's travel
     * limit, and it clamps the pager while dragging and moves the content by the same dy. On
     * release it settles both views either at the other mode's positions or back where they
     * started.
     */
    inner class CalendarDragHelperCallback : CalendarDragHelper.Callback() {
        private var mDragFactor = 0f
        /**
         * Content top at capture time, used on release to measure how far the drag moved it.
         */
        private var contentStartOffset = 0
        private var calendarStartOffset = 0
        private var initialTranslateY = 0
        /**
         * How far the pager may travel up from its resting top during this drag.
         */
        private var targetOffset = 0

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // Only the pager, identified by its id, can be captured.
            return child.id == R.id.calendar_view_pager
        }

        /**
         * In week mode the pager is first shifted by the adapter's current Y translation, and that
         * translation is then reset to 0 through the TRANSITION_Y payload. The visible row keeps
         * its place while the movement becomes a real view offset.
         */
        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            contentStartOffset = mContentLayout.top
            initialTranslateY =
                mCalendarPagerAdapter.getViewYOffset(mCalendarPager.currentItem).toInt()
            if (!isSlidingUp) {
                ViewCompat.offsetTopAndBottom(
                    mCalendarPager,
                    calendarPagerYOffset + initialTranslateY - mCalendarPager.top
                )
            } else {
                ViewCompat.offsetTopAndBottom(mCalendarPager, calendarPagerYOffset - mCalendarPager.top)
            }
            calendarStartOffset = mCalendarPager.top
            mCalendarPagerAdapter.notifyItemChanged(
                mCalendarPager.currentItem,
                Pair("TRANSITION_Y", 0f)
            )

            // In week mode the travel equals the translation just transferred, so -200 gives 200.
            // In month mode it covers the rows above the selected week, so week 3 with 100 px rows
            // gives 200 and the selected week ends at the pager top.
            targetOffset = if (!isSlidingUp) {
                initialTranslateY * -1
            } else {
                (mCalendarPagerAdapter.getSelectedWeekOfMonth(mCalendarPager.currentItem) - 1) * calendarRowHeight
            }
            mCalendarPagerAdapter.captureCurrentMonthAdapter(mCalendarPager.currentItem)
            mDragFactor = targetOffset / mContentLayout.height.toFloat()
        }

        override fun getViewVerticalDragRange(child: View): Int {
            return if (!isSlidingUp) mContentLayout!!.height else 0
        }

        /**
         * Keeps the pager top between its resting value and that value minus targetOffset; with a
         * targetOffset of 200, the allowed range is offset-200 to offset.
         */
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            return max(
                min(calendarPagerYOffset, top),
                calendarPagerYOffset - targetOffset
            )
        }

        override fun onDrag(dx: Int, dy: Int) {
            val top = mContentLayout.top
            // Moves the content by the same dy but never above its week-mode position; no lower
            // bound is applied here.
            val targetPosition = max(
                contentLayoutYOffset - mContentLayout!!.height,
                top + dy
            )
            if (targetPosition - top != 0) ViewCompat.offsetTopAndBottom(
                mContentLayout,
                targetPosition - top
            )
            onTransitionOffsetChange()
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val dragFactor: Float
            // Fraction of the content height moved since capture; 200 px of a 500 px panel gives
            // 0.4, which is above the 0.35 threshold.
            val dragOffset = abs(contentStartOffset - mContentLayout.top)
            dragFactor = dragOffset / mContentLayout.height.toFloat()
            val mActualTarget = dragFactor > 0.35f

            // The slide completes on a fling in the slide direction (up in month mode, down in
            // week mode) or, with zero velocity, when more than 35 percent was covered. A fling
            // the other way sends both views back, even after a long drag.
            if (if (isSlidingUp) yvel < 0f || yvel == 0f && mActualTarget else yvel > 0f || yvel == 0f && mActualTarget) {
                val targetViewTop: Int
                val targetContentTop: Int
                if (isSlidingUp) {
                    targetViewTop = calendarPagerYOffset - targetOffset
                    targetContentTop = contentLayoutYOffset - mContentLayout.height
                } else {
                    targetViewTop = calendarPagerYOffset
                    targetContentTop = contentLayoutYOffset
                }
                // Both settle animations are then advanced frame by frame through computeScroll.
                mDragHelper.settleCapturedViewAt(mCalendarPager.left, targetViewTop, true)
                mContentDragHelper.smoothSlideViewTo(
                    mContentLayout,
                    mContentLayout.left,
                    targetContentTop
                )
            } else {
                val targetViewTop: Int
                val targetContentTop: Int
                if (isSlidingUp) {
                    targetViewTop = calendarPagerYOffset
                    targetContentTop = contentLayoutYOffset
                } else {
                    targetViewTop = calendarPagerYOffset - targetOffset
                    targetContentTop = contentLayoutYOffset - mContentLayout.height
                }
                mDragHelper.settleCapturedViewAt(mCalendarPager.left, targetViewTop, true)
                mContentDragHelper.smoothSlideViewTo(
                    mContentLayout,
                    mContentLayout.left,
                    targetContentTop
                )
            }
            // Triggers a redraw, which starts the computeScroll frame loop.
            invalidate()
        }

        override fun isDependentViewInDragging(): Boolean {
            return true
        }
    }

    /**
     * Never captures from touch; the content moves only through smoothSlideViewTo, and this
     * callback reacts as that animation steps and stops.
     */
    inner class ContentDragHelperCallback : CalendarDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return false
        }

        /**
         * When the content helper goes idle, the panel's distance from its month position becomes
         * a whole percentage of its height. The cast truncates, so 499 of 500 px gives 99 and
         * triggers nothing here.
         */
        override fun onViewDragStateChanged(state: Int) {
            // 0 is the idle state
            if (state == 0) {
                val dragOffset = abs(contentLayoutYOffset - mContentLayout.top)
                val dragFactor = dragOffset / mContentLayout.height.toFloat()
                val dragPercent = (dragFactor * 100).toInt()
                // Reaching either end finishes the adapter's captured transition.
                if (dragPercent == 0 || dragPercent == 100) {
                    mCalendarPagerAdapter.onCapturedCalendarViewReleased()
                }
                // Month mode completes only at 100 percent, the raised position. In week mode, 0
                // percent means the panel came down, so the mode toggles to month. 100 percent
                // means it went back up, so the pager returns to rest and the page gets its Y
                // translation back, undoing the shift made on capture.
                if (isSlidingUp) {
                    if (dragPercent == 100) {
                        onSlideCompleted()
                    }
                } else {
                    if (dragPercent == 0) {
                        onSlideCompleted()
                    } else if (dragPercent == 100) {
                        ViewCompat.offsetTopAndBottom(
                            mCalendarPager,
                            calendarPagerYOffset - mCalendarPager.top
                        )
                        mCalendarPagerAdapter.notifyItemChanged(
                            mCalendarPager.currentItem,
                            Pair(
                                "TRANSITION_Y",
                                mCalendarPagerAdapter.getViewYOffset(mCalendarPager.currentItem)
                            )
                        )
                    }
                }
            }
        }

        /**
         * Fires on each settle step because settling callbacks are enabled for this helper in
         * init, so the adapter follows the animation just as it follows a drag.
         */
        override fun onScrollSettling() {
            onTransitionOffsetChange()
        }
    }

    override fun onDateCellClick(holder: RecyclerView.ViewHolder, date: Calendar) {
        // Cleared in onSlideCompleted when the content finishes sliding, or at once in week mode.
        mCalendarProperties.setInTransition(true)
        setSelectedDateToPagerAdapter(date)
        // The selection is applied at once, while the slide or the notification is posted to run
        // after the current event is handled.
        mCalendarPager.post {
            if (mCalendarMode == MONTH_MODE) {
                // Passed to onDateSelected by onSlideCompleted, which then toggles to week mode.
                selectedDateForSlide = date
                if (calendarIntegrationHelper != null) {
                    calendarIntegrationHelper!!.onPreSlideUpTransition(date)
                }
                slideUpContent()
            } else {
                mCalendarProperties.setInTransition(false)
                if (calendarIntegrationHelper != null) {
                    calendarIntegrationHelper!!.onDateSelected(date)
                }
            }
        }
    }

    /**
     * Animates the pager up by the rows above the selected week and the content up by its own
     * height, the same end positions as a completed upward drag. The content helper's idle
     * callback then finishes the switch.
     */
    private fun slideUpContent() {
        val selectedWeekViewOffset =
            calendarRowHeight * (mCalendarPagerAdapter.getSelectedWeekOfMonth(mCalendarPager.currentItem) - 1)
        mCalendarPagerAdapter.captureCurrentMonthAdapter(mCalendarPager.currentItem)
        mDragHelper.smoothSlideViewTo(
            mCalendarPager, mCalendarPager.left,
            calendarPagerYOffset - selectedWeekViewOffset
        )
        mContentDragHelper.smoothSlideViewTo(
            mContentLayout, mContentLayout.left,
            contentLayoutYOffset - mContentLayout.height
        )
    }

    /**
     * Returns early when isSameDay matches today against the Calendar the adapter gives for the
     * current page. Otherwise today's time fields are zeroed before it becomes the selected date.
     */
    fun moveToToday(isViewDestroyed: Boolean) {
        val calendar = mCalendarPagerAdapter.getMonth(mCalendarPager.currentItem)
        val today = mCalendarProperties.today
        if (mCalendarProperties.isSameDay(today, calendar)) return
        today.set(Calendar.HOUR_OF_DAY, 0)
        today.set(Calendar.MINUTE, 0)
        today.set(Calendar.SECOND, 0)
        today.set(Calendar.MILLISECOND, 0)
        setSelectedDateToPagerAdapter(today)
        // Fades the pager in over 250 ms when the caller passes true.
        if (isViewDestroyed) {
            mCalendarPager.alpha = 0f
            mCalendarPager.animate().alpha(1f).setDuration(250).start()
        }
        // Only week mode reports a week change here.
        if (calendarIntegrationHelper != null && mCalendarMode == WEEK_MODE) {
            calendarIntegrationHelper!!.onWeekChanged(today)
        }
    }

    /**
     * Shared path for every selection: the properties are updated first, then the current page in
     * the adapter, then the title.
     */
    private fun setSelectedDateToPagerAdapter(calendar: Calendar) {
        mCalendarProperties.selectedDate = calendar
        mCalendarPagerAdapter.updateDate(mCalendarPager.currentItem, calendar)
        updateMonthTitle()
    }

    /**
     * Clears the transition flag and reports a waiting clicked date, if any, before flipping the
     * mode.
     */
    private fun onSlideCompleted() {
        mCalendarProperties.setInTransition(false)
        if (selectedDateForSlide != null) {
            if (calendarIntegrationHelper != null) {
                calendarIntegrationHelper!!.onDateSelected(selectedDateForSlide!!)
            }
            selectedDateForSlide = null
        }
        toggleCalendarMode()
    }

    /**
     * Runs from both onPageSelected and the idle scroll state. A new position updates the title
     * and, except for the very first page, is marked pending. The date change for a pending
     * position waits until the pager is idle, so a swipe that is still settling reports only
     * onMonthChanging.
     */
    private fun onCalendarPageSelected() {
        if (lastPagerItemPosition != mCalendarPager.currentItem) {
            updateMonthTitle()
            if (lastPagerItemPosition != -1) {
                if (mCalendarMode == MONTH_MODE) {
                    if (calendarIntegrationHelper != null) {
                        calendarIntegrationHelper!!.onMonthChanging(
                            mCalendarPagerAdapter.getMonth(
                                mCalendarPager.currentItem
                            )
                        )
                    }
                }
                pagerItemPositionToSettle = mCalendarPager.currentItem
            }
            lastPagerItemPosition = mCalendarPager.currentItem
        }
        if (pagerItemPositionToSettle == lastPagerItemPosition && mCalendarPager.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
            pagerItemPositionToSettle = -1
            val month = mCalendarPagerAdapter.getMonth(mCalendarPager.currentItem)
            if (mCalendarMode == MONTH_MODE) {
                // Month mode selects the first day of the month.
                month[Calendar.DAY_OF_MONTH] = 1
                setSelectedDateToPagerAdapter(month)
                if (calendarIntegrationHelper != null) {
                    calendarIntegrationHelper!!.onMonthChanged(month)
                }
            } else if (mCalendarMode == WEEK_MODE) {
                // Week mode steps back to the first day of the week as Calendar numbers it, with
                // SUNDAY as 1; a Wednesday, value 4, moves back 3 days.
                month.add(Calendar.DAY_OF_MONTH, (month[Calendar.DAY_OF_WEEK] - 1) * -1)
                setSelectedDateToPagerAdapter(month)
                if (calendarIntegrationHelper != null) {
                    calendarIntegrationHelper!!.onWeekChanged(month)
                }
            }
        }
    }

    fun getCurrentMonth(): Calendar {
        return mCalendarPagerAdapter.getMonth(mCalendarPager.currentItem)
    }

    /**
     * Checks whether the given [Calendar] has the same month and year as the
     * month currently shown by [CollapsibleCalendarView].
     */
    fun isCurrentMonth(month: Calendar): Boolean {
        val current = getCurrentMonth()
        return current[Calendar.MONTH] == month[Calendar.MONTH] && current[Calendar.YEAR] == month[Calendar.YEAR]
    }

    override fun transformPage(page: View, position: Float) {}

    private fun updateMonthTitle() {
        val selectedMonth = mCalendarPagerAdapter.getMonth(mCalendarPager.currentItem)
        monthTitle.text = sdf.format(selectedMonth.time)
    }

    /**
     * Fraction of its height that the content panel sits away from its month position: 0 at rest
     * in month mode, 1 when fully raised, and 0.5 for 250 of 500 px.
     */
    private fun onTransitionOffsetChange() {
        val dragOffset = abs(contentLayoutYOffset - mContentLayout.top)
        val dragFactor = dragOffset / mContentLayout.height.toFloat()
        mCalendarPagerAdapter.onCalendarViewOffsetChanged(dragFactor)
    }

    inner class CalendarPageChangeCallback : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            onCalendarPageSelected()
        }

        override fun onPageScrollStateChanged(state: Int) {
            when (state) {
                ViewPager2.SCROLL_STATE_IDLE -> onCalendarPageSelected()
            }
        }
    }

    companion object {
        private const val MONTH_MODE = 200
        private const val WEEK_MODE = 201
    }

    /**
     * Runs after the property initializers above, so mCalendarProperties already exists when the
     * adapter receives it. The content panel is created before either drag helper.
     */
    init {
        mContentLayout = FrameLayout(mContext)
        mDragHelper = CalendarDragHelper.create(
            this,
            1.0f, CalendarDragHelperCallback()
        )
        mContentDragHelper = CalendarDragHelper.create(
            this,
            1.0f, ContentDragHelperCallback()
        )
        // Makes the content helper call onScrollSettling while it animates.
        mContentDragHelper.setSettlingCallbackEnabled(true)
        mCalendarPager = ViewPager2(mContext)
        mCalendarPagerAdapter = CalendarPagerAdapter(mContext, mCalendarProperties)
        header = LayoutInflater.from(mContext)
            .inflate(R.layout.collapsible_calendar_header_layout, this, false)
        // The app theme color paints the header and is also stored in the properties for the
        // pages.
        val themeColor = ZMLUtil.getAppThemeColor(mContext)
        header.setBackgroundColor(themeColor)
        mCalendarProperties.setThemeColor(themeColor)
        mCalendarPagerAdapter.setOnDateCellClickListener(this)
    }
}
