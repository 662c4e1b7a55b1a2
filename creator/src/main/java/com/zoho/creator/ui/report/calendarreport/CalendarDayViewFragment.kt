package com.zoho.creator.ui.report.calendarreport

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider

import com.alamkanak.weekview.DateTimeInterpreter
import com.alamkanak.weekview.MonthLoader
import com.alamkanak.weekview.WeekView
import com.alamkanak.weekview.WeekViewEvent
import com.zoho.creator.customviews.CustomNestedScrollView
import com.zoho.creator.customviews.interfaces.OnDispatchDrawListener
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCGroup
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordActionType
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.FontScaleChangeHelper
import com.zoho.creator.ui.base.TypefaceManager
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.report.base.CustomHorizontalScrollView
import com.zoho.creator.ui.report.base.CustomScrollView.DayviewAddEventListener
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.calendarreport.model.AddEventActionInfo
import com.zoho.creator.ui.report.calendarreport.model.CalendarReportUIAction
import com.zoho.creator.ui.report.calendarreport.model.ShowEventsListActionInfo

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

class CalendarDayViewFragment : CalendarChildFragmentKt(), WeekView.EventClickListener, MonthLoader.MonthChangeListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, CustomHorizontalScrollView.HorizontalScrollDispatchDrawListner, DayviewAddEventListener, FontScaleChangeHelper {

    private lateinit var mWeekView: WeekView

    private lateinit var viewModel: CalendarReportViewModel
    private var mFragmentContainer: View? = null
    private lateinit var mFragmentView: View
    private lateinit var mActivity: ZCBaseActivity

    private lateinit var chooseGroupParentLinearLayout: LinearLayout
    private lateinit var chooseGroupButton: RelativeLayout
    private lateinit var chooseGroupTextView: ZCCustomTextView

    private lateinit var previousDay: RelativeLayout
    private lateinit var nextDay: RelativeLayout
    private lateinit var currentDayTitleTextView: ZCCustomTextView
    private lateinit var currentDayTitleLayout: RelativeLayout


    private lateinit var calendarNavigationHeaderLayout: LinearLayout

    private var spinnerGroupList = ArrayList<ZCGroup>()
    private var selectedPosition = -1

    private lateinit var allDayLayout: LinearLayout
    private var spinnerLayout: LinearLayout? = null
    private lateinit var titleDisp: RelativeLayout
    private var selectedGroup: ZCGroup? = null
    private var lstViewHeight = 0
    private lateinit var emptyTextView: ZCCustomTextView

    private var isRefresh = false

