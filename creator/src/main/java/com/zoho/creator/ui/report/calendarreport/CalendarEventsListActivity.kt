/*
 * Shows the records for one date chosen in a calendar report as a flat vertical list, with that
 * date as the screen title. onCreate reads the component, the current report, a group index and
 * the selected date, then posts the report into the view model's report live data. The observer on
 * that live data builds the action handler and the list adapter. Report updates, refreshed records
 * and action results also arrive through view model live data and rebuild the list the same way.
 * The view model holds the shared state: the component, the calendar for the selected date and the
 * report.
 */
package com.zoho.creator.ui.report.calendarreport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.format.DateFormat
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt.doDefaultScreenHandlingForResource
import com.zoho.creator.ui.base.ZCBaseUtilKt.handlePopupWindowForDefaultActivityContainerImpl
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.common.observerEvent
import com.zoho.creator.ui.base.openurl.OpenUrlInterceptor
import com.zoho.creator.ui.base.openurl.OpenUrlInterceptorProvider
import com.zoho.creator.ui.base.openurl.OpenUrlScriptActionClientHandler
import com.zoho.creator.ui.report.base.RecordItemLayoutBuilder
import com.zoho.creator.ui.report.base.RecordListAdapter
import com.zoho.creator.ui.report.base.RecordListAdapterHeaderFooterImpl
import com.zoho.creator.ui.report.base.ReportUpdateObserver
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.actions.ReportActionClientUIHelper
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Lists the records of a date selected in a calendar report.
 */
class CalendarEventsListActivity : ZCBaseActivity(), ReportActionClientUIHelper, ReportUpdateObserver, OpenUrlScriptActionClientHandler, OpenUrlInterceptorProvider {

    /**
     * Rebuilt for every report the observer or buildAdapterForList receives;
     * handleActionAfterExecutingZCAction dereferences it with !!.
     */
    private var actionHandler: ReportActionHandler? = null
    private var dummyHeaderView: View? = null
    /**
     * Index into report.groups, read from the "Group_Position" extra, or -1 when that extra is
     * absent.
     */
    private var groupPosition: Int = 0
    private lateinit var noRecordsAvailableTextView: ZCCustomTextView
    private lateinit var recordsListRecyclerView: RecyclerView
    /**
     * Holds the component, the selected calendar and the report whose live data drives every
     * rebuild of the list.
     */
    internal lateinit var viewModel: CalendarReportViewModel

    /**
     * Created on the first getOpenUrlInterceptor call and reused after that.
     */
    private val eventListOpenUrlInterceptor by lazy {
        EventListActivityOpenUrlInterceptor(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calendar_fragmetn_group_month_list_layout)
        viewModel = ViewModelProvider(this)[CalendarReportViewModel::class.java]
        // The "ZCCOMPONENT" extra takes precedence, and the global current component is only the
        // fallback.
        val currentComponentFromEvent = if (intent.hasExtra("ZCCOMPONENT")) intent.getParcelableExtra<ZCComponent>(
            "ZCCOMPONENT") else ZOHOCreator.getCurrentComponent()
        val currentReport = ZOHOCreator.getCurrentView()
        groupPosition = intent.getIntExtra("Group_Position", -1)
        dummyHeaderView = View(this)
        val zcApplication = ZOHOCreator.getCurrentApplication()
        if (zcApplication != null) {
            ZCBaseUtil.setTheme(zcApplication.themeColor, this)
        }
        val appBar = findViewById<Toolbar>(R.id.toolBarStartScreen)
        appBar.setTitle("")
        setSupportActionBar(appBar)
        ZCBaseUtil.setTitleBarFromTheme(this, appBar, 1, "")

        setListenerForToolbarButtons(appBar)

        // If either the component or the report is null, the screen finishes without registering
        // observers or subscribing to updates.
        if (currentComponentFromEvent != null && currentReport != null) {
            val parentLayout = findViewById<View>(R.id.parent_layout)
            initializeObservers(parentLayout)
            viewModel.zcComponent = currentComponentFromEvent
            recordsListRecyclerView = findViewById(R.id.recyclerview_layout_for_calendar_monthlist)
            recordsListRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

            noRecordsAvailableTextView = findViewById(R.id.textview_to_display_no_records_available)

            // The "Selected_Date" extra must be in year-month-day form, as parsed in
            // getCalendarFromDate, and !! throws if it is missing.
            val selectedDateFromEvent = intent.getStringExtra("Selected_Date")!!
            // The return value is ignored because the method also stores the calendar in
            // viewModel.cal, which the next line formats as the title.
            getCalendarFromDate(selectedDateFromEvent)
            val formattedDate = DateFormat.format("d MMMM yyyy", viewModel.cal) as String
            findViewById<ZCCustomTextView>(R.id.actionBarTitle).text = formattedDate


            // Seeds the live data with the already loaded report, so the first list is built by
            // the same observer used for later updates.
            viewModel.reportLiveData.postValue(
                Resource.success(
                    ReportBaseViewModel.ReportObjectHolder(currentReport, false),
                    asyncProperties(viewModel) {
                        // Marks the first load so that an empty list closes this screen
                        actionID = 1000
                    }
                )
            )

            // Keyed by the report's uniqueID; onReportUpdated receives the changes, and onDestroy
            // unsubscribes using the report then held in live data.
            ZCViewUtil.subscribeToReportUpdates(currentReport.uniqueID, this)
        } else {
            finish()
        }
    }

