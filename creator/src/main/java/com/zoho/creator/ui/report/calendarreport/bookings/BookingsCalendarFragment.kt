/*
 * Shows a bookings calendar inside a parent calendar report: a collapsible month/week calendar, a
 * record list for the selected day, a header with an appointment count or a today label, and an
 * add-appointment button. It shares CalendarReportViewModel with the parent fragment, and
 * viewModel.cal, the selected date, decides which month is loaded and which day is listed.
 * Calendar callbacks either rebuild from records already in the report or, when the month changes,
 * show a loader and post a delayed fetch. Each started fetch stays in eventsFetchInfo until
 * onPostExecute, which refreshes the UI only if the visible month still matches the selected one.
 * On phones the activity is locked to portrait while this fragment lives, and landscape forces
 * week mode and moves the add action into the navigation menu.
 */
package com.zoho.creator.ui.report.calendarreport.bookings

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCGroup
import com.zoho.creator.framework.model.components.report.ZCRecordAction
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.DefaultTaskInvokerImpl
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCAsyncTask
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.ZCTaskInvoker
import com.zoho.creator.ui.report.base.RecordItemLayoutBuilder
import com.zoho.creator.ui.report.base.RecordListAdapter
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.calendarreport.CalendarChildFragmentKt
import com.zoho.creator.ui.report.calendarreport.CalendarReportUtils
import com.zoho.creator.ui.report.calendarreport.CalendarReportViewModel
import com.zoho.creator.ui.report.calendarreport.R

import java.util.Calendar

import kotlinx.coroutines.runBlocking

/**
 * Registers itself as the calendar view's integration helper and date-cell animation listener, and
 * as click listener for the add button and the count header.
 */