    /**
     * A 12-hour time with an AM/PM marker, following the default locale.
     */
    private val addEventDateFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())

    private var isInAddEventMode = false
    private lateinit var verticalScrollView: CustomNestedScrollView
    private lateinit var horizontalScrollView: CustomHorizontalScrollView
    private var currentTouchY = 0f
    private var downY = 0f
    private var dateSelectionTopBottomThresHoldValue = FloatArray(2)
    // 900: no auto scroll, 901: auto scrolling down, 902: auto scrolling up
    private var dateSelectionScrollState = 900
    private var isAddEventObjectsInitialized = false

    private var mFreeScrollDistance = 0f
    private var addEventRectCornerRadius = 0f
    private var addEventRightPadding = 1f
    private var addEventTimeLimitTextLeftPadding = 0f
    private var addEventTimeLimitTextBottomPadding = 0f

    private val addEventPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply { style = Paint.Style.FILL } }
    private val addEventTimeTextPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply { style = Paint.Style.FILL } }
    /**
     * Index 0 is the top Y and index 1 is the bottom Y of the add-event selection, in WeekView
     * coordinates.
     */
    private val selectedTimeYAxis by lazy { FloatArray(2).apply { fill(0f) } }
    private val addEventRectF by lazy { RectF() }
    private val visibleRect by lazy { Rect() }
    private var addEventTimeTextHeight = 0

    private lateinit var addEventHandler: Handler
    private lateinit var addEventRunnable: Runnable

    private lateinit var addEventStartDate: Calendar
    private lateinit var addEventEndDate: Calendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the parent fragment, so every fragment using that owner shares the same
        // calendar state.
        viewModel = ViewModelProvider(requireParentFragment())[CalendarReportViewModel::class.java]
        mActivity = requireActivity() as ZCBaseActivity
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mFragmentContainer = container
        mFragmentView = inflater.inflate(R.layout.calendar_fragment_group_day_layout, container, false)
        return mFragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val reportFromLiveData = viewModel.reportFromLiveData
        reportFromLiveData?.let {
            // Cloned so viewModel.cal starts as its own instance. It becomes shared with the
            // report once setPreviousOrNextDay assigns it back.
            viewModel.cal = it.calendarInstance!!.clone() as GregorianCalendar
        }

        // This tag is cleared in onDestroyView.
        mFragmentView.setTag(R.id.fontScaleHelper, this)

        calendarNavigationHeaderLayout = mFragmentView.findViewById(R.id.headerMenuLayout_groupDay)

        previousDay = calendarNavigationHeaderLayout.findViewById(R.id.previousMnth)
        nextDay = calendarNavigationHeaderLayout.findViewById(R.id.nextMnth)
        currentDayTitleTextView = calendarNavigationHeaderLayout.findViewById(R.id.titleCal)
        currentDayTitleLayout = calendarNavigationHeaderLayout.findViewById(R.id.titleCalDisp)



        chooseGroupParentLinearLayout = mFragmentView.findViewById(R.id.chooser_parent_linlayout)
        chooseGroupButton = mFragmentView.findViewById(R.id.day_chooser_button_layout)
        chooseGroupTextView = mFragmentView.findViewById(R.id.day_chooser_button_textview)


        allDayLayout = mFragmentView.findViewById(R.id.allDayLayout)

        emptyTextView = mFragmentView.findViewById(R.id.cal_listemptyday)

        titleDisp = mFragmentView.findViewById(R.id.titleCalDisp)


        verticalScrollView = mFragmentView.findViewById<CustomNestedScrollView>(R.id.dayview_vertical_scrollview).apply {
            setOnDispatchDrawListener(object : OnDispatchDrawListener {

                override fun onDispatchDraw(viewGroup: ViewGroup, canvas: Canvas) {
                        onVerticalScrollDispatchDraw(canvas)
                }
            })
        }

        horizontalScrollView = mFragmentView.findViewById<CustomHorizontalScrollView>(R.id.dayview_horizontal_scrollview).apply {
            setHorizontalScrollDispatchDrawListener(this@CalendarDayViewFragment)
            setDayviewAddEventListener(this@CalendarDayViewFragment)
        }

        mWeekView = mFragmentView.findViewById<WeekView>(R.id.weekView).apply {
            setOnEventClickListener(this@CalendarDayViewFragment)
            setEmptyViewLongPressListener(this@CalendarDayViewFragment)
            setEventLongPressListener(this@CalendarDayViewFragment)
            setMonthChangeListener(this@CalendarDayViewFragment)
            setShowNowLine(true)
            setNowLineColor(ZCBaseUtilKt.getThemeTextColor(mActivity))
            setDefaultEventColor(ContextCompat.getColor(mActivity,R.color.calendar_dayview_event_default_bg))


            // Falls back to the device width when no container was passed to onCreateView.
            val containerWidth = mFragmentContainer?.measuredWidth ?: ZCBaseUtil.getDeviceSize(mActivity).x
            //Setting the column width as 60dp.
            val eventColumnDefaultWidth = ZCBaseUtil.dp2px(60, mActivity!!)
            // This is the number of event columns that fit at 60dp each. For a 1080 px container
            // at density 3, 1080 / (180 - 1) gives 6.
            val columnNumber: Int = (containerWidth / (eventColumnDefaultWidth - 1))
            setHorizontalMaxEventCount(columnNumber, false)
            //Reducing the parent padding value(16dp) from container width
            val minimumEventColumnWidth = (containerWidth - ZCBaseUtil.dp2px(16, mActivity!!))
            setMinimumWidth(minimumEventColumnWidth)
        }

        handleDayViewTouchEvents()
        setupDateTimeInterpreter(false)
        customizeHeaderLayout(calendarNavigationHeaderLayout)

        chooseGroupParentLinearLayout.elevation = customProperties.dayViewContentElevation
        // Clipping to the outline keeps children inside the chooser's outline shape.
        chooseGroupParentLinearLayout.clipToOutline = true

        selectedPosition = 0

        chooseGroupButton.setOnClickListener {
            onClickOfGroupChooser()
        }

        currentDayTitleLayout.setOnClickListener { showSwitchDateTimePickerDialog() }

        previousDay.setOnClickListener {
            setPreviousOrNextDay(true)
            val report = viewModel.requireReportFromLiveData()
            if (report.recordsMonthYear != null) {
                val currentMonth = viewModel.cal[Calendar.MONTH]
                val currentYear: Int = viewModel.cal[Calendar.YEAR]

                // Records are only refreshed locally when both the new month and year are at or
                // after the stored records month and year. Otherwise records are fetched again.
                if (currentMonth >= report.recordsMonthYear!!.one!! && currentYear >= report.recordsMonthYear!!.two!!) {
                    refreshUI()
                } else {
                    val previousDayAsyncProperties = viewModel.asyncProperties { }
                    viewModel.fetchRecords(ZCBaseUtil.isNetworkAvailable(activity), previousDayAsyncProperties)
                }
            } else {
                refreshUI()
            }
        }
        nextDay.setOnClickListener {
            setPreviousOrNextDay(false)
            val report = viewModel.requireReportFromLiveData()
            if (report.recordsMonthYear != null) {
                val currentMonth = viewModel.cal[Calendar.MONTH]
                val currentYear: Int = viewModel.cal[Calendar.YEAR]

                // This mirrors the previous-day check: the new month and year must both be at or
                // before the stored pair to skip fetching.
                if (currentMonth <= report.recordsMonthYear!!.one!! && currentYear <= report.recordsMonthYear!!.two!!) {
                    refreshUI()
                } else {
                    val nextDayAsyncProperties = viewModel.asyncProperties { }
                    viewModel.fetchRecords(ZCBaseUtil.isNetworkAvailable(activity), nextDayAsyncProperties)
                }
            } else {
                refreshUI()
            }
        }
        if (reportFromLiveData != null) {
            refreshUI()
        }
    }

    private fun onClickOfGroupChooser() {
        val report = viewModel.reportFromLiveData ?: return
        spinnerLayout = mFragmentView.findViewById(R.id.listview_parent_layout)
        val spinnerListView = mFragmentView.findViewById<ListView>(R.id.listView)
        val listView_groupTitle_array = ArrayList<Spanned>()
        val listView_groupTitle = ArrayList<String>()

        //Getting the groups name and adding it to the array, which is used for spinner
        (0 until report.groups.size).forEach {
            val groupTitle = ZCBaseUtilKt.stringFromHtml(getTitle((report.groups[it] as ZCGroup).groupHeaderValues))!!
            listView_groupTitle_array.add(groupTitle)
            if (it != selectedPosition) {
                listView_groupTitle.add(groupTitle.toString())
                spinnerGroupList.add(report.groups[it] as ZCGroup)
            }
        }

        //Setting the Spinner (List View) with anchor (Spinner) for group selection
        val listViewAdapter = ArrayAdapter(
                mActivity, R.layout.calendar_dayview_group_item_layout, listView_groupTitle
        )
        spinnerListView.adapter = listViewAdapter

        //Sum the measured heights of the list items, capped at the available height.
        lstViewHeight = 0
        val parentHeight = mFragmentView.measuredHeight
        val maxListViewHeight = parentHeight - ZCBaseUtil.dp2px(160, mActivity)

        for (i in 0 until listViewAdapter.count) {
            val item = listViewAdapter.getView(i, null, spinnerListView)
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            lstViewHeight = if (lstViewHeight + item.measuredHeight < maxListViewHeight) {
                lstViewHeight + item.measuredHeight
            } else {
                maxListViewHeight
            }
        }

        spinnerListView.setOnItemClickListener { parent, view, position, id ->
            for (i in 0 until report.groups.size) {
                // Groups are matched by title text, so when titles are duplicated, the first
                // matching group wins.
                if (parent.getItemAtPosition(position) == listView_groupTitle_array[i].toString()) {
                    selectedPosition = i
                    selectedGroup = report.groups[selectedPosition] as ZCGroup
                    report.setCalendarReportGroupPosition(i)
                    break
                }
            }
            if (report.groups.size > selectedPosition) {
                chooseGroupTextView.text = listView_groupTitle_array[selectedPosition]
            }
            val time = viewModel.cal.time

            val allEvents = selectedGroup?.let {
                CalendarReportUtils.getRecordsFromMonthEvents(it.eventRecordsMap, time)
            }
            val events = CalendarReportUtils.getEventsForSelectedDate(time, allEvents, mActivity, report)
            // This flag is read once by buildScrollView, passed to setRefreshEvents, and then
            // cleared.
            isRefresh = true
            mWeekView.setEventsList(events)
            buildScrollView()
            hideListView(spinnerLayout!!, lstViewHeight)
        }

        // Measuring with 0 means UNSPECIFIED in both directions.
        spinnerLayout!!.measure(0, 0)
        spinnerListView.measure(0, 0)
        // The same button toggles the list: it slides open when hidden and slides closed when
        // shown.
        if (spinnerLayout!!.visibility != View.VISIBLE) {
            spinnerLayout!!.visibility = View.VISIBLE
            val slideAnimator = ZCViewUtil.slideAnimatorVertical(spinnerLayout!!, 0, lstViewHeight)
            slideAnimator.start()
        } else {
            hideListView(spinnerLayout!!, lstViewHeight)
        }
    }

    private fun setPreviousOrNextDay(isPrevious: Boolean) {
        val report = viewModel.requireReportFromLiveData()
        val cal = viewModel.cal
        if (isPrevious) {
            // Calendar is lenient by default, so day 1 minus 1 rolls back to the last day of the
            // previous month, and going past the month's last day rolls forward into the next
            // month.
            cal.set(Calendar.DAY_OF_MONTH, cal[Calendar.DAY_OF_MONTH] - 1)
        } else {
            cal.set(Calendar.DAY_OF_MONTH, cal[Calendar.DAY_OF_MONTH] + 1)
        }
        // The view model's calendar object itself is stored on the report, not a copy.
        report.calendarInstance = cal
    }

    private fun buildScrollView() {
        if (isRefresh) {
            mWeekView.setRefreshEvents(isRefresh)
            isRefresh = false
        }
        mWeekView.resetScrollPositions()
        mWeekView.setCal(viewModel.cal)
        mWeekView.invalidate()
    }

    private fun hideListView(spinnerLayout: LinearLayout, lstViewHeight: Int) {
        val animation = ZCViewUtil.slideAnimatorVertical(spinnerLayout, lstViewHeight, 0)
        animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                spinnerLayout.visibility = View.GONE
            }
        })
        animation.start()
    }

    private fun updateGroupChooserHeader() {
        val report = viewModel.requireReportFromLiveData()
        if (report.isEmptyGrouped) {
            chooseGroupParentLinearLayout.visibility = View.GONE
        } else {
            chooseGroupParentLinearLayout.visibility = View.VISIBLE
            spinnerLayout?.visibility = View.GONE
        }
    }

    private fun getTitle(groupTitleList: List<String>): String {
        //Joins the group header values with " - ", showing empty markers as blank
        var title = groupTitleList[0]
        if (title.isEmpty() || title == "\$\$zc\$\$empty\$\$") {
            title = ""
        }

        for (i in 1 until groupTitleList.size) {
            title += " - "
            var strandText = groupTitleList[i]
            if (strandText.isEmpty() || strandText == "\$\$zc\$\$empty\$\$") {
                strandText = ""
            }
            title += strandText
            if (i == groupTitleList.size - 1) {
                break
            }
        }
        return title
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun handleDayViewTouchEvents() {
        mWeekView.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            if (isInAddEventMode) {
                when(motionEvent.actionMasked) {
                    MotionEvent.ACTION_MOVE -> {
                        verticalScrollView.getGlobalVisibleRect(visibleRect)
                        val motionEventY = motionEvent.y
                        // motionEvent.y is relative to mWeekView. Adding the scroll view's top
                        // padding puts it in the same space as scrollY, so it can be compared with
                        // the visible edges.
                        val consideredY = (motionEventY + verticalScrollView.paddingTop).toInt()
                        val scrollViewTouchHeight = visibleRect.bottom - visibleRect.top
                        val bottomThresholdY: Float
                        val topThresholdY: Float
                        // The two auto-scroll margins swap with the drag direction. Dragging
                        // upward, the top margin is 3dp and the bottom margin is the time-text
                        // band. Dragging downward, they are reversed.
                        if (downY > currentTouchY) {
                            bottomThresholdY = dateSelectionTopBottomThresHoldValue[0]
                            topThresholdY = dateSelectionTopBottomThresHoldValue[1]
                        } else {
                            bottomThresholdY = dateSelectionTopBottomThresHoldValue[1]
                            topThresholdY = dateSelectionTopBottomThresHoldValue[0]
                        }

                        // This is the trigger line near the bottom of the viewport, in content
                        // coordinates. With scrollY 400, a visible height of 1000 and a margin of
                        // 96, a move below 1304 starts scrolling down.
                        val screenTopYAxis = verticalScrollView.scrollY + scrollViewTouchHeight - topThresholdY

                        if (screenTopYAxis < consideredY) {
                            // The runnable is posted only when this auto-scroll state is entered.
                            // After that it reposts itself every 8 ms while the state lasts.
                            if (dateSelectionScrollState != 901) {
                                dateSelectionScrollState = 901
                                addEventHandler.postDelayed(addEventRunnable, 8)
                            }
                        } else if ((verticalScrollView.scrollY + bottomThresholdY) > consideredY) {
                            if (dateSelectionScrollState != 902) {
                                dateSelectionScrollState = 902
                                addEventHandler.postDelayed(addEventRunnable, 8)
                            }
                        } else {
                            dateSelectionScrollState = 900
                            currentTouchY = motionEventY
                            verticalScrollView.invalidate()
                        }
                        // Move events in add-event mode are consumed so WeekView does not also act
                        // on the drag.
                        return@OnTouchListener true
                    }

                    MotionEvent.ACTION_UP -> {
                        dateSelectionScrollState = 900
                        if (isInAddEventMode) {
                            onAddEventModeFinished()
                            verticalScrollView.invalidate()
                            actionHandler?.let {
                                // The start and end dates were last set by
                                // onVerticalScrollDispatchDraw, so they match the rectangle drawn
                                // on screen when the finger lifts.
                                it.executeAction(CalendarReportUIAction.ADD_RECORD_ON_SELECTED_DATE, AddEventActionInfo(addEventStartDate.time, addEventEndDate.time, selectedGroup))
                            }
                        }
                    }
                }
            }
            // Outside add-event mode, and on ACTION_UP, the event is passed on to WeekView's own
            // handling.
            false
        })
    }

    private fun setupDateTimeInterpreter(shortDate: Boolean) {
        mWeekView.dateTimeInterpreter = object : DateTimeInterpreter {

            override fun interpretDate(date: Calendar): String {
                val weekdayNameFormat = SimpleDateFormat("EEE", Locale.getDefault())
                var weekday: String = weekdayNameFormat.format(date.time)
                val format = SimpleDateFormat(" M/d", Locale.getDefault())
                // With shortDate only the weekday's first letter is kept, so "Mon 3/4" becomes "M
                // 3/4". The format follows the default locale.
                return if (shortDate) weekday[0].toString() + format.format(date.time) else weekday + format.format(date.time)
            }

            override fun interpretTime(hour: Int): String {
                // Hour 0 is shown as "12 AM", hour 12 as "12 PM", and hours above 12 have 12
                // subtracted, so 15 becomes "3 PM".
                return if (hour > 11) (if (hour == 12) 12 else hour - 12).toString() + " PM" else (if (hour == 0) "12" else hour).toString() + " AM"
            }
        }
    }

    /**
     * Events are set before the WeekView is rebuilt so it draws the new list. The header is
     * updated from the same report.
     */
    override fun refreshUI() {
        setEventsForSelectedDate()
        updateGroupChooserHeader()
        buildScrollView()
        setTitle()
        calenderViewEventListener?.onRecordsListUpdatedInUI()
    }

    private fun setTitle() {
        currentDayTitleTextView.text = DateFormat.format("EEE, MMM d, yyyy", viewModel.cal)
    }


    private fun setEventsForSelectedDate() {
        val time = viewModel.cal.time

        val report = viewModel.requireReportFromLiveData()
        var eventList: List<ZCRecord>? = ArrayList<ZCRecord>()

        // A group position of -1 means none is stored. In that case only the exact day key is read
        // from the map, which may give null, while the other branches load the month's records.
        if (report.calendarReportGroupPosition == -1) {
            selectedGroup = report.groups[selectedPosition] as ZCGroup
            eventList = selectedGroup!!.eventRecordsMap[time]
        } else if (report.groups.size > report.calendarReportGroupPosition) {
            val eventMap=(report.groups[report.calendarReportGroupPosition] as ZCGroup).eventRecordsMap
            if (!report.isEmptyGrouped) {
                chooseGroupTextView.text = ZCBaseUtilKt.stringFromHtml(getTitle((report.groups[report.calendarReportGroupPosition] as ZCGroup).groupHeaderValues))
                selectedPosition = report.calendarReportGroupPosition
                selectedGroup = report.groups[report.calendarReportGroupPosition] as ZCGroup
            }
            eventList=ArrayList(CalendarReportUtils.getRecordsFromMonthEvents(report, eventMap))
        } else {//Stored group position is out of range, so fall back to the first group
            if (!report.isEmptyGrouped) {
                selectedPosition = 0
                selectedGroup = report.groups[selectedPosition] as ZCGroup
                report.calendarReportGroupPosition = selectedPosition
                chooseGroupTextView.text = ZCBaseUtilKt.stringFromHtml(getTitle(selectedGroup!!.groupHeaderValues))
                eventList=ArrayList(CalendarReportUtils.getRecordsFromMonthEvents(report, selectedGroup!!.eventRecordsMap))
            }
        }
        val events = CalendarReportUtils.getEventsForSelectedDate(time, eventList, mActivity, report)
        mWeekView.setEventsList(events)
    }

    override fun getFragmentView(): View? {
        return mFragmentView
    }

    override fun reloadComponent() {
        TODO("Not yet implemented")
    }

    override fun onEventClick(event: WeekViewEvent, eventRect: RectF?) {
        if(event.groupRecords!=null) {
            val report = viewModel.reportFromLiveData?:return
            // The tapped event is stored under this key before the group position is saved.
            ZCBaseUtil.setUserObject("CALENDER_DAYVIEW_MOREEVENTS", event)
            // The current group position is saved on the report.
            report.calendarReportGroupPosition = selectedPosition

            if (event.groupRecords.size == 1) {
                if(event.groupRecords[0] == null) {
                    //If list is empty then return
                    return
                }else{
                    val record = event.groupRecords[0] as ZCRecord
                    // A tap does nothing when there is no action, when the action type is
                    // DO_NOTHING, or when the action list is empty.
                    if (record.onTapRecordAction != null && record.onTapRecordAction!!.recordActionType!= ZCRecordActionType.DO_NOTHING && record.onTapRecordAction!!.actions.size > 0) {
                        // The first action runs directly for SHOW_HEADER_OR_PERFORM_ACTION or a
                        // single custom action. Any other case shows the action chooser.
                        if (record.onTapRecordAction!!.recordActionType == ZCRecordActionType.SHOW_HEADER_OR_PERFORM_ACTION
                                || (record.onTapRecordAction!!.actions.size == 1
                                        && record.onTapRecordAction!!.actions[0].type == ZCActionType.CUSTOM_ACTION)) {
                            actionHandler?.executeAction(record.onTapRecordAction!!.actions[0], record)
                        } else {
                            ZCReportUIUtil.setMoreActionsDialog(mActivity, viewModel.requireReportFromLiveData(),actionHandler!!,record.onTapRecordAction!!,record,0)
                        }
                    }
                }
            } else if(event.groupRecords.size > 1) {
                actionHandler?.executeAction(CalendarReportUIAction.SHOW_EVENTS_LIST, ShowEventsListActionInfo(viewModel.zcComponent,
                        viewModel.cal.time, selectedPosition, event.id))
            }

        }

    }

    override fun onEventLongPress(event: WeekViewEvent?, eventRect: RectF?) {
        val report = viewModel.reportFromLiveData?:return
        if (report.isEditAllowed && event != null) {
            // Editing from a long press only happens when the block holds exactly one record.
            if(event.groupRecords.size ==1) {
                report.calendarReportGroupPosition = selectedPosition
                actionHandler?.executeAction(ZCAction(ZCActionType.EDIT, mActivity.getString(R.string.ui_label_edit), ""), event.groupRecords[0] as ZCRecord)
            }
        }
    }

    override fun onEmptyViewLongPress(time: Calendar?, y: Float) {
        val report = viewModel.requireReportFromLiveData()
        if (report.isAddAllowed) {
            initializeAddEventPaintObjects()
            //reseting the date selection y axis value when click another grid
            selectedTimeYAxis[0] = mWeekView.getNearestStartTime(y)
            currentTouchY = selectedTimeYAxis[0]
            downY = selectedTimeYAxis[0] + mWeekView.hourHeight / 4
            dateSelectionScrollState = 900

            //Default selection spans half an hour
            selectedTimeYAxis[1] = selectedTimeYAxis[0] + mWeekView.hourHeight / 2

            // Both dates are clones of the shown day, so setting their times never changes
            // viewModel.cal.
            addEventEndDate = viewModel.cal.clone() as Calendar
            addEventStartDate = viewModel.cal.clone() as Calendar

            verticalScrollView.invalidate()
            onAddEventModeStarted()
        } else {
            onAddEventModeFinished()
        }
    }

    private fun onAddEventModeStarted() {
        isInAddEventMode = true
        // This stops the scroll view and its ancestors from intercepting, so later moves reach
        // WeekView's touch listener and do not scroll the page.
        verticalScrollView.requestDisallowInterceptTouchEvent(true)
    }

    private fun onAddEventModeFinished() {
        isInAddEventMode = false
        verticalScrollView.requestDisallowInterceptTouchEvent(false)
    }

    private fun initializeAddEventPaintObjects() {
        // The paints, paddings, thresholds, handler and runnable are built once. Later long
        // presses reuse them.
        if (isAddEventObjectsInitialized) {
            return
        }

        isAddEventObjectsInitialized = true

        selectedTimeYAxis[0] = 0f
        selectedTimeYAxis[1] = 0f

        addEventPaint.color = ContextCompat.getColor(mActivity, R.color.calendar_dayview_addevent_selector_color)
        mFreeScrollDistance = ZCBaseUtil.dp2px(2, mActivity).toFloat()
        addEventRectCornerRadius = ZCBaseUtil.dp2px(2, mActivity).toFloat()
        addEventTimeLimitTextLeftPadding = ZCBaseUtil.dp2px(15, mActivity).toFloat()
        addEventTimeLimitTextBottomPadding = ZCBaseUtil.dp2px(10, mActivity).toFloat()


        addEventTimeTextPaint.apply {
            color = Color.WHITE
            textSize = mActivity.resources.getDimension(R.dimen.dayview_addevent_timelimit_textsize)
            typeface = TypefaceManager.getInstance().getTypeface(mActivity, ZCCustomTextStyle.SEMI_BOLD)

            val metrics = fontMetrics
            addEventTimeTextHeight = ((metrics.descent - metrics.ascent).toInt())
            addEventTimeTextHeight = textSize.toInt()
        }

        dateSelectionTopBottomThresHoldValue = FloatArray(2)
        dateSelectionTopBottomThresHoldValue[0] = ZCBaseUtil.dp2px(3, mActivity).toFloat()
        // The second margin is the text height plus padding above and below it. A 36 px text with
        // 30 px padding gives 96.
        dateSelectionTopBottomThresHoldValue[1] = (addEventTimeTextHeight + 2 * addEventTimeLimitTextBottomPadding).toFloat()
        addEventRightPadding = ZCBaseUtil.dp2px(1,mActivity).toFloat()

        // The handler runs on the main looper because the runnable scrolls and invalidates views.
        addEventHandler = Handler(Looper.getMainLooper())
        addEventRunnable = object : Runnable {
            override fun run() {
                try {
                    // Each tick scrolls 2dp and reposts after 8 ms. At density 3 this is 6 px per
                    // tick, about 750 px per second. Scrolling up stops at scrollY 0.
                    if (dateSelectionScrollState == 902) {
                        if (verticalScrollView.scrollY == 0) {
                            dateSelectionScrollState = 900
                        } else {
                            // Invalidating on each tick reruns dispatchDraw, which recomputes the
                            // selection for the new scroll position.
                            ViewCompat.postInvalidateOnAnimation(verticalScrollView)
                            addEventHandler.postDelayed(this, 8)
                            verticalScrollView.smoothScrollBy(0, -(mFreeScrollDistance.toInt()))
                        }
                    } else if (dateSelectionScrollState == 901) {
                        // Scrolling down stops when the viewport bottom exactly meets the WeekView
                        // height plus the vertical paddings.
                        if (verticalScrollView.scrollY + verticalScrollView.measuredHeight == mWeekView.measuredHeight + verticalScrollView.paddingBottom + verticalScrollView.paddingTop) {
                            dateSelectionScrollState = 900
                        } else {
                            ViewCompat.postInvalidateOnAnimation(verticalScrollView)
                            addEventHandler.postDelayed(this, 8)
                            verticalScrollView.smoothScrollBy(0, mFreeScrollDistance.toInt())
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    override fun onHorizontalScrollDispatchDraw(canvas: Canvas) {
        // Offsetting by scrollX keeps the time column and axes at the same screen position while
        // the content scrolls horizontally. The canvas is restored to its saved state afterwards.
        val paddingCount = canvas.save()
        canvas.clipRect(0, 0, horizontalScrollView.width, horizontalScrollView.height)
        canvas.translate(horizontalScrollView.scrollX.toFloat(), 0f)
        mWeekView.drawTimeColumnAndAxes(canvas)
        canvas.restoreToCount(paddingCount)
    }

    private fun onVerticalScrollDispatchDraw(canvas: Canvas) {
        if (!isAddEventMode()) {
            return
        }

        // During auto-scroll the finger may not move, so currentTouchY is pinned to the trigger
        // line. The selection then grows as the content scrolls underneath it.
        if (dateSelectionScrollState != 900) {
            verticalScrollView.getGlobalVisibleRect(visibleRect)
            val scrollViewTouchHeight = visibleRect.bottom - visibleRect.top
            val bottomThresholdY: Float
            val topThresholdY: Float
            if (downY > currentTouchY) {
                bottomThresholdY = dateSelectionTopBottomThresHoldValue[0]
                topThresholdY = dateSelectionTopBottomThresHoldValue[1]
            } else {
                bottomThresholdY = dateSelectionTopBottomThresHoldValue[1]
                topThresholdY = dateSelectionTopBottomThresHoldValue[0]
            }
            if (dateSelectionScrollState == 901) {
                val screenTopYAxis = verticalScrollView.scrollY + scrollViewTouchHeight - topThresholdY
                currentTouchY = screenTopYAxis - verticalScrollView.paddingTop
            } else if (dateSelectionScrollState == 902) {
                val screenBottomYAxis = verticalScrollView.scrollY + bottomThresholdY
                currentTouchY = screenBottomYAxis - verticalScrollView.paddingTop
            }
        }

        // The edge that follows the finger is chosen by comparing the finger with downY. Dragging
        // below downY moves the end edge, and dragging above it moves the start edge. Either way
        // the selection never spans less than half an hour. With hourHeight 120, start 480 and
        // finger at 500, the end becomes 540.
        if (downY < currentTouchY) {
            selectedTimeYAxis[1] = currentTouchY
            if (selectedTimeYAxis[1] - selectedTimeYAxis[0] < mWeekView.hourHeight / 2) {
                selectedTimeYAxis[1] = selectedTimeYAxis[0] + mWeekView.hourHeight / 2
            }
        } else {
            selectedTimeYAxis[0] = currentTouchY
            if (selectedTimeYAxis[1] - selectedTimeYAxis[0] < mWeekView.hourHeight / 2) {
                selectedTimeYAxis[0] = selectedTimeYAxis[1] - mWeekView.hourHeight / 2
            }
        }

        // The selection is clamped to the first and last time lines of the WeekView.
        val minSelectionValue = mWeekView.topTimeLineY
        val maxSelectionValue = mWeekView.bottomTimeLineY

        if (selectedTimeYAxis[0] < minSelectionValue) {
            selectedTimeYAxis[0] = minSelectionValue
        }

        if (selectedTimeYAxis[1] > maxSelectionValue) {
            selectedTimeYAxis[1] = maxSelectionValue
        }

        val layoutParams = horizontalScrollView.layoutParams as FrameLayout.LayoutParams
        addEventRectF.apply {
            left = mWeekView.headerColumnWidth + layoutParams.leftMargin.toFloat()
            top = selectedTimeYAxis[0] + verticalScrollView.paddingTop
            right = left + mWeekView.eventVisibleWidth - addEventRightPadding
            bottom = selectedTimeYAxis[1] + verticalScrollView.paddingTop
        }

        // Start minutes are floored at 0 and end minutes are capped at 1439 (23:59), so both dates
        // stay on the shown day even when the Y value lies outside the timeline.
        var minutes = mWeekView.getMinutesFromY(selectedTimeYAxis[0])
        if (minutes <= 0) {
            minutes = 0
        }
        setTimeFromMinutes(addEventStartDate, minutes)

        minutes = mWeekView.getMinutesFromY(selectedTimeYAxis[1])
        if (minutes >= 24 * 60) {
            minutes = 23 * 60 + 59
        }
        setTimeFromMinutes(addEventEndDate, minutes)
        canvas.drawRoundRect(addEventRectF, addEventRectCornerRadius, addEventRectCornerRadius, addEventPaint)

        var timeTextY: Float
        if (downY < currentTouchY) {
            timeTextY = addEventRectF.bottom - addEventTimeLimitTextBottomPadding
            // When the rectangle is shorter than the text band, the time text is centred
            // vertically instead of being placed at an edge.
            if (addEventRectF.bottom - addEventRectF.top < addEventTimeTextHeight + 2 * addEventTimeLimitTextBottomPadding) {
                timeTextY = addEventRectF.top + (addEventRectF.bottom - addEventRectF.top) / 2 + addEventTimeTextHeight / 2
            }

            canvas.drawText(
                    addEventDateFormat.format(addEventStartDate.time) + " - " + addEventDateFormat.format(addEventEndDate.time),
                    addEventRectF.left + addEventTimeLimitTextLeftPadding,
                    timeTextY,
                    addEventTimeTextPaint)
        } else {
            timeTextY = addEventRectF.top + addEventTimeTextHeight + addEventTimeLimitTextBottomPadding
            if (addEventRectF.bottom - addEventRectF.top < addEventTimeTextHeight + 2 * addEventTimeLimitTextBottomPadding) {
                timeTextY = addEventRectF.top + (addEventRectF.bottom - addEventRectF.top) / 2 + addEventTimeTextHeight / 2
            }

            canvas.drawText(
                    addEventDateFormat.format(addEventStartDate.time) + " - " + addEventDateFormat.format(addEventEndDate.time),
                    addEventRectF.left + addEventTimeLimitTextLeftPadding,
                    timeTextY,
                    addEventTimeTextPaint)
        }

    }

    private fun setTimeFromMinutes(date: Calendar, minutes: Int) {
        // Converts minutes after midnight into the 12-hour HOUR field plus AM_PM. For example, 810
        // gives HOUR 1, MINUTE 30 and PM, which is 13:30. Values from 0 to 719 are AM and 720 or
        // more are PM.
        date.set(Calendar.HOUR, minutes / 60 % 12)
        date.set(Calendar.MINUTE, minutes % 60)
        date.set(Calendar.SECOND, 0)
        date.set(Calendar.AM_PM, if (minutes < 720) Calendar.AM else Calendar.PM)
    }

    override fun isAddEventMode(): Boolean {
        return isInAddEventMode
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mFragmentView.setTag(R.id.fontScaleHelper, null)
    }

    override fun onFontScaleChanged(rootView: View, newFontScale: Float, oldFontScale: Float) {
        currentDayTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,mActivity.resources.getDimension(R.dimen.calendar_header_title_textsize))
        buildScrollView()
    }

    override fun getCurrentTotalRecordCount(): Int {
        //get all day events
        val report = viewModel.requireReportFromLiveData()
        return getTotalRecordsCountOfCurrentDay(report)
    }

    private fun getTotalRecordsCountOfCurrentDay(report: ZCReport):Int {
        // The count covers the calendar day from its start to its end, taken from the report's
        // calendar instance.
        val startDate = Calendar.getInstance().apply {
            time = report.calendarInstance!!.time
            CalendarReportUtils.setHourToStartOfDay(this)
        }
        val endDate = Calendar.getInstance().apply {
            time = report.calendarInstance!!.time
            CalendarReportUtils.setHourToEndOfDay(this)
        }
        return CalendarReportUtils.getTotalRecordsCount(startDate.time, endDate.time,report)
    }

    companion object
}