    private fun initializeObservers(parentLayout: View) {
        // Only on the seeded first load, marked by actionID 1000, does an empty list close the
        // screen; later updates show the no-records text instead.
        viewModel.reportLiveData.observe(this) { reportResource ->
            if (reportResource.status == ResourceStatus.SUCCESS) {
                val reportObjectHolder = reportResource.data as ReportBaseViewModel.ReportObjectHolder<*>?
                val zcReport = reportObjectHolder?.report as ZCReport?

                if (zcReport!!.isPadding) {
                    findViewById<RelativeLayout>(R.id.fragment_container_callistRec).setBackgroundColor(ContextCompat.getColor(this,
                        R.color.calendar_recordlisting_cardlisting_bgcolor))
                }
                actionHandler = provideActionHandler(zcReport)
                buildAdapterForList(reportResource.asyncProperties.actionID == 1000)
            }
        }

        // Applies default loader and error handling, then rebuilds the list without finishing it
        // if it is empty.
        observerEvent(viewModel.recordsUpdated, this) {
            doDefaultScreenHandlingForResource(parentLayout, it)
            buildAdapterForList(false)
        }

        // Only successful results that carry data go on, with isNetworkRefreshNeeded false, so the
        // records refreshed by the action are merged locally instead of being refetched.
        observerEvent(viewModel.actionResultLiveData, this) {
            doDefaultScreenHandlingForResource(parentLayout, it)
            val data = it.data
            if (it.status == ResourceStatus.SUCCESS && data != null) {
                handleActionAfterExecutingZCAction(data, false, it.asyncProperties)
            }
        }
    }

    /**
     * Refetches with loader type 999 and no container loading; called after request codes 21 and
     * 25 and by script refresh actions.
     */
    private fun initiateRecordsRefresh() {
        viewModel.fetchRecords(
            ZCBaseUtil.isNetworkAvailable(this),
            asyncProperties(viewModel) {
                loaderType = 999
                shouldShowLoaderWithoutContainerLoading = true
            }
        )
    }

    private fun handleActionAfterExecutingZCAction(actionUIHolder: CalendarReportZCActionUIHolder, isNetworkRefreshNeeded: Boolean, asyncProperties: AsyncProperties) {
        // The calendar action handler handles the result first, and when it reports the result
        // handled, nothing else runs.
        if (actionHandler!!.handleReportActionResult(actionUIHolder)) {
            return
        }

        val zcReportInOnCreate = viewModel.reportFromLiveData!! as ZCReport
        // A count is passed only for multi-record actions: three record ids give 3, while a single
        // id gives 0.
        val actionPosition = if (actionUIHolder.recordIds.size > 1) actionUIHolder.recordIds.size else 0
        ZCReportUIUtil.handleActionResponse(this, null, zcReportInOnCreate, actionUIHolder.action.type, actionPosition, actionUIHolder.actionResult!!, object :
            ZCReportUIUtil.HandleActionHandlingCallback {
            override fun onSuccessBtnClick(isSuccessDialog: Boolean, isOpenUrlAction: Boolean) {

                // Success dialogs and open-url actions need no list change here; only the
                // remaining case updates the records.
                if (isSuccessDialog) {
                } else if (isOpenUrlAction) {
                } else {
                    // The only call in this class passes false, so in practice refreshedRecords
                    // are added to the report and the list is rebuilt.
                    if (isNetworkRefreshNeeded) {
                        viewModel.fetchRecords(
                            ZCBaseUtil.isNetworkAvailable(this@CalendarEventsListActivity),
                            asyncProperties(viewModel) {
                            }
                        )
                    } else {
                        if (actionUIHolder.refreshedRecords != null) {
                            zcReportInOnCreate.addRecords(actionUIHolder.refreshedRecords!!)
                        }
                        buildAdapterForList(false)
                    }
                }
            }

            override fun isFromHtmlView(): Boolean {
                return false
            }

            override fun beforeExecutingOpenUrl() {

            }

        })

    }

