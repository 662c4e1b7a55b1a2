/*
 * Shows a calendar report by choosing a component, loading its report from a cache or the network
 * through CalendarReportViewModel, and placing a month, week, day or bookings child fragment in
 * fragment_child_place. Every load result arrives as a Resource on reportLiveData, and the
 * observer set up in initializeObservers builds the action handler, applies the default date and
 * view type, builds the footer and counts the month's records. A success whose asyncProperties
 * carry action ID 1003 also starts initiateBackgroundRefresh, which pushes the updated report back
 * through the same reportLiveData path. Record and report actions run through ReportActionHandler
 * and the view model, and their results come back to observers that refetch records or reload the
 * child fragment.
 */
package com.zoho.creator.ui.report.calendarreport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.report.ReportProperties
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordAction
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZCOfflineUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCComponentUtil
import com.zoho.creator.ui.base.ZCComponentViewContainer
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.childFragmentManagerIfAdded
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.common.ResourceStatus.ERROR
import com.zoho.creator.ui.base.common.ResourceStatus.LOADING
import com.zoho.creator.ui.base.common.ResourceStatus.SUCCESS
import com.zoho.creator.ui.base.common.observerEvent
import com.zoho.creator.ui.report.base.ReportBaseFragment
import com.zoho.creator.ui.report.base.ReportFooterMenuLayoutBuilder
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.actions.ReportActionClientUIHelper
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.model.ReportUIAction
import com.zoho.creator.ui.report.base.model.UIActionInfo
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel
import com.zoho.creator.ui.report.calendarreport.bookings.BookingsCalendarFragment

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.LinkedHashMap
import java.util.LinkedHashSet

/**
 * Serves as the ReportActionClientUIHelper for CalendarReportActionHandler and as the
 * CalendarViewEventListener for child calendar fragments, which are wired to it in
 * onAttachFragment.
 */
