/*
 * Shows a calendar report as month grids and lists the records behind a tapped day. onViewCreated
 * copies the report's calendar into the shared view model. It also wires the previous, next and
 * title controls; the arrows shift that calendar by a month and refetch records, and refreshUI
 * rebuilds the grids and the title from it. A grouped report gets one grid per group, stacked in a
 * scroll view, and tapping a day whose event indicator is visible sends a show-events action. An
 * ungrouped report puts its single grid as the header of a recycler list, and that list is
 * refilled with the records of each tapped day. The report's own calendar instance tracks the
 * chosen day, and the month record count is taken around it.
 */
package com.zoho.creator.ui.report.calendarreport

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.examples.android.calendar.CalendarAdapter
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.components.report.ZCGroup
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.FontScaleChangeHelper
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.report.base.RecordItemLayoutBuilder
import com.zoho.creator.ui.report.base.RecordListAdapter
import com.zoho.creator.ui.report.base.RecordListAdapterHeaderFooterImpl
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.calendarreport.model.CalendarReportUIAction
import com.zoho.creator.ui.report.calendarreport.model.ShowEventsListActionInfo

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Puts itself on its root view under R.id.fontScaleHelper, so a font scale change can reach
 * onFontScaleChanged and rebuild the grids; onDestroyView removes that tag again.
 */
class CalendarMonthViewFragment : CalendarChildFragmentKt(), FontScaleChangeHelper {
    /**
     * Time of the report calendar when the last grid was built; each CalendarAdapter gets it as
     * its current date in yyyy-MM-dd form.
     */
    private var dateRecDisp: Date? = null
    /**
     * Screen density set in onViewCreated, used to turn the 50dp row height and the other dp sums
     * into pixels.
     */
    private var scale: Float = 0f
    /**
     * Index of the grid last tapped in the ungrouped layout, read from the grid's tag and stored
     * on the report before its records are read.
     */
    private var groupPosition: Int = 0
    /**
     * Week rows of the last built grid; buildAdapterForList also uses it to size the no-records
     * area under the grid.
     */
    private var rowCount: Int = 0
    /**
     * The grid that serves as header of the ungrouped list; it is dropped on every rebuild.
     */
    private var currentHeaderView: View? = null
    private lateinit var calendarNavigationHeaderLayout: LinearLayout
    private lateinit var previousMonth: RelativeLayout
    private lateinit var nextMonth: RelativeLayout
    private lateinit var currentMonthTitleTextView: ZCCustomTextView
    private lateinit var mActivity: ZCBaseActivity
    private lateinit var currentMonthTitleLayout: RelativeLayout
    private lateinit var viewModel: CalendarReportViewModel
    private lateinit var layoutBuilder: RecordItemLayoutBuilder
    /**
     * Kept across adapters: provideHeaderFooterImpl hands back this instance once it is set, so
     * the header view given in buildMonthScrollView stays when a new list adapter is made.
     */
    private var headerFooterImpl: RecordListAdapterHeaderFooterImpl? = null
    lateinit var monthListView: CustomRecyclerView
    private lateinit var calendar: Calendar
    private var padding: Int = 0
    /**
     * Holds null, a RecordListAdapter or a NoRecordsAvailableAdapterKt, and buildAdapterForList
     * picks its path by which one it holds.
     */
    private var viewAdapter: AbstractBaseAdapter<*>? = null
    private lateinit var mFragmentView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the parent fragment, so the month calendar and the fetched report are shared
        // with it rather than owned here.
        viewModel = ViewModelProvider(requireParentFragment()).get(CalendarReportViewModel::class.java)
        mActivity = activity as ZCBaseActivity
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mFragmentView = inflater.inflate(R.layout.calendar_fragment_group_month_layout, container, false)