    /**
     * Uses a fixed US locale and the yyyy-MM-dd pattern so parsing does not depend on the device
     * locale; the result replaces viewModel.cal and is also returned.
     */
    private fun getCalendarFromDate(selectedDateFromEvent: String): Calendar {
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        var date: Date?
        try {
            date = formatter.parse(selectedDateFromEvent)
        } catch (e: ParseException) {
            date = null
            e.printStackTrace()
        }
        viewModel.cal = GregorianCalendar()
        viewModel.cal.time = date
        return viewModel.cal
    }

    /**
     * Recreates the whole adapter on each call; shouldFinishIfEmpty is true only for the first
     * load and for a return from request code 10 without the finish flag.
     */
    internal fun buildAdapterForList(shouldFinishIfEmpty: Boolean) {
        val report = viewModel.reportFromLiveData!! as ZCReport
        val titleListTextView = findViewById<ZCCustomTextView>(R.id.title_list)
        titleListTextView.setTextColor(ZCBaseUtil.getThemeColor(this))
        // Sets the header text only when groupPosition is below the group count; otherwise the
        // title keeps its previous text.
        if (report.groups.size > groupPosition) {
            titleListTextView.text = Html.fromHtml(getHeaderTitle(report.groups[groupPosition].groupHeaderValues))
        }

        // Stored on the report before its records are read on the next line.
        report.calendarReportGroupPosition = groupPosition

        // Copies the records into a new list, so the adapter does not hold the list that
        // ZCViewUtil returns.
        val recordsData = ArrayList(ZCViewUtil.getRecords(report))
        if (recordsData.isEmpty()) {
            // finish() does not return, so the visibility changes below still run on the closing
            // screen.
            if (shouldFinishIfEmpty) {
                finish()
            }
            noRecordsAvailableTextView.visibility = View.VISIBLE
            recordsListRecyclerView.visibility = View.GONE
        } else {
            noRecordsAvailableTextView.visibility = View.GONE
            recordsListRecyclerView.visibility = View.VISIBLE

            val recordItemLayoutBuilder = RecordItemLayoutBuilder(this, report, 1)
            // The layout model must be built before the builder is handed to the adapter.
            recordItemLayoutBuilder.buildLayoutModel()
            actionHandler = provideActionHandler(report)
            val recordListAdapter = RecordListAdapter(
                this,
                null,
                report,
                recordsData,
                recordItemLayoutBuilder, null, actionHandler!!
            )
            // Forces grouping off, so the records appear as one flat list even when the report
            // itself is grouped.
            recordListAdapter.setOverrideGrouping(true)
            recordListAdapter.setCustomValueForIsGrouped(false)
            recordListAdapter.headerFooterHelper = RecordListAdapterHeaderFooterImpl(this, report)
            recordsListRecyclerView.adapter = recordListAdapter
        }
    }

    private fun provideActionHandler(report: ZCReport): ReportActionHandler {
        val clientReportActionHandler = CalendarReportActionHandler(this, null, viewModel.zcComponent, report, this)
        clientReportActionHandler.clientInterceptor = CalendarReportActionClientDefaultInterceptor(this)
        return clientReportActionHandler
    }

    // Joins the group header values with " - ", showing empty-value markers as blank
    private fun getHeaderTitle(headerValues: List<String>): String {
        var headerTitle = ""
        if (headerValues.isNotEmpty()) {
            headerTitle = headerValues[0]
            if (headerTitle.isEmpty() || headerTitle == "\$\$zc\$\$empty\$\$") {
                headerTitle = ""
            }
            // Each later value is appended after " - ", for example ["Red", "", "Blue"] gives "Red
            // -  - Blue"; a single value stays as it is, and an empty list gives "".
            for (index in 1 until headerValues.size) {
                var headerValue = headerValues[index]
                if (headerValue.isEmpty() || headerValue == "\$\$zc\$\$empty\$\$") {
                    headerValue = ""
                }
                headerTitle = "$headerTitle - $headerValue"
            }
        }
        return headerTitle
    }