open class CalendarReportFragment : ReportBaseFragment<CalendarReportCustomProperties>(),ReportActionClientUIHelper,
    CalendarViewEventListener {
    /**
     * Read from arguments only with an already-fetched report; when true that report is shown as
     * cached and tagged so a background network refresh follows it.
     */
    private var isFetchedViewFromCache: Boolean = true
    private lateinit var viewModel : CalendarReportViewModel
    private lateinit var mFragmentView : View
    private lateinit var footerActionAndTotalLayout : LinearLayout
    private lateinit var cacheRefreshView : View
    /**
     * Set from arguments in onCreate and cleared on first use in onViewCreated, so a recreated
     * view without a new onCreate goes through the fetch path instead.
     */
    private var isViewAlreadyFetched = false
    /**
     * Chosen in onCreate from ZCOfflineUtil.shouldLoadFromCache; selects fetchReportFromCache over
     * fetchReportFromNetwork.
     */
    private var shouldLoadFromReportCache = false
    /**
     * True while the shown report came from cache; performReportUpdate uses it to pick the
     * report's default date over the component's, and a successful background refresh clears it.
     */
    private var isShowingCachedView = false
    /**
     * Set by a successful background refresh and reset by the next loadChildFragment that runs
     * while added, which then skips the fade animation and tells the child to hide its loader.
     */
    private var isTransitionFromReportCache = false
    /**
     * Taken from the activity intent extra GROUPPOSITION (default 0) and reset to 0 when a
     * refreshed report has too few groups.
     */
    private var groupPosition : Int = 0
    private var reportFooterMenuLayoutBuilder: ReportFooterMenuLayoutBuilder? = null
    private var actionHandler: ReportActionHandler? = null
    /**
     * Stored by setCustomNavigationMenuAction and read back by the container helper through
     * fragmentHelper.
     */
    private var mCustomNavigationMenuAction: ZCRecordAction? = null

    /**
     * Handed to the container helper's options menu so menu items can run actions, switch the
     * child view and read the custom navigation action.
     */
    private val fragmentHelper = CalendarReportFragmentHelperImpl()

    /**
     * Built on first use, when the first CalendarChildFragmentKt is attached.
     */
    private val childFragmentContainer by lazy { CalendarChildFragmentContainer(this) }

    /**
     * Falls back to default CalendarReportCustomProperties when there is no container helper or it
     * returns null.
     */
    open fun getCustomProperties(properties: ReportProperties?): CalendarReportCustomProperties {
        return fragmentContainerImpl
            ?.getReportCustomProperties(reportProperties) as CalendarReportCustomProperties?
            ?: CalendarReportCustomProperties(mActivity)
    }

    /**
     * Set once in onViewCreated and kept if the view is recreated; stays null for container types
     * other than the default activity and embed ones, and every use goes through a null-safe call.
     */
    private var fragmentContainerImpl: CalendarReportFragmentContainerUIBuilderHelper? = null

    /**
     * Reads fetch flags from arguments, resolves the component and seeds the view model before any
     * view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        viewModel = ViewModelProvider(this).get(CalendarReportViewModel::class.java)
        setHasOptionsMenu(true)
        isFetchedViewFromCache = true
        arguments?.let {
            isViewAlreadyFetched = it.getBoolean("IS_VIEW_ALREADY_FETCHED", false)
            isFetchedViewFromCache = it.getBoolean("IS_FETCHED_VIEW_FROM_CACHE",true)
        }
        // A component in arguments wins; otherwise getComponentToLoad and then the globally
        // current component are tried, so the result may be null.
        val zcComponent =if(arguments?.containsKey("ZCCOMPONENT") == true) {
            arguments?.getParcelable<ZCComponent>("ZCCOMPONENT") as ZCComponent?
        } else {
            getComponentToLoad() ?: ZOHOCreator.getCurrentComponent()
        }
        if (zcComponent != null && ZCOfflineUtil.shouldLoadFromCache(zcComponent)) {
            shouldLoadFromReportCache = true
        }
        // The extra comes from the hosting activity's intent, not from the fragment arguments.
        groupPosition = mActivity.intent.getIntExtra("GROUPPOSITION", 0)
        viewModel.zcApp = ZOHOCreator.getCurrentApplication()
        viewModel.zcComponent = zcComponent
        // This calendar holds the displayed month; setRecordCount compares each event date against
        // its year and month.
        viewModel.cal = Calendar.getInstance() as GregorianCalendar
        initializeOpenUrlInterceptor(viewModel)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // On the first attach the container helper is still null, so default custom properties are
        // set here and replaced in onViewCreated.
        customProperties = getCustomProperties(reportProperties)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mFragmentView = inflater.inflate(R.layout.activity_calender, container, false)
        return mFragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, null)
        cacheRefreshView = mFragmentView.findViewById(R.id.reportcache_refreshnow_layout)
        footerActionAndTotalLayout = mFragmentView.findViewById(R.id.footer_with_actions_and_total)
        mFragmentView.findViewById<View>(R.id.month_and_day_layout)
            .setVisibility(View.GONE)
        mFragmentView.findViewById<View>(R.id.footer_for_group_elements).visibility =
            View.GONE
        cacheRefreshView.isClickable = true
        cacheRefreshView.isEnabled = true
        footerActionAndTotalLayout.rotation = 0f
        // The footer stays hidden until performReportUpdate shows it for a non-bookings report.
        footerActionAndTotalLayout.visibility = View.GONE
        // Without a component no helper is created and no fetch starts, leaving the hidden footer
        // in place.
        zcComponent?.let {
            fragmentContainerImpl = fragmentContainerImpl ?: provideFragmentContainerHelper(it)
            customProperties = getCustomProperties(reportProperties)
            fragmentContainerImpl?.onFragmentViewCreated(view, view.parent as? ViewGroup)
            fragmentContainerImpl?.configureTitleView(viewModel.zcComponent!!.componentName)
            // Observers are attached to viewLifecycleOwner before the report is posted or fetched,
            // and the result reaches them through reportLiveData.
            initializeObservers(view)
            val asyncProperties = asyncProperties(viewModel) {}
            ZCComponentUtil.customizeLoadingUIForComponent(
                view,
                zcComponent,
                asyncProperties
            )
            val report = reportToLoad ?:ZOHOCreator.getCurrentView()
            // Reuses a report handed in already fetched instead of fetching it again.
            if (isViewAlreadyFetched && report != null) {
                isShowingCachedView = isFetchedViewFromCache
                isViewAlreadyFetched = false
                val reportObjectHolder = ReportBaseViewModel.ReportObjectHolder(report,false,isShowingCachedView)
                if (isFetchedViewFromCache) {
                    // Tags the result so the success observer starts initiateBackgroundRefresh
                    // after showing the cached report.
                    asyncProperties.actionID = 1003
                }
                report.calendarInstance = viewModel.cal
                ZCBaseUtil.storeZCObjectsForNotificationFlow(mActivity)
                // postValue delivers the result on the main thread after this method returns.
                viewModel.reportLiveData.postValue(Resource.success(reportObjectHolder,asyncProperties))
            } else {
                val zcComponent : ZCComponent = viewModel.zcComponent!!
                // With the fetch path, whether the shown view counts as cached follows the cache
                // decision from onCreate.
                isShowingCachedView = shouldLoadFromReportCache
                if (shouldLoadFromReportCache) {
                    viewModel.fetchReportFromCache(zcComponent,ZCBaseUtil.isNetworkAvailable(mActivity),asyncProperties)
                } else {
                    viewModel.fetchReportFromNetwork(zcComponent,ZCBaseUtil.isNetworkAvailable(mActivity),asyncProperties)
                }
            }

        }
    }

    private fun initializeObservers(view: View) {
        viewModel.reportLiveData.observe(viewLifecycleOwner,{
            // Only results tagged 1003 count as the cached display that must be followed by a
            // network refresh.
            val isNwFetchAfterDispalyingCachedFetch = it.asyncProperties.actionID == 1003
            if(it.status == SUCCESS) {
                val reportObjectHolder = it.data as ReportBaseViewModel.ReportObjectHolder<*>?
                val report = reportObjectHolder?.report as ZCReport?
                actionHandler = provideActionHandler(report!!)
                handleResourceStatusUpdate(view, it)
                if(isNwFetchAfterDispalyingCachedFetch) {
                    initiateBackgroundRefresh()
                }
                if (viewModel.zcComponent != null) {
                    if (!viewModel.zcComponent!!.openUrlList.isEmpty()) {
                        // Runs each time a successful load finds the component's open URL list
                        // non-empty.
                        ZCBaseUtil.openUrl("",mActivity,this,null, ZCOpenUrl.WindowType.NEW_WINDOW,"",25,viewModel.zcComponent!!.openUrlList)
                    }
                }

                performReportUpdate()
                // The last argument is true only for the first load that is not a cached display.
                // Example: cached report tagged 1003 gives false and sets isInitialFetchCompleted
                // to false; the refreshed success that follows, not tagged 1003, gives true and
                // sets it to true; later loads give false.
                dispatchReportLoadedState(
                    mActivity,viewModel.reportFromLiveData,
                    null,
                isNwFetchAfterDispalyingCachedFetch.not() && !viewModel.isInitialFetchCompleted
                )
                viewModel.isInitialFetchCompleted = isNwFetchAfterDispalyingCachedFetch.not()
            } else {
                handleResourceStatusUpdate(view, it)
                // LOADING only updates the screen; only ERROR is reported as a load result, with
                // no report.
                if (it.status == ResourceStatus.ERROR) {
                    dispatchReportLoadedState(
                        mActivity,null,
                        it.zcException, isNwFetchAfterDispalyingCachedFetch.not() && !viewModel.isInitialFetchCompleted
                    )
                    viewModel.isInitialFetchCompleted = isNwFetchAfterDispalyingCachedFetch.not()
                }
            }

        })

        // Each records update recounts the month on success and refreshes the footer whatever the
        // status.
        viewModel.recordsUpdated.observe(viewLifecycleOwner,{
            handleResourceStatusUpdate(view,it.peekContent())
            if (it.peekContent().status == SUCCESS) {
                (viewModel.reportFromLiveData as ZCReport?)?.let { report  -> setRecordCount(report) }
            }
            reportFooterMenuLayoutBuilder?.refreshLayout()
        })

        //Report Action Handle

        observerEvent(viewModel.actionResultLiveData, viewLifecycleOwner) {
            handleResourceStatusUpdate(view, it)
            // Results without data are ignored; the false flag means the success button reuses the
            // returned records rather than refetching.
            if(it.status == SUCCESS && it.data != null) {
                handleActionAfterExecutingZCAction(it.data!!,false, it.asyncProperties)
            }
        }

        observerEvent(viewModel.reportLevelActionLiveData, viewLifecycleOwner) {
            handleResourceStatusUpdate(view, it)
            if(it.status == SUCCESS) {
                // The refetch is passed as a callback so the handler decides whether records are
                // reloaded.
                actionHandler!!.handleReportLevelActionResult(
                    it.data!!
                ) { initiateRecordsRefresh() }
            }
        }
    }

    /**
     * Sets totalNoOfRecords to the number of distinct record IDs with events in the year and month
     * of viewModel.cal, across all groups. Example: viewing March with dates Mar 1 to [r1, r2],
     * Mar 2 to [r2] and Apr 1 to [r3] gives the set {r1, r2}, so the total is 2.
     */
    private fun setRecordCount(report: ZCReport) {
        val cal = Calendar.getInstance()
        // A set removes records that appear on several dates or in several groups.
        val recordSet = LinkedHashSet<Any>()
        for (group in report.groups) {
            val filteredMap = LinkedHashMap<Date,List<ZCRecord>>()
            group.eventRecordsMap.forEach { (date, list) ->
                cal.time = date
                // The year is checked first so the same month of another year is excluded.
                val isYearMatched = cal.get(Calendar.YEAR) == viewModel.cal.get(Calendar.YEAR)
                val isMonthMatched = isYearMatched && cal.get(Calendar.MONTH) == viewModel.cal.get(Calendar.MONTH)
                if(isMonthMatched) {
                    filteredMap[date] = list
                }
            }
            filteredMap.values.forEach {
                it.forEach { record ->
                    recordSet.add(record.recordId)
                }
            }
        }
        report.totalNoOfRecords = recordSet.size
    }

    /**
     * Overridable; the IS_ACTIVITY_CONTAINER argument forces the activity-style helper, and other
     * container types get no helper.
     */
    protected open fun provideFragmentContainerHelper(zcComponent: ZCComponent): CalendarReportFragmentContainerUIBuilderHelper? {
        return if (viewContainer.type == ZCComponentViewContainer.Type.DEFAULT_ACTIVITY_CONTAINER
            || arguments?.getBoolean("IS_ACTIVITY_CONTAINER", false) == true) {
            CalendarReportActivityContainerUIBuilderImpl(mActivity,this)
        } else if (viewContainer.type == ZCComponentViewContainer.Type.DEFAULT_EMBED_CONTAINER) {
            CalendarReportEmbedContainerUIBuilderImpl(mActivity,this,zcComponent)
        } else {
            null
        }
    }

    /**
     * Applies the default loading, error and success screen handling, then lets the container
     * helper react to the same status.
     */
    private fun handleResourceStatusUpdate(view: View, it: Resource<*>){
        ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity,view,it)
        fragmentContainerImpl?.onResourceStatusUpdate(it)
    }

    private fun provideActionHandler(report: ZCReport): ReportActionHandler =
        CalendarReportActionHandler((requireActivity() as ZCBaseActivity), this, viewModel.zcComponent, report, this)

    /**
     * Bookings reports always get BookingsCalendarFragment and skip the default date, filters and
     * footer; other reports get all three before their child is loaded.
     */
    private fun performReportUpdate() {
        val calendarReport = viewModel.reportFromLiveData as ZCReport
        if (ZOHOCreator.isBookingsService()) {
            calendarReport.calendarReportType = 5
            loadChildFragment(-1)
        } else {
            if(!isShowingCachedView) {
                // Fresh load: apply the component's default date
                if (viewModel.zcComponent!!.defaultDate != null) {
                    val cal = Calendar.getInstance()
                    cal.time = viewModel.zcComponent!!.defaultDate as Date
                    calendarReport.calendarInstance = cal
                }
            } else {
                // Cached view: apply the report's own default date
                if (calendarReport.defaultDate != null) {
                    val cal = Calendar.getInstance()
                    cal.time = calendarReport.defaultDate as Date
                    calendarReport.calendarInstance = cal
                }
            }
            // Month (5) is the default; only the exact strings "week" and "day" switch to 6 and 7,
            // which loadChildFragment maps to the week and day fragments.
            calendarReport.calendarReportType = 5
            if (calendarReport.defaultViewType == "week") {
                calendarReport.calendarReportType = 6
            } else if (calendarReport.defaultViewType == "day") {
                calendarReport.calendarReportType = 7
            }

            if(calendarReport.customFilters.isNullOrEmpty()) {
                fragmentContainerImpl?.removeCustomFilterView(calendarReport)
            } else {
                // Choosing a filter stores it on the report and refetches records with it.
                fragmentContainerImpl?.setCustomFilterView(calendarReport) { selectedFilter ->
                    calendarReport.selectedCustomFilter = selectedFilter
                    initiateRecordsRefresh()
                }
            }

            footerActionAndTotalLayout.visibility = View.VISIBLE
            footerActionAndTotalLayout.bringToFront()
            // Only for section listing type 100 does the footer get the calendar footer background
            // color.
            if (ZCTheme.getSectionListingType() == 100) {
                footerActionAndTotalLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.calendar_bottombar_layout_footer_background_color
                    )
                )
            }
            // A new footer builder is made on every report update, replacing the previous one.
            reportFooterMenuLayoutBuilder = ReportFooterMenuLayoutBuilder(mActivity, zcComponent!!, calendarReport, calendarReport.headerMenuAction, actionHandler!!, footerActionAndTotalLayout, object : ReportFooterMenuLayoutBuilder.Helper {
                override fun getTotalRecordCount(report: ZCReport): Int {
                    // The total comes from the current child when it is a CalendarChildFragmentKt,
                    // otherwise from the base helper.
                    val calendarReportFragment = this@CalendarReportFragment.childFragmentManagerIfAdded?.findFragmentById(R.id.fragment_child_place)
                    return if (calendarReportFragment is CalendarChildFragmentKt) {
                        calendarReportFragment.getCurrentTotalRecordCount()
                    } else {
                        super.getTotalRecordCount(report)
                    }
                }

                override fun onRecordCountLayoutClicked() {
                    actionHandler?.executeAction(ReportUIAction.VIEW_AGGREGATE_SUMMARY, object : UIActionInfo() {})
                }
            })
            // Sets totalNoOfRecords for the current month before the footer is initialized and
            // built.
            setRecordCount(calendarReport)
            reportFooterMenuLayoutBuilder!!.initialize()
            reportFooterMenuLayoutBuilder!!.buildFromRecordAction()
            loadChildFragment(calendarReport.calendarReportType)
        }
    }

    /**
     * Shared by filter changes, report-level action results and reloadComponent.
     */
    private fun initiateRecordsRefresh() {
        val asyncProperties = asyncProperties(viewModel) {}
        viewModel.fetchRecords(
            ZCBaseUtil.isNetworkAvailable(mActivity), asyncProperties
        )
    }

    /**
     * Bookings mode ignores reportType, and any type other than 6 or 7 falls back to the month
     * view.
     */
    fun loadChildFragment(reportType: Int) {
        val childFragment: Fragment = if(ZOHOCreator.isBookingsService()) {
            BookingsCalendarFragment()
        } else when (reportType) {
            5 -> CalendarMonthViewFragment()
            6 -> CalendarWeekViewFragment()
            7 -> CalendarDayViewFragment()
            else -> CalendarMonthViewFragment()
        }
        // When the fragment is not added nothing is replaced and a pending cache-transition flag
        // stays set.
        if(isAdded) {
            val bundle = Bundle()
            val fragmentTransactionChild = childFragmentManager.beginTransaction()
            if (isTransitionFromReportCache) {
                isTransitionFromReportCache = false
                bundle.putBoolean("HIDE_LOADER_FOR_CACHE_TRANSITION", true)
            } else {
                fragmentTransactionChild.setCustomAnimations(R.animator.short_fade_in, R.animator.short_fade_out)
            }
            childFragment.arguments = bundle
            fragmentTransactionChild.replace(R.id.fragment_child_place, childFragment)
            // Commits even after state is saved, accepting that the change may be lost on restore.
            fragmentTransactionChild.commitAllowingStateLoss()
        }
    }

    /**
     * Each calendar child gets this fragment as its event listener, the custom properties current
     * at attach time and the shared child container.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if(childFragment is CalendarChildFragmentKt) {
            childFragment.calenderViewEventListener = this
            childFragment.customProperties = customProperties
            childFragment.fragmentContainer = childFragmentContainer
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // No menu items are added until a report is in the view model and both component and app
        // are set.
        val report : ZCReport = (viewModel.reportFromLiveData ?: return) as ZCReport
        if (zcComponent == null  || viewModel.zcApp == null) {
            return
        }
        fragmentContainerImpl?.onCreateOptionsMenu(menu, inflater, viewModel.zcApp!!, viewModel.zcComponent!!,
            report, view!!, fragmentHelper
        )
    }

    override fun getFragmentView(): View? {
        return view
    }

    override fun reloadComponent() {
        initiateRecordsRefresh()
    }

    /**
     * Returns null until onCreate has created the view model, so it is usable at any lifecycle
     * stage.
     */
    val zcComponent: ZCComponent?
        get() = if (::viewModel.isInitialized) viewModel.zcComponent else null

    /**
     * The loader text is derived from the report and the action type.
     */
    override fun executeReportActionAsync(action: ZCAction) {
        val report = viewModel.reportFromLiveData!! as ZCReport
        val asyncProperties = asyncProperties(viewModel) {
            loaderType = 999
            loaderText = ZCReportUIUtil.getLoaderMessageForAction(mActivity,report,action.type)
        }
        viewModel.executeAction(action,asyncProperties,ZCBaseUtil.isNetworkAvailable(mActivity))
    }

    override fun executeReportActionAsync(action: ZCAction, records: List<ZCRecord>) {
        val report = viewModel.reportFromLiveData!! as ZCReport
        val asyncProperties = asyncProperties(viewModel) {
            loaderType = 999
            loaderText = ZCReportUIUtil.getLoaderMessageForAction(mActivity,report,action.type)
        }
        viewModel.executeAction(action,records,asyncProperties,ZCBaseUtil.isNetworkAvailable(mActivity))
    }

    override fun getListViewModelHelperClass(): String? {
        return ListViewModelImplForCalendarReport::class.qualifiedName
    }

    /**
     * Searches the flattened calendar record list; returns -1 when the record is not in it.
     */
    override fun getCurrentRecordPositionInDetailView(zcReport: ZCReport, zcRecord: ZCRecord): Int {
        val recordList: List<ZCRecord?> = CalendarReportUtils.getCalendarReportRecords(zcReport)
        return recordList.indexOf(zcRecord)
    }

    /**
     * The action handler gets the first chance; only when it declines does the generic response
     * dialog run.
     */
    private fun handleActionAfterExecutingZCAction(actionUIHolder: CalendarReportZCActionUIHolder, isNetworkRefreshNeeded: Boolean, properties: AsyncProperties) {
        if (actionHandler!!.handleReportActionResult(actionUIHolder)) {
            return
        }
        // A count is passed only for more than one record: three IDs give 3, a single ID gives 0.
        val noOfRecords: Int =
            if (actionUIHolder.recordIds.size > 1) actionUIHolder.recordIds.size else 0
        val report = viewModel.reportFromLiveData!! as ZCReport
        ZCReportUIUtil.handleActionResponse(mActivity,this,report,actionUIHolder.action.type,
            noOfRecords, actionUIHolder.actionResult!!, object : ZCReportUIUtil.HandleActionHandlingCallback {
                // Local changes stop here; otherwise the data change event is sent, and exiting
                // the view skips the reload.
                override fun onSuccessBtnClick(isLocalChange: Boolean,isToExitView : Boolean) {
                    if(isLocalChange) {
                        return
                    }

                    onReportDataChangeActionPerformed()
                    if(isToExitView) {
                        return
                    }

                    // Without a network refresh, the returned records are merged into the report
                    // and the child is rebuilt with the current view type.
                    if (isNetworkRefreshNeeded) {
                        viewModel.fetchRecords(ZCBaseUtil.isNetworkAvailable(mActivity),asyncProperties(viewModel) {})
                    } else {
                        if(actionUIHolder.refreshedRecords != null)
                        report.addRecords(actionUIHolder.refreshedRecords!!)
                        loadChildFragment(report.calendarReportType)
                    }
                }

                override fun beforeExecutingOpenUrl() {
                }

                override fun isFromHtmlView(): Boolean {
                  return false
                }
            })
    }

    /**
     * Registers a one-shot observer on updatedReport with the fragment's own lifecycle, then
     * starts the fetch task.
     */
    private fun initiateBackgroundRefresh() {
        observerEvent(viewModel.updatedReport,this) {
            val asyncProperties = asyncProperties(viewModel) {}
            when(it.status) {
                LOADING -> {
                    // The refresh bar stays visible until the result arrives.
                    cacheRefreshView.visibility = View.VISIBLE
                }

                SUCCESS -> {
                    if (activity != null) {
                        val calendarReport: ZCReport = it.data!!
                        // Example: with 2 groups and groupPosition 3 the position is reset to 0.
                        if (calendarReport.groups.size > groupPosition) {
                            calendarReport.calendarReportGroupPosition = groupPosition
                        } else {
                            groupPosition = 0
                            calendarReport.calendarReportGroupPosition = groupPosition
                        }
                        ZOHOCreator.setCurrentView(calendarReport)
                        // Clearing this makes performReportUpdate apply the component's default
                        // date to the refreshed report.
                        isShowingCachedView = false
                        ZCViewUtil.dismissRefreshBar(mActivity,cacheRefreshView)
                        isTransitionFromReportCache = true
                        val resource = Resource.success(ReportBaseViewModel.ReportObjectHolder(calendarReport,false),asyncProperties)
                        // The asyncProperties built here are not tagged 1003, so the success
                        // observer does not start another refresh.
                        viewModel.reportLiveData.value = resource
                        ZCViewUtil.notifyReportUpdateObservers(calendarReport)
                    }
                }

                ERROR -> {
                    val exception = it.zcException!!
                    ZCViewUtil.dismissRefreshBar(mActivity,cacheRefreshView)
                    // A failure goes through the same observer, which reports the error.
                    val resource = Resource.failure<ReportBaseViewModel.ReportObjectHolder<ZCReport>>(exception,asyncProperties)
                    viewModel.reportLiveData.value = resource

                }
            }
        }
        viewModel.executeReportFetchTask()
    }

    /**
     * Calendar reports support no bulk selection, so this always throws.
     */
    override fun showOptionForBulkSelection(action: ZCAction) {
        throw UnsupportedOperationException("Bulk Action is not supported for Calendar Report")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With no attached activity the activity is finished and the result is ignored.
        if (activity == null) {
            mActivity.finish()
            return
        }

        val fragmentContainer = fragmentContainer

        // The container gets the result first, then script actions; only unhandled results reach
        // the request code check.
        if (fragmentContainer != null && fragmentContainer.interceptOnActivityResult(requestCode, resultCode, data)) {
            return
        }

        if(ZCReportUIUtil.handleScriptActionsInReport(mActivity,this,requestCode,resultCode,data,viewModel)){
            return
        }

        when (requestCode) {
            // For these request codes a successful result refetches records.
            11, 22, 13, 14, 15, 16 -> if (resultCode == Activity.RESULT_OK) {
                val asyncProperties = asyncProperties(viewModel) {}
                viewModel.fetchRecords(ZCBaseUtil.isNetworkAvailable(mActivity),asyncProperties)
            }

        }
    }

    /**
     * Does nothing until a report is loaded.
     */
    override fun onReportDataChangeActionPerformed() {
        val report = viewModel.reportFromLiveData as ZCReport?
        if(report != null) {
            dispatchReportDataChangeActionEvent(mActivity,report)
        }
    }

    /**
     * Called by child fragments so the footer shows their current record count.
     */
    override fun onRecordsListUpdatedInUI() {
        reportFooterMenuLayoutBuilder?.updateRecordsCount()
    }

    override fun setCustomNavigationMenuAction(action: ZCRecordAction?) {
        mCustomNavigationMenuAction = action
    }

    /**
     * Gives the container helper access to action execution, child view switching and the stored
     * custom navigation action.
     */
    private inner class CalendarReportFragmentHelperImpl : CalendarReportFragmentHelper {
        override fun onClickForActionExecution(zcAction: ZCAction) {
            actionHandler?.executeAction(zcAction)
        }

        override fun switchToView(viewType: Int) {
            loadChildFragment(viewType)
        }

        override fun getCustomNavigationMenuAction(): ZCRecordAction? {
            return mCustomNavigationMenuAction
        }

    }

    companion object {

    }
}