        return mFragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scale = mActivity.resources.displayMetrics.density
        padding = ZCBaseUtil.dp2px(10, mActivity)
        // May be null before the first load; the controls are still wired, but grids and title
        // wait until refreshUI runs.
        val reportFromLiveData = viewModel.reportFromLiveData as ZCReport?
        if (reportFromLiveData != null) {
            // A clone, so the first month moves change this copy and not the report's own calendar
            // object.
            viewModel.cal = reportFromLiveData.calendarInstance!!.clone() as GregorianCalendar
        }
        view.setTag(R.id.fontScaleHelper, this)

        calendarNavigationHeaderLayout = mFragmentView.findViewById(R.id.headerMenuLayout_groupMonth)
        previousMonth = calendarNavigationHeaderLayout.findViewById(R.id.previousMnth)
        nextMonth = calendarNavigationHeaderLayout.findViewById(R.id.nextMnth)
        currentMonthTitleTextView = calendarNavigationHeaderLayout.findViewById(R.id.titleCal)
        currentMonthTitleLayout = calendarNavigationHeaderLayout.findViewById(R.id.titleCalDisp)
        monthListView = mFragmentView.findViewById(R.id.recyclerview_layout_for_ungrouped_calendar)
        monthListView.setLayoutManager(LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false))

        customizeHeaderLayout(calendarNavigationHeaderLayout)
        currentMonthTitleLayout.setOnClickListener { showSwitchDateTimePickerDialog() }
        previousMonth.setOnClickListener {
            // Moves viewModel.cal back one month, then refetches with the current network state;
            // the grids are not rebuilt inside this listener.
            setPreviousOrNextMonth(true)
            val properties = asyncProperties(viewModel) {}
            viewModel.fetchRecords(ZCBaseUtil.isNetworkAvailable(getActivity()), properties)
        }

        //Adding click listener for next month
        nextMonth.setOnClickListener {
            setPreviousOrNextMonth(false)
            val properties = asyncProperties(viewModel) {}
            viewModel.fetchRecords(ZCBaseUtil.isNetworkAvailable(getActivity()), properties)
        }
        if (reportFromLiveData != null) {
            refreshUI()
        }
    }

    /**
     * The grids are built first and the title second, so the listener is told only after the list
     * and the month text both match viewModel.cal.
     */
    override fun refreshUI() {
        buildMonthScrollView()
        setTitle()
        calenderViewEventListener?.onRecordsListUpdatedInUI()
    }

    private fun setTitle() {
        // Month name and four-digit year of viewModel.cal, not of the report's selected day.
        currentMonthTitleTextView.setText(DateFormat.format("MMMM yyyy", viewModel.cal) as String)
    }

    /**
     * Removes the old grids and builds one month grid per group of the report. Grouped grids are
     * added to the scroll view; an ungrouped grid becomes the list header and is auto-clicked on
     * today.
     */
    private fun buildMonthScrollView() {
        val overallLayout = mFragmentView.findViewById<LinearLayout>(R.id.overall_parent_linear_layout)
        val scrollView = mFragmentView.findViewById<NestedScrollView>(R.id.scroll_view)
        // Clearing first keeps a rebuild, such as one after a font scale change, from stacking new
        // grids under old ones.
        overallLayout.removeAllViews()
        if (currentHeaderView != null) {
            currentHeaderView = null
        }
        val report = viewModel.reportFromLiveData as ZCReport
        val groups = report.getGroups()
        if(report.isEmptyGrouped) {
            scrollView.setVisibility(View.GONE)
            monthListView.setVisibility(View.VISIBLE)
            // Built only for ungrouped reports; buildAdapterForList needs this layout model for
            // every RecordListAdapter it creates.
            layoutBuilder = RecordItemLayoutBuilder(mActivity, report, 1)
            layoutBuilder.buildLayoutModel()
        }
        else {
            scrollView.setVisibility(View.VISIBLE)
            monthListView.setVisibility(View.GONE)
        }
        for (i in groups.indices) {
            val group = groups[i] as ZCGroup
            val childRecList = group.getEventRecordsMap()
            val inflater = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val itemChild = inflater.inflate(R.layout.calendar_item_single_month_view, null) as LinearLayout
            // Weekday labels are set in line with the report's week start, and today's label is
            // marked when the shown month is the current one.
            changeTitleDayColor(itemChild, mActivity, report, viewModel.cal)
            val gView = itemChild.findViewById<CustomGridView>(R.id.gridview)
            gView.selector = ColorDrawable(Color.TRANSPARENT)
            gView.isNestedScrollingEnabled = true
            val parentLayout = itemChild.findViewById<LinearLayout>(R.id.parent_single_month_layout)
            val titleLayout = itemChild.findViewById<LinearLayout>(R.id.titleLayout)
            val titleTextView = itemChild.findViewById<ZCCustomTextView>(R.id.item_title)
            if (report.isEmptyGrouped) {
                titleLayout.setVisibility(View.GONE)
            } else {
                titleLayout.setVisibility(View.VISIBLE)
                titleTextView.setText(Html.fromHtml(ZCViewUtil.getTitle(group.getGroupHeaderValues())))
            }
            dateRecDisp = report.calendarInstance!!.time
            // Each group's event map is laid out over the month of viewModel.cal, starting on the
            // report's week start day.
            val calendarAdapter = CalendarAdapter(context, viewModel.cal, childRecList, report.weekStartsOnValue, true)
            calendarAdapter.setDefaultTextColorForDay(ContextCompat.getColor(mActivity, R.color.calendar_monthview_grid_dayview_textcolor))
            calendarAdapter.setTodayTextColor(ZCBaseUtilKt.getThemeTextColor(mActivity))
            calendarAdapter.setSelectedDayTextColor(ZCBaseUtilKt.getColorOnAppThemeColor(mActivity))
            calendarAdapter.setItemSelectorDrawable(null)
            if(report.isEmptyGrouped) {
                // Only the ungrouped grid keeps a selection background, because only there does a
                // tap pick a day for the list below.
                calendarAdapter.setSelectionBgNeeded(true)
            }
            else {
                calendarAdapter.setSelectionBgNeeded(false)
            }
            calendarAdapter.setPreviousNextMonthDaysVisible(false)
            calendarAdapter.setCurrentDate(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dateRecDisp))
            gView.adapter = calendarAdapter
            // Rows come from the adapter's highest week number; if that is 0, the cell count is
            // divided by 7, so 35 cells give 5 rows.
            var totalRows = calendarAdapter.getMaxWeekNumber()
            rowCount = 0

            if (totalRows == 0) {
                totalRows = gView.count / 7
            }
            rowCount = totalRows

            // One 50dp row more than the week rows, plus 46dp for the group title. For example, 5
            // rows at density 2 give 6*50*2 + 0.5 + 92 = 692 px.
            var params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                                            ((rowCount + 1) * 50 * scale + 0.5f + ZCBaseUtil.dp2px(46, context)).toInt())
            // Without a title the same example is 600 px, since the 46dp title part is left out.
            if(report.isEmptyGrouped) {
                //Grid has no header
                params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                        ((rowCount + 1) * 50 * scale + 0.5f).toInt())
            }
            val monthGridLayout = itemChild.findViewById<LinearLayout>(R.id.gridview_month)

            // The computed height (with the title's 46dp) is the parent's; the grid fills what the
            // title leaves of it.
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            monthGridLayout.layoutParams = layoutParams
            // Only the first card gets a top margin, so cards further down are parted by the
            // single bottom padding of the card above.
            if (i == 0) {
                params.setMargins(padding, padding, padding, padding)
            } else {
                params.setMargins(padding, 0, padding, padding)
            }
            parentLayout.layoutParams = params
            if (report.isEmptyGrouped) {
                // Each touch lays the grid's children out again; returning false leaves the event
                // unconsumed, so item clicks still fire.
                gView.setOnTouchListener { v, event ->
                    gView.reLayoutChildren()
                    false
                }
                gView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                    if (parent is GridView) {
                        val slotNo = calendarAdapter.getDayOfMonth(position)
                        // Cells with day -1 are ignored. Among positions 0 to 5 only days below 23
                        // count, and past position 28 only days above 6; so position 2 showing day
                        // 29 is skipped.
                        if (slotNo != -1 && (position >= 6 || slotNo < 23) && (position <= 28 || slotNo > 6)) {
                            val selectedDate = calendarAdapter.getDayString()[position] as String
                            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                            var sDate: Date? = null
                            try {
                                sDate = sdf.parse(selectedDate)
                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                            // Today's highlight is cleared and the tapped cell is marked before
                            // the grid redraws.
                            calendarAdapter.setCurrentDate(null)
                            calendarAdapter.setSelectedPosition(position)
                            calendarAdapter.notifyDataSetChanged()
                            // Both calendars move to the tapped day, and from here the report's
                            // calendar instance is the same object as viewModel.cal.
                            viewModel.cal.setTime(sDate)
                            report.setCalendarInstance(viewModel.cal)
                            // The tag is set further down, after the listeners, but it is read
                            // only when a click happens, by which time it holds this grid's index.
                            groupPosition = Integer.parseInt("" + parent.getTag())
                            reloadMonthList(selectedDate)
                        }
                    }
                }
            } else {
                gView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                    if (parent is GridView) {
                        val selectedDate = calendarAdapter.dayString[position] as String
                        calendarAdapter.setCurrentDate(null)

                        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        var sDate: Date? = null
                        try {
                            sDate = sdf.parse(selectedDate)
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }

                        val date = Calendar.getInstance()
                        date.setTime(sDate)
                        // The report gets a new Calendar for the tapped day; viewModel.cal, and so
                        // the shown month and title, stay as they are.
                        report.setCalendarInstance(date)
                        val eventindicator = view.findViewById<View>(R.id.eventIndicat)
                        // Only days whose event indicator is shown send the show-events action,
                        // with this grid's index as the group position.
                        if(eventindicator.getVisibility() == View.VISIBLE) {
                            actionHandler?.executeAction(
                                CalendarReportUIAction.SHOW_EVENTS_LIST,
                                ShowEventsListActionInfo(
                                    viewModel.zcComponent, date.time, Integer.parseInt(parent.getTag().toString()), null, null))
                        }
                    }
                }
            }
            gView.setTag(i)
            if(report.isEmptyGrouped) {
                //For ungrouped calendar
                itemChild.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                    ViewGroup.LayoutParams.WRAP_CONTENT)
                // Small top padding so the header grid does not touch the list's top edge.
                itemChild.setPadding(0, 7, 0, 0)
                headerFooterImpl = provideHeaderFooterImpl()
                headerFooterImpl?.setHeaderView(itemChild)
                currentHeaderView = itemChild
                // The list adapter is detached before the programmatic click, so the click's call
                // to buildAdapterForList starts from a null adapter and builds a new one.
                viewAdapter = null
                monthListView.setAdapter(viewAdapter)
                val pos = calendarAdapter.todayPosition
                val currentDateView = calendarAdapter.getView(pos, null, null)
                // Clicking today's cell in code runs the ungrouped listener above: it selects that
                // day, sets both calendars and fills the list for it.
                gView.performItemClick(currentDateView, pos, gView.getItemIdAtPosition(pos))
            }
            else {
                //For grouped calendar
                overallLayout.addView(itemChild)
            }
        }
    }

    /**
     * This method is used to show records in ungrouped report for a particular date.
     */
    private fun reloadMonthList(selectedDate: String) {
        // The parsed calendar is also kept in the calendar field before the adapter is built.
        calendar = getCalendarFromDate(selectedDate)
        buildAdapterForList(calendar)
    }

    /**
     * This method is used to construct recyclerview adapter for month fragment for ungrouped report based on the current selected calendar.
     */
    private fun buildAdapterForList(currentCalendar: Calendar) {
        val report = viewModel.reportFromLiveData as ZCReport
        // The selected group index is stored on the report before ZCViewUtil.getRecords reads its
        // records.
        report.setCalendarReportGroupPosition(groupPosition)
        val collection = ZCViewUtil.getRecords(report)
        val records = ArrayList(collection)
        // Made once on the first build and passed to every RecordListAdapter after that.
        if (actionHandler == null) {
            actionHandler = provideActionHandler(viewModel.zcComponent, report)
        }
        if (!records.isEmpty()) {
            // With no adapter yet, or only the no-records one, a record adapter is made with the
            // left panel and the shared header helper.
            if (viewAdapter == null || viewAdapter is NoRecordsAvailableAdapterKt) {
                if (report.isLayoutsTagFound()) {
                    viewAdapter = RecordListAdapter(mActivity, this, report, records, layoutBuilder, null, actionHandler!!)
                } else {
                    viewAdapter = RecordListAdapter(mActivity, this, report, records, layoutBuilder, null, actionHandler!!)
                }
                (viewAdapter as RecordListAdapter).setLeftPanelEnabled(true)
                headerFooterImpl = provideHeaderFooterImpl()
                (viewAdapter as RecordListAdapter).setHeaderFooterHelper(headerFooterImpl)
                monthListView.setAdapter(viewAdapter as RecordListAdapter?)
            } else if (viewAdapter is RecordListAdapter) {
                // An existing record adapter is swapped for a new one too, so the list always
                // shows the records of the latest day.
                viewAdapter = RecordListAdapter(mActivity, this, report, records, layoutBuilder, null, actionHandler!!)
                (viewAdapter as RecordListAdapter).setLeftPanelEnabled(true)
                headerFooterImpl = provideHeaderFooterImpl()
                (viewAdapter as RecordListAdapter).setHeaderFooterHelper(headerFooterImpl)
                monthListView.setAdapter(viewAdapter as RecordListAdapter?)

                if (report.isLayoutsTagFound()) {
                }
            }
        } else {
            val norecordsList = ArrayList<String>()
            norecordsList.add("")
            val display = activity!!.windowManager.defaultDisplay
            val rectgle = Rect()
            val window = activity!!.window
            window.decorView.getWindowVisibleDisplayFrame(rectgle)
            val statusBarHeight = rectgle.top
            // Space left under the grid: screen height minus (rows*50 + 222)dp and the status bar.
            // For example, 1920 px, 5 rows, density 2 and a 48 px bar give 1920 - 944.5 - 48 =
            // 927.5.
            var height = (display.height - ((rowCount * 50 + 222) * scale + 0.5f) - statusBarHeight).toFloat()
            // Never less than 100 px, so the message keeps some room on short screens or with tall
            // grids.
            if (height < 100) {
                height = 100f
            }
            viewAdapter = NoRecordsAvailableAdapterKt(mActivity, height)
            (viewAdapter as NoRecordsAvailableAdapterKt)
                .setNoRecordsText(ZCViewUtil.getMessage(mActivity, report, R.string.commonerror_norecords))
            headerFooterImpl = provideHeaderFooterImpl()
            (viewAdapter as NoRecordsAvailableAdapterKt).setHeaderFooterHelper(headerFooterImpl)
            monthListView.setAdapter(viewAdapter)
        }
    }

    /**
     * This method is used to construct header for ungrouped report month fragment.
     */
    private fun provideHeaderFooterImpl(): RecordListAdapterHeaderFooterImpl? {
        // Returns the stored instance when there is one; otherwise it creates one without storing
        // it, and the callers assign the result to the field.
        var headerFooterImpl: RecordListAdapterHeaderFooterImpl? = this.headerFooterImpl
        if (headerFooterImpl == null) {
            val report = viewModel.reportFromLiveData as ZCReport
            headerFooterImpl = RecordListAdapterHeaderFooterImpl(mActivity, report)
        }
        return headerFooterImpl
    }

    /**
     * This method is used to get the calendar instance for the corresponding date as string.
     */
    private fun getCalendarFromDate(selectedDate: String): Calendar {
        // Parses the yyyy-MM-dd string the adapter gives for a cell, with the US locale so digits
        // and separators do not depend on the device.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        var sDate: Date? = null
        try {
            sDate = sdf.parse(selectedDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Overwrites the calendar field as well as returning the new instance.
        calendar = Calendar.getInstance()
        calendar.setTime(sDate)
        return calendar
    }

    override fun getFragmentView(): View {
        TODO("Not yet implemented")
    }

    override fun reloadComponent() {
        TODO("Not yet implemented")
    }

    /**
     * Shifts viewModel.cal by one month and gives the report a matching calendar; the callers then
     * ask the view model to fetch records.
     */
    private fun setPreviousOrNextMonth(isPrevious: Boolean) {
        val currentReport: ZCReport = viewModel.reportFromLiveData as ZCReport
        val cal: GregorianCalendar = viewModel.cal
        // GregorianCalendar carries the year, so stepping back from the first month of a year
        // lands on the last month of the year before.
        cal.add(GregorianCalendar.MONTH, if (isPrevious) -1 else 1)

        //Whenever we return on to the current month and year, we need to change our calendar instance to Calendar.getInstance()
        if (cal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) && cal.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
            // Back in the real current month, the report's selected day becomes today rather than
            // the first day of the month.
            currentReport.setCalendarInstance(Calendar.getInstance())
        } else {
            // In any other month the first day is selected, and the report then holds
            // viewModel.cal itself and not a copy.
            cal.set(Calendar.DATE, 1)
            currentReport.setCalendarInstance(cal)
        }
    }

    /**
     * Fills the seven weekday labels of one grid in the report's week order, resets them to the
     * default color, and gives today's label the theme color when cal is in the current month and
     * year.
     */
    fun changeTitleDayColor(selectedView: LinearLayout, activity: Activity?, zcReport: ZCReport, cal: GregorianCalendar) {
        //If cal is the current month alone, we need to highlight the dates
        val themeTextColor = ZCBaseUtilKt.getThemeTextColor(mActivity)
        val dayTitleViewArray = arrayOf<TextView>(selectedView.findViewById(R.id.d0_label),
                selectedView.findViewById(R.id.d1_label),
                selectedView.findViewById(R.id.d2_label),
                selectedView.findViewById(R.id.d3_label),
                selectedView.findViewById(R.id.d4_label),
                selectedView.findViewById(R.id.d5_label),
                selectedView.findViewById(R.id.d6_label))
        // Seven consecutive days are formatted from one fixed start day, so index i holds the name
        // of the day i days after it, in the device locale.
        val dateTitleArray = arrayOfNulls<String>(7)
        // "EEEEE" gives the narrow one-letter name; tablets get the short "EEE" form.
        var sdf = SimpleDateFormat("EEEEE", Locale.getDefault())
        if (ZOHOCreator.isTablet(activity!!)) {
            sdf = SimpleDateFormat("EEE", Locale.getDefault())
        }
        val date = Calendar.getInstance()
        date[Calendar.YEAR] = 2019
        date[Calendar.MONTH] = Calendar.DECEMBER
        date[Calendar.DATE] = 1
        for (i in 0..6) {
            dateTitleArray[i] = sdf.format(date.time)
            date.add(Calendar.DATE, 1)
        }
        val defaultTextColor = ContextCompat.getColor(mActivity, R.color.calendar_monthview_day_title_textcolor)
        for (tvBig in dayTitleViewArray) {
            tvBig.setTextColor(defaultTextColor)
        }
        setDatesToTextView(dayTitleViewArray, dateTitleArray, zcReport)
        if (cal[Calendar.YEAR] == Calendar.getInstance()[Calendar.YEAR] && cal[Calendar.MONTH] == Calendar.getInstance()[Calendar.MONTH]) {
            var pos: Int
            // Gives today's column counted from the week start. For example, DAY_OF_WEEK 3 with
            // weekStartsOnValue 1 gives 2, so label 1; with weekStartsOnValue 5 it gives -2, then
            // 5, so label 4.
            pos = Calendar.getInstance()[Calendar.DAY_OF_WEEK] - zcReport.weekStartsOnValue
            if (pos <= 0) {
                pos = pos + 7
            }
            when (pos) {
                1 -> dayTitleViewArray[0].setTextColor(themeTextColor)
                2 -> dayTitleViewArray[1].setTextColor(themeTextColor)
                3 -> dayTitleViewArray[2].setTextColor(themeTextColor)
                4 -> dayTitleViewArray[3].setTextColor(themeTextColor)
                5 -> dayTitleViewArray[4].setTextColor(themeTextColor)
                6 -> dayTitleViewArray[5].setTextColor(themeTextColor)
                7 -> dayTitleViewArray[6].setTextColor(themeTextColor)
            }
        }
    }

    private fun setDatesToTextView(dayTitleViewArray: Array<TextView>, dateTitleArray: Array<String?>, zcReport: ZCReport) {
        val weekStartsOnValue: Int = zcReport.weekStartsOnValue

        for (i in 0..6) {
            // Rotates the names by the week start. With weekStartsOnValue 1, label 0 gets name 1
            // and label 6 wraps around to name 0.
            val correctIndex = if (i + weekStartsOnValue >= 7) i + weekStartsOnValue - 7 else i + weekStartsOnValue
            dayTitleViewArray[i].setText(dateTitleArray[correctIndex])
        }
    }

    override fun onDestroyView() {
        // Removing the tag before the view goes means the fragment is not reached as a helper
        // through a destroyed view.
        view?.setTag(R.id.fontScaleHelper, null)
        super.onDestroyView()
    }

    override fun onFontScaleChanged(componentView: View, newFontScale: Float, oldFontScale: Float) {
        // The title size is set again from its dimension resource, and then all grids are rebuilt
        // so their measured heights match the new scale.
        currentMonthTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ZCBaseUtil.activity.getResources().getDimension(
            R.dimen.calendar_header_title_textsize))
        buildMonthScrollView()
    }

    override fun getCurrentTotalRecordCount(): Int {
        // Counts records over the month of the report's selected day, not the month of
        // viewModel.cal.
        val report = viewModel.requireReportFromLiveData() as ZCReport
        return getTotalRecordsCountOfCurrentMonth(report)
    }

    private fun getTotalRecordsCountOfCurrentMonth(report: ZCReport): Int {
        val startDate = Calendar.getInstance()
        startDate.setTime(report.calendarInstance!!.time)
        // Runs from the actual first to the actual last day of that month, so a 30-day month gives
        // days 1 and 30, with the times moved by the CalendarReportUtils helpers.
        startDate[Calendar.DAY_OF_MONTH] = startDate.getActualMinimum(Calendar.DAY_OF_MONTH)
        CalendarReportUtils.setHourToStartOfDay(startDate)

        val endDate = Calendar.getInstance()
        endDate.setTime(report.calendarInstance!!.time)
        endDate[Calendar.DAY_OF_MONTH] = endDate.getActualMaximum(Calendar.DAY_OF_MONTH)
        CalendarReportUtils.setHourToEndOfDay(endDate)

        return CalendarReportUtils.getTotalRecordsCount(startDate.time, endDate.time, report)
    }
}