    /**
     * Reposted with default async properties, so actionID is not 1000 and an empty result leaves
     * the screen open.
     */
    override fun onReportUpdated(zcReport: ZCReport) {
        viewModel.reportLiveData.postValue(Resource.success(
            ReportBaseViewModel.ReportObjectHolder(zcReport, false),
            asyncProperties(viewModel) {
            }
        ))
    }

    override fun onDestroy() {
        // The cast is nullable because a screen that finished early in onCreate never posted a
        // report or subscribed to updates.
        val zcReportInOnCreate = viewModel.reportFromLiveData as ZCReport?
        if (zcReportInOnCreate != null) {
            ZCViewUtil.unsubscribeToReportUpdates(
                zcReportInOnCreate.uniqueID, this)
        }
        super.onDestroy()
    }

    /**
     * Gives the calendar-specific list helper class by its qualified name.
     */
    override fun getListViewModelHelperClass(): String? {
        return ListViewModelImplForCalendarReport::class.qualifiedName
    }

    override fun executeReportActionAsync(action: ZCAction) {
        val reportInOnCreate = viewModel.reportFromLiveData!! as ZCReport
        viewModel.executeAction(
            action,
            asyncProperties(viewModel) {
                loaderType = 999
                loaderText = ZCReportUIUtil.getLoaderMessageForAction(this@CalendarEventsListActivity, reportInOnCreate, action.type)
            },
            ZCBaseUtil.isNetworkAvailable(this)
        )
    }

    override fun executeReportActionAsync(action: ZCAction, records: List<ZCRecord>) {
        val reportInOnCreate = viewModel.reportFromLiveData!! as ZCReport
        viewModel.executeAction(
            action,
            records,
            asyncProperties(viewModel) {
                loaderType = 999
                loaderText = ZCReportUIUtil.getLoaderMessageForAction(this@CalendarEventsListActivity, reportInOnCreate, action.type)
            },
            ZCBaseUtil.isNetworkAvailable(this)
        )
    }

    override fun getCurrentRecordPositionInDetailView(
        zcReport: ZCReport,
        zcRecord: ZCRecord
    ): Int {
        // The position is taken within the calendar-filtered records, and indexOf gives -1 when
        // the record is not among them.
        val filteredRecordList = CalendarReportUtils.getCalendarReportRecords(zcReport)
        return filteredRecordList.indexOf(zcRecord)
    }

    override fun showOptionForBulkSelection(action: ZCAction) {
        TODO("Not yet implemented")
    }
    /**
     * Makes the toolbar's back layout act like the system back action.
     */
    fun setListenerForToolbarButtons(toolbar: Toolbar?) {
        if (toolbar != null) {
            (toolbar.findViewById<View>(R.id.backCancelActionLayout) as RelativeLayout).setOnClickListener {
                onBackPressed()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Popup window and report script results are handled first, and either one ends the method
        // when it consumes the result.
        if (handlePopupWindowForDefaultActivityContainerImpl(requestCode, resultCode, data, true)) {
            return
        }
        if (ZCReportUIUtil.handleScriptActionsInReport(this, null, requestCode, resultCode, data, viewModel)) {
            return
        }
        when (requestCode) {
            // An OK result carrying OPENURL_AND_FINISH_THIS is passed up to the caller and closes
            // this screen; any other result rebuilds the list and finishes if it is empty.
            10 -> {
                if (resultCode == Activity.RESULT_OK && data?.getBooleanExtra("OPENURL_AND_FINISH_THIS", false) == true) {
                    setResult(Activity.RESULT_OK, data)
                    finish()
                } else {
                    buildAdapterForList( true)
                }}
            21, 25 ->{
                // Resets the global current component and view to this screen's values before
                // refreshing.
                ZOHOCreator.setCurrentComponent(viewModel.zcComponent)
                ZOHOCreator.setCurrentView(viewModel.reportFromLiveData as ZCReport?)
                // Refreshes unless the data marks a cancelled open-url and the result is not OK;
                // for example, null data refreshes, while the flag with RESULT_CANCELED does not.
                if (data == null || !data.getBooleanExtra("isCancelledOpenUrl", false) || resultCode == Activity.RESULT_OK) {
                    initiateRecordsRefresh()
                }}
        }
    }

    /**
     * Script refresh actions use the same refetch as the return from request codes 21 and 25.
     */
    override fun handleScriptRefreshAction() {
        initiateRecordsRefresh()
    }

    override fun getOpenUrlInterceptor(): OpenUrlInterceptor {
        return eventListOpenUrlInterceptor
    }

    companion object {
    }

}