class BookingsCalendarFragment : CalendarChildFragmentKt(), CalendarIntegrationHelper, View.OnClickListener,
    DateCellAnimator.DateCellAnimationListener {

    private lateinit var mCalendarView:CollapsibleCalendarView
    private lateinit var fragmentView: View
    private lateinit var mListView:CustomRecyclerView
    private lateinit var mNoRecordsView:TextView
    private lateinit var mProgressBar:View
    private lateinit var addRecordButton: FloatingActionButton
    private lateinit var mActivity:ZCBaseActivity
    private lateinit var eventsCountTextView: TextView
    /**
     * Taken from the parent fragment's ViewModelProvider, so the parent sees the same report and
     * selected date.
     */
    internal lateinit var viewModel: CalendarReportViewModel
    /**
     * The activity's requested orientation before the portrait lock, kept so onDestroy can put it
     * back; -1 until onCreate runs.
     */
    private var orientationFlag: Int = -1
    /**
     * Flag tracked by onOrientationChanged; unlike isLandscapeMode(), which reads the live
     * configuration, it lags until that method runs.
     */
    private var isLandscapeMode = false
    private var fetchTaskHandler:Handler? = null
    /**
     * Zero-based Calendar.MONTH and year of a fetch that has been posted but not started yet;
     * cleared once the delayed runnable starts it or tasks are cancelled.
     */
    private var currentFetchingMonth: Pair<Int, Int>? = null
    private var loaderDrawable: CircularProgressDrawable? = null
    /**
     * Child 0 shows the event info text, child 1 the month fetch loader.
     */
    private lateinit var monthInfoSwitcher: ViewSwitcher
    private var taskInvoker: ZCTaskInvoker? = null
    /**
     * One (month, year, task) entry per started fetch, used by isEventFetchIsInProgress; entries
     * leave in onPostExecute or in cancelAsyncTask.
     */
    private val eventsFetchInfo = arrayListOf<Triple<Int, Int, ZCAsyncTask<*>>>()
    /**
     * One instance handed to the listener in onCreate and then refilled in place by
     * modifyNavigationActionsForCalendarUI instead of being replaced.
     */
    private val customNavigationMenuAction = ZCRecordAction(arrayListOf())

    init {
        customNavigationMenuAction.setRevealFirstAction(true)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        mActivity = requireActivity() as ZCBaseActivity
        // Saved before the lock below overwrites it.
        orientationFlag =  mActivity.requestedOrientation
        // Throws if this fragment is not hosted inside a parent fragment.
        viewModel = ViewModelProvider(parentFragment!!).get(CalendarReportViewModel::class.java)
        val applicationContext = ZCBaseUtil.getApplicationContext()
        if (!ZOHOCreator.isTablet(applicationContext)) {
            mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Safe call: nothing is registered when no listener is set.
        calenderViewEventListener?.setCustomNavigationMenuAction(customNavigationMenuAction)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.bookings_calendar_layout, container, false)
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The report may not be loaded yet; the view is still wired up, but the landscape switch
        // and the first refresh below are skipped.
        val report = viewModel.reportFromLiveData as ZCReport?
        report?.calendarReportGroupPosition = 0
        // Initialize the Calendar
        mCalendarView = fragmentView.findViewById(R.id.collapsible_calendar_view)
        mCalendarView.calendarIntegrationHelper = this
        mCalendarView.setDateCellAnimationListener(this)
        viewModel.zcComponent?.run {
            // A component default date replaces whatever date the shared view model held.
            defaultDate?.let { this@BookingsCalendarFragment.viewModel.cal.time = it }
        }
        report?.let{
            modifyNavigationActionsForCalendarUI(it, isLandscapeMode,
                mCalendarView.currentCalendarMode, customNavigationMenuAction)
        }

        // Truncates the selected date to midnight so it stands for a whole day before it seeds the
        // calendar's first month.
        viewModel.cal.apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        mCalendarView.setDefaultMonth(viewModel.cal)
        monthInfoSwitcher = fragmentView.findViewById(R.id.month_info_switcher)
        eventsCountTextView = fragmentView.findViewById(R.id.events_count_view)
        val rippleColor = ContextCompat.getColor(mActivity, R.color.white_ripple_color)
        // Rounded ripple with a 2dp corner, so the count header shows touch feedback when it is
        // clickable in week mode.
        val rippleDrawable = ZCViewUtil.getRoundedSelector(rippleColor, ZCBaseUtil.dp2px(
            2, mActivity), null)
        eventsCountTextView.background = rippleDrawable
        eventsCountTextView.setOnClickListener(this)

        // Add our view into calendar.
        val calendarContentLayout = mCalendarView.findViewById<ViewGroup>(R.id.calendar_content_layout)
        // Attached directly (attachToRoot true), so the progress bar, empty text and list are then
        // looked up inside the calendar content layout.
        LayoutInflater.from(mActivity).inflate(R.layout.calendar_records_display_layout,
            calendarContentLayout, true)
        mProgressBar = calendarContentLayout.findViewById(R.id.progressBar)
        mNoRecordsView = calendarContentLayout.findViewById(R.id.no_records_view)
        mListView = calendarContentLayout.findViewById(R.id.records_listview)
        mListView.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        addRecordButton = fragmentView.findViewById(R.id.add_record_btn)
        addRecordButton.setImageDrawable(FontIconDrawable(mActivity, getString(R.string.icon_add),
            16, Color.WHITE))
        addRecordButton.setOnClickListener(this)
        // Landscape forces week mode, whose onCalendarModeChanged requires the report.
        if (report != null && isLandscapeMode())
            onOrientationChanged(Configuration.ORIENTATION_LANDSCAPE)
        if (report != null)
            // Month mode only paints counts; any other mode also builds the day's list.
            refreshUI()
    }

    override fun refreshUI() {
        refreshUI(false)
    }

    /**
     * Shared tail for every refresh: the header loader is stopped and the info text rewritten, and
     * the add button and menu are updated.
     */
    private fun refreshUI(animate:Boolean) {
        // 200 is the month mode of the calendar
        if(mCalendarView.currentCalendarMode == 200)
            updateEventsCountInCalendar(animate)
        else
            buildOrRefreshRecodsInUI(animate)
        hideLoaderAndDisplayEventInfo()
        updatedAddRecordButtonVisibility(mCalendarView.currentCalendarMode)
    }

    override fun getFragmentView(): View? {
        return fragmentView
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Computed before super so only a real switch against the tracked flag counts; a repeated
        // portrait or landscape config is ignored.
        val isConfigurationChanged = (isLandscapeMode
                && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                || (!isLandscapeMode && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        super.onConfigurationChanged(newConfig)
        if (isConfigurationChanged) {
            onOrientationChanged(newConfig.orientation)
        }
    }

    /**
     * Landscape drops the list's bottom padding and forces week mode; portrait restores 84dp at
     * the bottom, where the add button is shown. The menu actions are rebuilt either way because
     * they depend on both flag and mode.
     */
    private fun onOrientationChanged(newOrientation: Int) {
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscapeMode = true
            mListView.setPadding(0, 0, 0, 0)
            // 201 is the week mode of the calendar
            mCalendarView.setCalendarMode(201)
        }
        else {
            isLandscapeMode = false
            mListView.setPadding(0, 0, 0, ZCBaseUtil.dp2px(84, mActivity))
        }
        (viewModel.reportFromLiveData as ZCReport?)?.let {
            modifyNavigationActionsForCalendarUI(it, isLandscapeMode,
                mCalendarView.currentCalendarMode, customNavigationMenuAction)
        }
        updatedAddRecordButtonVisibility(mCalendarView.currentCalendarMode)
    }

    private fun updateEventsCountInCalendar(animate: Boolean) {
        val report = viewModel.reportFromLiveData as ZCReport?
        report?.run {
            mActivity.invalidateOptionsMenu()
            updateEventInfo(mCalendarView.currentCalendarMode, animate)
            // Counts come from the group chosen by calendarReportGroupPosition, which
            // onViewCreated set to 0.
            val eventRecordsMap = (groups[calendarReportGroupPosition] as ZCGroup).eventRecordsMap
            mCalendarView.setEventsCount(eventRecordsMap, animate)
        }
    }

    /**
     * Shows the loader as soon as the month starts to change; onMonthChanged then schedules the
     * actual fetch.
     */
    override fun onMonthChanging(month: Calendar) {
        onBeforeMonthEventsFetch()
    }

    override fun onMonthChanged(month: Calendar) {
        waitAndExecuteEventFetchTask(month)
    }

    /**
     * A week in another month than viewModel.cal is handled as a month change; a week in the same
     * month only moves the selected date and rebuilds the list from loaded records. Example:
     * selected 10 Mar, new week 31 Mar to 6 Apr in March goes to the else branch.
     */
    override fun onWeekChanged(week: Calendar) {
        when {
            week.isNextMonth() -> {
                onBeforeMonthEventsFetch()
                waitAndExecuteEventFetchTask(week)
            }
            week.isPreviousMonth() -> {
                onBeforeMonthEventsFetch()
                waitAndExecuteEventFetchTask(week)
            }
            else -> {
                viewModel.cal.time = week.time
                buildOrRefreshRecodsInUI(false)
            }
        }
    }

    /**
     * Every call posts a new runnable; older ones are not removed, but a runnable whose month is
     * not shown when it fires after 1000 ms does nothing. Example: swiping March to April to May
     * quickly skips April's fetch and loads May.
     */
    private fun waitAndExecuteEventFetchTask(cal: Calendar) {
        if (fetchTaskHandler == null)
            fetchTaskHandler = Handler()
        currentFetchingMonth = Pair(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR))
        // Fetch only if the calendar still shows this month after the delay
        fetchTaskHandler?.postDelayed({
            if (mCalendarView.isCurrentMonth(cal)) {
                executeCalendarRecordFetchTask(cal)
                currentFetchingMonth = null
            }
        }, 1000)
    }

    /**
     * The invoker is created once, with the fragment root as its loader view.
     */
    private fun executeCalendarRecordFetchTask(monthCalendar: Calendar) {
        if (taskInvoker == null) {
            val loaderView = fragmentView
            taskInvoker = DefaultTaskInvokerImpl(mActivity, loaderView)
        }
        val month = monthCalendar.get(Calendar.MONTH)
        val year = monthCalendar.get(Calendar.YEAR)
        val asyncTask:ZCAsyncTask<Boolean> = ZCAsyncTask(taskInvoker)
        val fetchInfo = Triple(month, year, asyncTask)
        // The fragment shows its own header or list loader, so the task's built-in loading
        // indicator is turned off.
        asyncTask.setShowLoading(false)
        asyncTask.setShowNetworkErrorType(701)
        asyncTask.setTaskCallback(object : ZCAsyncTask.AsyncTaskCallback<Boolean>{

            // Captured when the callback is built, so the background work uses the report present
            // at that moment.
            private val zcReport: ZCReport? = viewModel.reportFromLiveData as ZCReport?

            override fun doInBackground(): Boolean {
                // Without a report nothing is loaded and the task reports false.
                val calendar = zcReport ?: return false

                // Blocks the background thread until the suspending load of this month's records
                // into the report finishes.
                runBlocking {
                    calendar.loadCalendarRecords(month, year, false, viewModel.zcComponent!!)
                }
                return true
            }

            override fun onPostExecute(
                result: Boolean,
                exception: Exception?,
                task: ZCAsyncTask<*>
            ){
                // Removing the entry first makes isEventFetchIsInProgress false for this month
                // before the UI is refreshed.
                eventsFetchInfo.remove(fetchInfo)
                val calendar = mCalendarView.getCurrentMonth()
                val recentlySelectedCal = this@BookingsCalendarFragment.viewModel.cal
                val report = viewModel.reportFromLiveData as ZCReport?
                if (calendar[Calendar.MONTH] == recentlySelectedCal[Calendar.MONTH] &&
                    calendar[Calendar.YEAR] == recentlySelectedCal[Calendar.YEAR]) {
                    report?.calendarInstance = recentlySelectedCal
                    this@BookingsCalendarFragment.refreshUI(true)
                }
            }
        })
        // Set before the task runs so onPostExecute compares against this month unless the user
        // selects another one meanwhile.
        viewModel.cal.time = monthCalendar.time
        eventsFetchInfo.add(fetchInfo)
        asyncTask.executeOnCustomSerialExecutor()
    }

    /**
     * Throws when no report is loaded, which is why onViewCreated skips the landscape switch
     * without one. Entering month mode while the selected month is still loading keeps the header
     * loader; every other case shows the info text.
     */
    override fun onCalendarModeChanged(newMode: Int) {
        val report = viewModel.requireReportFromLiveData() as ZCReport
        modifyNavigationActionsForCalendarUI(report, isLandscapeMode, newMode,
            customNavigationMenuAction)
        updateEventInfo(newMode, false)
        updatedAddRecordButtonVisibility(newMode)

        if (newMode == 200){
            if (isEventFetchIsInProgress(viewModel.cal)) {
                startMonthEventFetchLoader()
            }
            else {
                monthInfoSwitcher.displayedChild = 0
            }
        }
        else
            monthInfoSwitcher.displayedChild = 0
    }

    /**
     * Week mode puts the spinner in the list area; month mode uses the header loader instead.
     */
    private fun onBeforeMonthEventsFetch() {
        if (mCalendarView.currentCalendarMode == 201) {
            mListView.visibility = View.GONE
            mNoRecordsView.visibility = View.GONE
            mProgressBar.visibility = View.VISIBLE
        }
        else {
            startMonthEventFetchLoader()
        }
    }

    /**
     * The drawable is built once and set as the loader container's background; later calls only
     * restart it if it stopped, then switch the header to it.
     */
    private fun startMonthEventFetchLoader() {
        if (loaderDrawable == null) {
            val drawable = CircularProgressDrawable(mActivity)
            drawable.strokeWidth = 4.5f
            drawable.setColorSchemeColors(Color.WHITE)
            val loaderContainer = fragmentView.findViewById<View>(R.id.events_fetch_loader)
            loaderContainer.background = drawable
            loaderDrawable = drawable
        }
        if (loaderDrawable?.isRunning == false)
            loaderDrawable?.start()
        monthInfoSwitcher.displayedChild = 1
    }

    /**
     * Before the slide-up, the report is pointed at the tapped date and the list is hidden. An
     * empty day shows the no-records text; otherwise the progress bar stands in while the list
     * stays hidden.
     */
    override fun onPreSlideUpTransition(date: Calendar) {
        val report = viewModel.reportFromLiveData as ZCReport?
        report?.calendarInstance = date
        mListView.isVisible = false
        if (isEventFetchIsInProgress(date)) {
            mNoRecordsView.visibility = View.GONE
            mProgressBar.visibility = View.VISIBLE
        }
        else {
            val records = ZCViewUtil.getRecords(report)
            if (records.isEmpty()) {
                mNoRecordsView.visibility = View.VISIBLE
                mProgressBar.visibility = View.GONE
            }
            else {
                mNoRecordsView.visibility = View.GONE
                mProgressBar.visibility = View.VISIBLE
            }
        }
    }

    private fun updatedAddRecordButtonVisibility(calendarMode: Int) {
        // Reads the live configuration, not the tracked flag, so the button is correct even before
        // onOrientationChanged updates isLandscapeMode.
        if (!isLandscapeMode()) {
            addRecordButton.show()
        }
        else {
            addRecordButton.hide()
        }
        mActivity.invalidateOptionsMenu()
    }

    private fun hideLoaderAndDisplayEventInfo() {
        monthInfoSwitcher.displayedChild = 0
        updateEventInfo(mCalendarView.currentCalendarMode, false)
        loaderDrawable?.stop()
    }

    /**
     * Month mode shows the month's appointment count and disables the header; other modes show a
     * today label and enable it, so onClick can jump to today. Example: 0 or a negative count
     * gives "0" with the plural label, 1 the singular label, 5 the plural label.
     */
    private fun updateEventInfo(newMode: Int, animate: Boolean) {
        when (newMode) {
            200 -> {
                val totalRecordCount = getCurrentTotalRecordCount()
                val messageText = when {
                    totalRecordCount <= 0 -> "0" +
                            " ${mActivity.resources.getString(R.string.bookings_calendar_appointments_label)}"
                    totalRecordCount == 1 -> "1" +
                            " ${mActivity.resources.getString(R.string.bookings_calendar_appointment_label)}"
                    else -> "$totalRecordCount" +
                            " ${mActivity.resources.getString(R.string.bookings_calendar_appointments_label)}"
                }
                eventsCountTextView.text = messageText
                eventsCountTextView.isEnabled = false
                eventsCountTextView.alpha = 1f
                // With animation the text fades from 0 to full alpha over 300 ms.
                if (animate) {
                    eventsCountTextView.alpha = 0f
                    eventsCountTextView.animate().alpha(1f).setInterpolator(AccelerateInterpolator(1.5f))
                        .setDuration(300)
                        .start()
                }
            }
            else -> {
                eventsCountTextView.text = mActivity.resources.getString(R.string.recordlisting_customsearch_label_today)
                eventsCountTextView.isEnabled = true
                eventsCountTextView.alpha = 1f
            }
        }
    }

    private fun isLandscapeMode(): Boolean {
        val isLandscapeMode = mActivity.resources.configuration.orientation
        return isLandscapeMode == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Linear scan over started fetches, matching zero-based month and year.
     */
    private fun isEventFetchIsInProgress(cal: Calendar): Boolean {
        val monthToCheck = cal[Calendar.MONTH]
        val yearToCheck = cal[Calendar.YEAR]
        for ((fetchingMonth, fetchingYear) in eventsFetchInfo) {
            if (fetchingMonth == monthToCheck && fetchingYear == yearToCheck) {
                return true
            }
        }
        return false
    }

    /**
     * Example: viewModel.cal in March 2024 and this date in February 2024 gives true because the
     * month index 1 is below 2.
     */
    private fun Calendar.isPreviousMonth(): Boolean {
        val cal = viewModel.cal
        return this[Calendar.MONTH] < cal[Calendar.MONTH] ||
                this[Calendar.YEAR] < cal[Calendar.YEAR]
    }

    /**
     * Checked before isPreviousMonth in the callers, so a date in a later year takes the first
     * branch even when its month index is lower; both branches do the same work.
     */
    private fun Calendar.isNextMonth(): Boolean {
        val cal = viewModel.cal
        return this[Calendar.MONTH] > cal[Calendar.MONTH] ||
                this[Calendar.YEAR] > cal[Calendar.YEAR]
    }

    /**
     * A date in another month starts the delayed fetch. In the same month, the list is rebuilt
     * only when no fetch is running or pending for it; otherwise only the progress bar shows and
     * viewModel.cal is left unchanged.
     */
    override fun onDateSelected(selectedDate: Calendar) {
        when {
            selectedDate.isNextMonth() -> {
                onBeforeMonthEventsFetch()
                waitAndExecuteEventFetchTask(selectedDate)
            }
            selectedDate.isPreviousMonth() -> {
                onBeforeMonthEventsFetch()
                waitAndExecuteEventFetchTask(selectedDate)
            }
            else -> {
                val isEventFetchInProgress = isEventFetchIsInProgress(selectedDate)
                val currentFetching = currentFetchingMonth
                val isCurrentMonthInFetching = currentFetching != null &&
                        currentFetching.first == selectedDate[Calendar.MONTH] &&
                        currentFetching.second == selectedDate[Calendar.YEAR]
                if (!isEventFetchInProgress  && !isCurrentMonthInFetching) {
                    viewModel.cal.time = selectedDate.time
                    buildOrRefreshRecodsInUI(false)
                }
                else {
                    mNoRecordsView.visibility = View.GONE
                    mProgressBar.visibility = View.VISIBLE
                    mListView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Nothing needs to happen when the count animations end.
     */
    override fun onEventCountUpdateAnimationsEnd() {

    }

    /**
     * Returns quietly without a report. The report's calendarInstance is set to the selected date
     * before ZCViewUtil.getRecords reads the report, and the month counts are refreshed too.
     */
    private fun buildOrRefreshRecodsInUI(animate: Boolean) {
        val report = viewModel.reportFromLiveData as ZCReport? ?: return
        report.calendarInstance = viewModel.cal
        val records = ZCViewUtil.getRecords(report)
        updateEventsCountInCalendar(animate)
        if (records.isNotEmpty()) {
            ZOHOCreator.setCurrentView(report)
            mNoRecordsView.visibility = View.GONE
            mProgressBar.visibility = View.GONE
            mListView.visibility = View.VISIBLE
            // An existing adapter gets the new groups and records and is fully notified instead of
            // being replaced.
            if (mListView.adapter != null) {
                val adapter = mListView.adapter as RecordListAdapter
                adapter.setRecords(report.groups, records)
                adapter.notifyDataSetChanged()
            }
            else {
                // A week listed while the view is created (a landscape start) comes before the
                // report observer sets the action handler.
                if (actionHandler == null) {
                    actionHandler = provideActionHandler(viewModel.zcComponent, report)
                }
                val itemLayoutConfig = RecordItemLayoutBuilder(
                    mActivity, report, 1)
                itemLayoutConfig.buildLayoutModel()
                val recordListAdapter = RecordListAdapter(
                    mActivity, parentFragment as? ZCFragment, report, records,
                    itemLayoutConfig, null, actionHandler!!
                )
                mListView.adapter = recordListAdapter
            }
        }
        else {
            mNoRecordsView.visibility = View.VISIBLE
            mProgressBar.visibility = View.GONE
            mListView.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.add_record_btn -> {
                // Opens the add-appointment form URL in a new window with this fragment passed in
                // as a call argument.
                ZCBaseUtil.openUrl("#Form:Add_Appointment", mActivity, null,
                    ZCOpenUrl.WindowType.NEW_WINDOW, "", 25, false, null,
                    true, this, null, false
                )
            }
            R.id.events_count_view -> {
                // Acts only in week mode, where the header shows the today label; in month mode
                // the view is also disabled.
                if (mCalendarView.currentCalendarMode == 201)
                    mCalendarView.moveToToday(true)
            }
        }
    }

    override fun onDestroy() {
        // Pending runnables and started tasks are cancelled first, then the orientation locked in
        // onCreate is restored on phones.
        cancelAsyncTask()
        val applicationContext = ZCBaseUtil.getApplicationContext()
        if (!ZOHOCreator.isTablet(applicationContext)) {
            activity?.requestedOrientation = orientationFlag
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelled here too because fetch callbacks touch views that no longer exist after this
        // point.
        cancelAsyncTask()
    }

    /**
     * Drops posted runnables, cancels every started task and clears the list. Running it twice,
     * from onDestroyView and onDestroy, is harmless because the list is then empty.
     */
    private fun cancelAsyncTask(){
        fetchTaskHandler?.removeCallbacksAndMessages(null)
        currentFetchingMonth = null
        for ((_, _, task) in eventsFetchInfo) {
            task.cancelAsyncTask()
        }
        eventsFetchInfo.clear()
    }

    override fun getCurrentTotalRecordCount(): Int {
        // Throws when no report is loaded.
        val report = viewModel.requireReportFromLiveData() as ZCReport
        return getTotalRecordsCountOfCurrentMonth(report)
    }

    override fun reloadComponent() {

    }

    companion object {

        /**
         * Counts the report's records between the first millisecond and the last millisecond of
         * the month of calendarInstance, which must not be null. Example: 14 Feb 2024 gives 1 Feb
         * 00:00:00.000 to 29 Feb 23:59:59.999, since getActualMaximum accounts for the leap year.
         */
        fun getTotalRecordsCountOfCurrentMonth(zcReport:ZCReport):Int {
            val startDateOfMonth = Calendar.getInstance()
            startDateOfMonth.time = zcReport.calendarInstance!!.time
            startDateOfMonth.set(Calendar.DAY_OF_MONTH, startDateOfMonth.getActualMinimum(Calendar.DAY_OF_MONTH))
            startDateOfMonth.set(Calendar.HOUR_OF_DAY, 0)
            startDateOfMonth.set(Calendar.MINUTE, 0)
            startDateOfMonth.set(Calendar.SECOND, 0)
            startDateOfMonth.set(Calendar.MILLISECOND, 0)
            val startDate = startDateOfMonth.time
            val endDateOfMonth = Calendar.getInstance()
            endDateOfMonth.time = zcReport.calendarInstance!!.time
            endDateOfMonth.set(Calendar.DAY_OF_MONTH, endDateOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH))
            endDateOfMonth.set(Calendar.HOUR_OF_DAY, 23)
            endDateOfMonth.set(Calendar.MINUTE, 59)
            endDateOfMonth.set(Calendar.SECOND, 59)
            endDateOfMonth.set(Calendar.MILLISECOND, 999)
            val endDate = endDateOfMonth.time
            return CalendarReportUtils.getTotalRecordsCount(startDate, endDate, zcReport)
        }

        /**
         * Refills the shared action in place: the header menu's filter action when present, plus
         * the navigation menu's add action only in landscape week mode. Example: portrait month
         * mode leaves only filter.
         */
        private fun modifyNavigationActionsForCalendarUI(report:ZCReport, isLandscape: Boolean,
                                                         calendarMode: Int, action: ZCRecordAction){
            action.actions.clear()
            val filterAction = ZCReportUIUtil.getActionFromRecordAction(
                report.headerMenuAction, ZCActionType.FILTER)
            val addRecordAction = ZCReportUIUtil.getActionFromRecordAction(
                report.navigationMenuAction, ZCActionType.ADD)
            filterAction?.let { action.addAction(it) }
            if (isLandscape && calendarMode == 201) {
                addRecordAction?.let { action.addAction(it) }
            }
        }
    }
}
