/*
 * Shows one report's records in a RecyclerView and drives every change to that list through a
 * ListReportViewModel. onCreate puts the application and component into the view model.
 * onViewCreated then binds the views, installs a scroll listener for pull-to-refresh, load-more
 * and back-to-top, registers the LiveData observers and picks one way to get the first report: an
 * already fetched report from the arguments, the cache, or the network. A successful report runs
 * performReportUpdate, which rebuilds the header/footer helper, footer menu and filter view and
 * then calls performActionsAfterRecordsUpdate; that method pushes records into the adapter, sets
 * the visibility of the empty-state and bottom-bar views and asks for the record count. Bulk
 * selection state lives in the RecordListAdapter and is read back here to show or hide the
 * selection bar, while activity results and offline-service callbacks come back in as refreshes of
 * the same view model data.
 */
package com.zoho.creator.ui.report.listreport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerViewHeaderFooterHelper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ReportProperties
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZCOfflineUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.OfflineServiceClientCallback
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCComponentUtil
import com.zoho.creator.ui.base.ZCComponentViewContainer
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCToast
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.common.observerEvent
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper
import com.zoho.creator.ui.report.base.RecordListAdapter
import com.zoho.creator.ui.report.base.RecordListAdapterHeaderFooterImpl
import com.zoho.creator.ui.report.base.RecordsCountViewModel
import com.zoho.creator.ui.report.base.ReportFooterMenuLayoutBuilder
import com.zoho.creator.ui.report.base.ZCReportDelegate
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.actions.ListReportZCActionUIHolder
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.model.ReportUIAction
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel
import com.zoho.creator.ui.report.listreport.interfaces.ListReportFragmentContainerUIBuilderHelper
import com.zoho.creator.ui.report.listreport.interfaces.ListReportFragmentHelper
import com.zoho.creator.ui.report.listreport.viewmodels.ListReportViewModel

/**
 * Implements OfflineServiceClientCallback so offline jobs can report back; the fragment registers
 * itself in onCreate and unregisters in onDestroy, so callbacks arrive only between those two
 * calls.
 */
class ListReportFragment : AbstractListReportFragment<ListReportCustomProperties>(), OfflineServiceClientCallback {

    /**
     * Assigned first thing in onCreate; the zcComponent getter near the end checks isInitialized,
     * and most other members assume it is already set.
     */
    protected lateinit var viewModel: ListReportViewModel
    private lateinit var swiperefreshview: SwipeRefreshLayout
    /**
     * Becomes true the first time onReportUpdated runs, so report-loaded listeners are told once
     * per fragment instance even though performReportUpdate runs on every successful report.
     */
    private var isInitialLoadingCompleted: Boolean = false
    private lateinit var ziaSearchButton: TextView

    private lateinit var fragmentContainerParentLayout: RelativeLayout
    private lateinit var fragmentContainerView: LinearLayout
    private lateinit var progressBar: RelativeLayout
    private lateinit var noRecordsLayout: LinearLayout
    private lateinit var footerMenuParentLayout: RelativeLayout
    private lateinit var footerMenuLayout: LinearLayout
    private lateinit var shadowView: View
    private lateinit var noRecordsTextView: ZCCustomTextView
    private lateinit var backToTopLayout: FrameLayout
    private lateinit var bulkSelectionLayout: RelativeLayout
    private lateinit var bulkSelectionSelectAllButton: CheckBox
    private lateinit var bulkSelectionSelectAllButtonLayout: LinearLayout
    private lateinit var cacheRefreshView: View
    private lateinit var bulkSelectionRecordsCountView: ZCCustomTextView

    /**
     * Stays null when the view container is neither the default activity container (or flagged as
     * one in the arguments) nor the default embed container; every use is a safe call, so title,
     * filters, offline toggle and options menu are then skipped and custom properties fall back to
     * defaults.
     */
    private var containerUIBuilderHelperImpl: ListReportFragmentContainerUIBuilderHelper<ListReportCustomProperties>? = null
    /**
     * Rebuilt on each performReportUpdate and null until the first report arrives, which is why
     * the record-count observer reaches it only through safe calls.
     */
    private var reportFooterMenuLayoutBuilder: ReportFooterMenuLayoutBuilder? = null

    companion object
    /**
     * Handed to the container helper when the options menu is built; its methods read the recycler
     * adapter at call time, so they always see the current bulk-selection state.
     */
    private val fragmentHelper: ListReportFragmentHelper = ListReportFragmentHelperImpl()
    /**
     * Replaced on every report update by what provideHeaderFooterImpl returns; the scroll listener
     * and the record handlers act on footer flags only when it is a
     * RecordListAdapterHeaderFooterImpl, and performReportUpdate casts to that type, so an
     * override of the provider must return it.
     */
    protected var headerFooterImpl: CustomRecyclerViewHeaderFooterHelper? = null
        private set

    /**
     * The view model is fetched before the static-object check so that later lifecycle calls can
     * still read it; when the static objects are cleared, options menu, offline callback
     * registration and component setup are all skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ListReportViewModel::class.java)
        if (ZOHOCreator.isAppStaticObjectsCleared()) {
            return
        }
        setHasOptionsMenu(true)
        ZCBaseDelegate.getHelper(ApplicationUIHelper::class.java).registerOfflineServiceCallback(this)
        viewModel.zcApp = ZOHOCreator.getCurrentApplication()
        // An explicitly supplied componentToLoad takes precedence; only without it does the
        // fragment fall back to the globally current component.
        if (componentToLoad != null) {
            viewModel.zcComponent = componentToLoad!!
        } else {
            viewModel.zcComponent = ZOHOCreator.getCurrentComponent()
        }
        // The counts view model is scoped to the hosting activity, so the count it holds is shared
        // by whatever else in that activity asks the same provider; it is created only when both
        // app and component are known.
        if (viewModel.zcApp != null && viewModel.zcComponent != null) {
            viewModel.recordsCountViewModel = ViewModelProvider(mActivity).get(RecordsCountViewModel::class.java)
        }
        initializeOpenUrlInterceptor(viewModel)
    }

    /**
     * Returns null; the layout is produced by onCreateView instead.
     */
    override fun getFragmentView(): View? {
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(mActivity).inflate(R.layout.fragment_listreport_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an application none of the views are bound and no report is fetched.
        if (viewModel.zcApp == null) {
            return
        }
        val bundle = arguments
        fragmentContainerParentLayout = view.findViewById(R.id.fragment_container_parent_layout)
        fragmentContainerView = view.findViewById(R.id.fragment_container_view)
        progressBar = view.findViewById(R.id.relativelayout_progressbar)
        noRecordsLayout = view.findViewById(R.id.no_records_msg_container)
        footerMenuParentLayout = view.findViewById(R.id.footer_menu_parent_layout)
        footerMenuLayout = view.findViewById(R.id.footer_menu_layout)
        shadowView = view.findViewById(R.id.footer_menu_shadow_view)
        swiperefreshview = view.findViewById(R.id.swiperefreshview)
        noRecordsTextView = view.findViewById(R.id.textview_to_display_no_records_available)
        backToTopLayout = view.findViewById(R.id.back_to_top_layout)
        bulkSelectionLayout = view.findViewById(R.id.bulk_selection_info_layout)
        bulkSelectionSelectAllButtonLayout = view.findViewById(R.id.bulk_selection_select_all_button_layout)
        bulkSelectionSelectAllButton = view.findViewById(R.id.bulk_selection_select_all_button)
        bulkSelectionRecordsCountView = view.findViewById(R.id.bulk_selection_count_view)

        cacheRefreshView = view.findViewById(R.id.reportcache_refreshnow_layout)
        ziaSearchButton = view.findViewById(R.id.zia_search_button)

        // The select-all area gets a ripple; the four bars below share one light-mode color and
        // one dark-mode color so they look like a single strip.
        bulkSelectionSelectAllButtonLayout.background = ZCBaseUtil.getRippleDrawable(null)
        swiperefreshview.setColorSchemeResources(ZCBaseUtil.getThemeColorId(viewModel.zcApp!!.getThemeColor()))
        noRecordsTextView.setIsFixedFontSize(false)
        // Pull-to-refresh stays off until the custom properties are known; after that the scroll
        // listener enables it only while the list is at its first row.
        swiperefreshview.isEnabled = false
        footerMenuParentLayout.background = ZCBaseUtilKt.getColorDrawableWithDarkModeSupport(mActivity, R.color.report_bottom_bar_bg_color, R.color.five_percent_white)
        footerMenuLayout.background = ZCBaseUtilKt.getColorDrawableWithDarkModeSupport(mActivity, R.color.report_bottom_bar_bg_color, R.color.five_percent_white)
        cacheRefreshView.background = ZCBaseUtilKt.getColorDrawableWithDarkModeSupport(mActivity, R.color.report_bottom_bar_bg_color, R.color.five_percent_white)
        bulkSelectionLayout.background = ZCBaseUtilKt.getColorDrawableWithDarkModeSupport(mActivity, R.color.report_bottom_bar_bg_color, R.color.five_percent_white)

        swiperefreshview.setOnRefreshListener {
            pullToRefreshAction()
        }

        // On every scroll this listener does three jobs in order: gate pull-to-refresh, trigger
        // load-more near the end, and show or hide the back-to-top button.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val adapter = recyclerView.adapter as RecordListAdapter
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val pos = layoutManager.findFirstCompletelyVisibleItemPosition()
                // The enabled state is left untouched while a refresh is running; otherwise the
                // gesture is allowed only when the property allows it and item 0 is fully visible.
                if (!swiperefreshview.isRefreshing) {
                    swiperefreshview.isEnabled = customProperties.isPullToRefreshEnabled && pos == 0
                }

                val report = viewModel.getReportFromLiveData()
                // Stays -1 when there is no report or its record list is null, so every
                // `totalNumberOfRecords > 0` check below fails for those cases.
                var totalNumberOfRecords = -1
                if (report != null) {
                    totalNumberOfRecords = report.records?.size ?: -1
                }

                // Load-more needs a loaded report with at least one record, no refresh in progress
                // and more pages on the server (isLastReached false).
                if (report != null && !swiperefreshview.isRefreshing && totalNumberOfRecords > 0 && !report.isLastReached) {
                    if (headerFooterImpl is RecordListAdapterHeaderFooterImpl) {
                        val headerFooterImpl = headerFooterImpl as RecordListAdapterHeaderFooterImpl
                        val footerEnabled = headerFooterImpl.showLoaderForLoadMore
                        // While the network-error footer is shown, scrolling never retries on its
                        // own; the retry callback in provideHeaderFooterImpl switches back to the
                        // loader footer first.
                        if (footerEnabled && !headerFooterImpl.isNetworkErrorFooterEnabled) {
                            val lastPos = layoutManager.findLastCompletelyVisibleItemPosition()
                            // The request fires when the very last adapter row, the loader footer,
                            // is completely on screen; initiateLoadMore itself drops repeats while
                            // a fetch is still loading.
                            if (lastPos == (adapter.itemCount - 1)) {
                                initiateLoadMore()
                            }
                        }
                    }
                }
                // With the scroll-to-top property off, the button is simply kept gone in the else
                // branch.
                if (customProperties.isScrollToTopActionEnabled) {
                    var isLastItemFooterVisible = false
                    if (headerFooterImpl is RecordListAdapterHeaderFooterImpl) {
                        isLastItemFooterVisible = (headerFooterImpl as RecordListAdapterHeaderFooterImpl).isLoadMoreFooterEnabled
                                || (headerFooterImpl as RecordListAdapterHeaderFooterImpl).isNetworkErrorFooterEnabled
                    }
                    var isFooterFullyVisible = false
                    if (headerFooterImpl is RecordListAdapterHeaderFooterImpl) {
                        val lastPos = layoutManager.findLastVisibleItemPosition()
                        val noOfHeaders = (headerFooterImpl as RecordListAdapterHeaderFooterImpl).headerCount
                        // Adapter positions 0..headers-1 are headers and the records follow; with
                        // 20 records and 1 header the records end at position 20, so a last
                        // visible position of 21 or more means the footer row is on screen.
                        isFooterFullyVisible = (lastPos > (totalNumberOfRecords + noOfHeaders - 1))
                    }
                    // Shown once the first row is scrolled past, unless a loader or error footer
                    // is fully visible while more pages remain; at the top with records it fades
                    // out, and in every other case it is hidden at once.
                    if (pos > 0 && totalNumberOfRecords > 0 && (!isFooterFullyVisible || !isLastItemFooterVisible || (report != null && report.isLastReached))) {
                        if (backToTopLayout.visibility == View.GONE) {
                            backToTopLayout.visibility = View.VISIBLE
                        }
                    } else if (pos == 0 && report != null && totalNumberOfRecords > 0) {
                        fadeOutAndHideBackTopLayout(backToTopLayout, report)
                    } else {
                        if (backToTopLayout.visibility != View.GONE) {
                            backToTopLayout.visibility = View.GONE
                        }
                    }
                } else {
                    if (backToTopLayout.visibility != View.GONE) {
                        backToTopLayout.visibility = View.GONE
                    }
                }

            }
        })
        // Raised above the list so the floating button is drawn on top of the rows.
        backToTopLayout.bringToFront()
        val backToTopButton = view.findViewById<ZCCustomTextView>(R.id.back_to_top_layout_img)
        backToTopButton.setOnClickListener(View.OnClickListener {
            // Far from the top it first jumps to row 15 so that the smooth scroll only animates 15
            // rows; from row 200, for example, the user sees a jump to 15 and a short slide to 0.
            if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 15) {
                recyclerView.scrollToPosition(15)
            }
            recyclerView.smoothScrollToPosition(0)
        })
        ziaSearchButton.visibility = View.GONE
        // The button starts hidden and is only styled and wired when the feature is on;
        // performActionsAfterRecordsUpdate later decides whether it is shown for an empty result.
        if (ZCBaseUtil.isZiaSearchEnabled()) {
            ziaSearchButton.setTextColor(ZCBaseUtilKt.getThemeTextColor(mActivity))
            ziaSearchButton.text = mActivity.resources.getString(R.string.ziasearch_searchacrossapps)
            ziaSearchButton.background = ZCViewUtil.getZiaSearchButtonRipple(mActivity, ziaSearchButton)
            ziaSearchButton.setOnClickListener {
                val report = viewModel.getReportFromLiveData() ?: return@setOnClickListener
                ZCViewUtil.doZiaSearch(report)
            }
        }

        // Select-all flips to the opposite of the current all-selected state, redraws every row
        // and refreshes the count text; outside bulk mode a tap does nothing.
        bulkSelectionSelectAllButtonLayout.setOnClickListener {
            val adapter = recyclerView.adapter as RecordListAdapter? ?: return@setOnClickListener
            if (adapter.isBulkActionMode) {
                adapter.toggleSelectionForAllRecords(!adapter.isAllRecordsSelected)
                adapter.notifyDataSetChanged()
                updateBulkSelectionBottomBarLayout()
            }
        }

        // With no component the views are bound but no helper, observer or fetch is set up.
        if (zcComponent == null) {
            return
        }

        // An existing helper is kept, so the container builder is created once per fragment
        // instance; custom properties are read after it because getCustomProperties asks that
        // helper.
        containerUIBuilderHelperImpl = containerUIBuilderHelperImpl ?: provideFragmentContainerUIBuilderImpl(bundle)
        customProperties = getCustomProperties(reportProperties)
        containerUIBuilderHelperImpl?.onFragmentViewCreated(view, view.parent as? ViewGroup)
        containerUIBuilderHelperImpl?.configureTitleView(viewModel.zcComponent!!.componentName)
        swiperefreshview.isEnabled = customProperties.isPullToRefreshEnabled
        // Observers are attached before the fetch decision below, so the results of whichever
        // fetch starts here reach the UI, and a value the view model already holds is delivered to
        // them as well.
        initializeObservers(view)

        // Loader type 998 marks this initial fetch; the records and action observers hide the
        // bottom bar when a LOADING resource carries this loader type.
        val asyncProperties = asyncProperties(viewModel) {
            loaderType = 998
        }
        val isFromSaveOfflineOrNotification = mActivity.intent.getBooleanExtra("FROM_SAVE_OFFLINE", false)
                || mActivity.intent.getBooleanExtra("IS_FROM_FILES_DOWNLOADING_NOTIFICATION", false)
        onPreReportInitialFetch(view, asyncProperties)
        var isReportFetched = false
        var isReportFromCache = false
        var isOfflineViewLoaded = false
        var isRequestedFromOfflineTab = false
        var isReportPosted = false
        // When the caller already fetched the report, it is posted straight into reportLiveData
        // and no request is made here.
        if (bundle != null) {
            isReportFetched = bundle.getBoolean("IS_VIEW_ALREADY_FETCHED", false)
            isReportFromCache = bundle.getBoolean("IS_FETCHED_VIEW_FROM_CACHE", false)
            isOfflineViewLoaded = bundle.getBoolean("IS_OFFLINE_VIEW_CAN_LOAD", false) || mActivity.intent.getBooleanExtra("ISCACHED", false)
            isRequestedFromOfflineTab = bundle.getBoolean("IS_FORCE_LOAD_OFFLINE_VIEW", false)
            if (isReportFetched) {
                val report = reportToLoad ?: ZOHOCreator.getCurrentView()
                if (report != null) {
                    val reportObj = ReportBaseViewModel.ReportObjectHolder(report, false, isReportFromCache)
                    // Action ID 1003 is what the report observer reads as a cache load, so it also
                    // starts a background refresh once this report is shown.
                    if (isReportFromCache) {
                        asyncProperties.actionID = 1003
                    }
                    // A count that has finished loading in the shared counts view model replaces
                    // the report's own total; while it is still loading, the report keeps its
                    // value.
                    if (viewModel.recordCountLiveData.value?.status != ResourceStatus.LOADING) {
                        report.totalNoOfRecords = viewModel.recordCountLiveData.value?.data ?: report.totalNoOfRecords
                    }
                    viewModel.reportLiveData.postValue(Resource.success(reportObj, asyncProperties))
                    isReportPosted = true
                }
            }
        }
        // Runs on every path, including the one that has just posted an already fetched report.
        viewModel.configureOfflineDetailsForComponent(viewModel.zcComponent!!, isOfflineViewLoaded, isRequestedFromOfflineTab)

        // A fetch starts only when the view model holds no report yet (a retained view model after
        // recreation keeps its value) and nothing was posted above.
        if (viewModel.reportLiveData.value == null && !isReportPosted) {
            if (!viewModel.isUserViewingOfflineView() && !isRequestedFromOfflineTab) {
                // Cache-first components are read from the cache and tagged 1003; the card
                // background is set early for padded cached reports, matching what
                // performReportUpdate sets once the report arrives.
                if (ZCOfflineUtil.shouldLoadFromCache(viewModel.zcComponent!!)) {
                    asyncProperties.actionID = 1003
                    if (ZCOfflineUtil.isPaddingInCachedReport(viewModel.zcComponent!!)) {
                        fragmentContainerView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.list_report_card_type_bg_color))
                    }
                    viewModel.fetchReportFromCache(viewModel.zcComponent!!, ZCBaseUtil.isNetworkAvailable(mActivity), asyncProperties)
                } else {
                    viewModel.fetchReportFromNetwork(viewModel.zcComponent!!, ZCBaseUtil.isNetworkAvailable(mActivity), asyncProperties)
                }
            } else {
                // Offline viewing, or a request that came from the offline tab, switches the
                // container UI to offline mode and fetches with the network flag forced to false.
                containerUIBuilderHelperImpl?.toggleOfflineAndOnlineMode(true, ZCBaseUtil.isNetworkAvailable(mActivity))
                viewModel.fetchReportFromNetwork(viewModel.zcComponent!!, false, asyncProperties)
            }
        }
    }

    /**
     * Open hook that runs just before the first fetch; by default it prepares the component's
     * loading UI with the same async properties the fetch will use.
     */
    protected open fun onPreReportInitialFetch(fragmentView: View, asyncProperties: AsyncProperties) {
        ZCComponentUtil.customizeLoadingUIForComponent(fragmentView, zcComponent, asyncProperties)
    }

    /**
     * Picks the container UI builder from the view container type; an activity container, or the
     * IS_ACTIVITY_CONTAINER argument, wins over the embed type, and any other type gets null.
     */
    protected open fun provideFragmentContainerUIBuilderImpl(bundle: Bundle?): ListReportFragmentContainerUIBuilderHelper<ListReportCustomProperties>? {
        var containerUIBuilderHelperImpl: ListReportFragmentContainerUIBuilderHelper<ListReportCustomProperties>? = null
        if (viewContainer.type == ZCComponentViewContainer.Type.DEFAULT_ACTIVITY_CONTAINER || bundle?.getBoolean("IS_ACTIVITY_CONTAINER", false) == true) {
            containerUIBuilderHelperImpl = ListReportAbstractActivityContainerUIBuilder(mActivity, this)
        } else if (viewContainer.type == ZCComponentViewContainer.Type.DEFAULT_EMBED_CONTAINER) {
            containerUIBuilderHelperImpl = ListReportEmbedContainerUIBuilder(mActivity, this, viewModel.zcComponent!!)
        }
        return containerUIBuilderHelperImpl
    }

    /**
     * Wires the five view-model streams to the UI; all are bound to the view lifecycle, so they
     * stop with the view and attach again on the next onViewCreated.
     */
    private fun initializeObservers(view: View) {

        // A finished count is written into the model before the footer and selection bar read it;
        // the loading animation starts only while the report's total is still -1, and any
        // non-loading state ends it.
        viewModel.recordCountLiveData.observe(viewLifecycleOwner) { recordsCountResource ->
            val report = viewModel.getReportFromLiveData()
            if (recordsCountResource.status != ResourceStatus.LOADING) {
                viewModel.updateRecordsCountInModel(recordsCountResource.data)
            }
            reportFooterMenuLayoutBuilder?.updateRecordsCount()
            updateBulkSelectionBottomBarLayout()
            if (recordsCountResource.status == ResourceStatus.LOADING) {
                // -1: record count not fetched yet
                if (report != null && report.totalNoOfRecords == -1) {
                    reportFooterMenuLayoutBuilder?.initiateRecordCountLoadAnimation()
                }
            } else {
                reportFooterMenuLayoutBuilder?.endRecordCountLoadAnimation()
            }
        }

        // Only SUCCESS goes through updateReportAsync, whose callback rebuilds the whole UI; the
        // last argument of dispatchReportLoadedState is true only for the first non-cache result,
        // after which isInitialFetchCompleted stays true.
        viewModel.reportLiveData.observe(viewLifecycleOwner) { reportResource ->
            val asyncproperties = reportResource.asyncProperties
            val isCacheLoading = asyncproperties.actionID == 1003
            if (reportResource.status == ResourceStatus.SUCCESS) {
                updateReportAsync(reportResource.data!!) {
                    performReportUpdate()
                    ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, view, reportResource)
                    if (swiperefreshview.isRefreshing) {
                        swiperefreshview.isRefreshing = false
                        recyclerView.isEnabled = true
                    }
                    dispatchReportLoadedState(mActivity, viewModel.getReportFromLiveData(), null, !isCacheLoading && !viewModel.isInitialFetchCompleted)
                    viewModel.isInitialFetchCompleted = viewModel.isInitialFetchCompleted || !isCacheLoading
                    // A report shown from the cache is followed at once by a background fetch,
                    // whose result replaces it through initiateBackgroundRefresh.
                    if (isCacheLoading) {
                        initiateBackgroundRefresh()
                    }
                }
            } else {
                ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, view, reportResource)
                if (reportResource.status == ResourceStatus.ERROR) {
                    // Errors use the same first-non-cache rule as successes, so a failed cache
                    // read does not count as the initial fetch.
                    val handlePollingFailures = !isCacheLoading && !viewModel.isInitialFetchCompleted
                    dispatchReportLoadedState(mActivity, null, reportResource.zcException, handlePollingFailures)
                    viewModel.isInitialFetchCompleted = viewModel.isInitialFetchCompleted || !isCacheLoading
                }
            }
        }

        // LOADING with loader 998 hides the bottom bar except for load-more (1001); every finished
        // result goes to onUpdateRecordsFromResource, but records are appended only on SUCCESS
        // with data.
        observerEvent(viewModel.recordsUpdated, viewLifecycleOwner) { recordsResource ->
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, view, recordsResource)
            if (recordsResource.status == ResourceStatus.LOADING && recordsResource.asyncProperties.loaderType == 998 && recordsResource.asyncProperties.actionID != 1001) {
                updateBottomBarVisibility(false)
            }
            if (recordsResource.status != ResourceStatus.LOADING) {
                // Asserted non-null because record updates are only requested once a report is
                // loaded.
                val report = viewModel.getReportFromLiveData()!!
                onUpdateRecordsFromResource(recordsResource)
                val records = recordsResource.data
                if (recordsResource.status == ResourceStatus.SUCCESS && records != null) {
                    report.addRecords(records)
                    performActionsAfterRecordsUpdate()
                }
            }
        }
        // A successful action result goes to handleActionAfterExecutingZCAction with
        // isNetworkRefreshNeeded false, so the follow-up uses the records returned by the action.
        observerEvent(viewModel.actionResultLiveData, viewLifecycleOwner) { actionUIHolderResource ->
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, view, actionUIHolderResource)
            if (actionUIHolderResource.status == ResourceStatus.LOADING && actionUIHolderResource.asyncProperties.loaderType == 998) {
                updateBottomBarVisibility(false)
            }
            if (actionUIHolderResource.status == ResourceStatus.SUCCESS && actionUIHolderResource.data != null) {
                handleActionAfterExecutingZCAction(actionUIHolderResource.data!!, false, actionUIHolderResource.asyncProperties)
            }
        }
        // For a successful report-level action the handler decides whether a refresh is needed; if
        // it calls back, records are cleared and fetched again.
        observerEvent(viewModel.reportLevelActionLiveData, viewLifecycleOwner) { zcActionResource ->
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, view, zcActionResource)
            if (zcActionResource.status == ResourceStatus.SUCCESS) {
                actionHandler!!.handleReportLevelActionResult(zcActionResource.data!!) {
                    initiateReportRefreshAfterClearingRecordsInUI()
                }
            }
        }
    }

    /**
     * Reloading the component means clearing the visible records and fetching them again, not
     * fetching the report definition again.
     */
    override fun reloadComponent() {
        initiateReportRefreshAfterClearingRecordsInUI()
    }

    /**
     * Requires a successful report in reportLiveData; the header/footer helper is attached before
     * the footer menu and filters are built, and the method ends with
     * performActionsAfterRecordsUpdate so the records are drawn against the new helper.
     */
    internal fun performReportUpdate() {
        val report = viewModel.reportLiveData.value!!.data!!.report as ZCReport
        val adapter = recyclerView.adapter as RecordListAdapter
        val recordListHeaderFooterImpl = provideHeaderFooterImpl(report) as RecordListAdapterHeaderFooterImpl
        headerFooterImpl = recordListHeaderFooterImpl
        adapter.setHeaderFooterHelper(recordListHeaderFooterImpl)
        // Selection changes refresh the count bar only in bulk mode; hitting the adapter's
        // selection limit shows the limit snackbar.
        adapter.setAdapterItemListener(object : RecordListAdapter.AdapterItemListener {
            override fun onRecordSelectionChanged() {
                if (adapter.isBulkActionMode) {
                    updateBulkSelectionBottomBarLayout()
                }
            }

            override fun onMaximumRecordsSelected() {
                showMaximumRecordsSelectedErrorMessage()
            }
        })

        // Padded reports use the card background for both the list and the empty-state view; other
        // reports use the normal background with its own dark-mode color.
        if (report.isPadding) {
            fragmentContainerView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.list_report_card_type_bg_color))
            noRecordsLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.list_report_card_type_bg_color))
        } else {
            fragmentContainerView.background = ZCBaseUtilKt.getColorDrawableWithDarkModeSupport(mActivity, R.color.list_report_normal_type_bg_color, R.color.nine_percent_white)
            noRecordsLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.list_report_normal_type_bg_color))
        }

        noRecordsTextView.text = ZCViewUtil.getMessage(mActivity, report, R.string.commonerror_norecords)
        // A new footer menu is built for each report; tapping its record count runs the aggregate
        // summary action through the shared action handler.
        reportFooterMenuLayoutBuilder = ReportFooterMenuLayoutBuilder(mActivity, zcComponent!!, report, report.headerMenuAction, actionHandler!!, footerMenuLayout, object : ReportFooterMenuLayoutBuilder.Helper {

            override fun onRecordCountLayoutClicked() {
                actionHandler?.executeAction(ReportUIAction.VIEW_AGGREGATE_SUMMARY, object : ReportActionHandler.ActionCallback {})
            }

        })
        reportFooterMenuLayoutBuilder!!.initialize()
        reportFooterMenuLayoutBuilder!!.buildFromRecordAction()
        // Any visible bulk-selection bar is removed without animation whenever the report is
        // rebuilt.
        displayBulkSelectionCountView(false, false)

        // The filter view appears only when the report has custom filters and is not showing the
        // offline view; choosing a filter stores it on the report and refetches the records.
        if (!report.customFilters.isNullOrEmpty() && !report.isShowingOfflineView) {
            containerUIBuilderHelperImpl?.setCustomFilterView(report) {
                report.selectedCustomFilter = it
                initiateReportRefreshAfterClearingRecordsInUI()
            }
        } else {
            containerUIBuilderHelperImpl?.removeCustomFilterView(report)
        }

        containerUIBuilderHelperImpl?.toggleOfflineAndOnlineMode(report.isShowingOfflineView, ZCBaseUtil.isNetworkAvailable(mActivity))
        onReportUpdated()
        performActionsAfterRecordsUpdate()
    }

    /**
     * Open hook; the default notifies every registered report event listener, but only on the
     * first call per fragment instance.
     */
    protected open fun onReportUpdated() {
        if (!isInitialLoadingCompleted) {
            isInitialLoadingCompleted = true
            val report = viewModel.getReportFromLiveData()
            if (report != null) {
                for (listener in ZCReportDelegate.getReportEventListeners()) {
                    listener.onReportLoaded(mActivity, report)
                }
            }
        }
    }

    /**
     * Only a failed load-more (1001) changes the footer: the loader and search footers are turned
     * off and the network-error footer on; failed refreshes leave the footer as it is.
     */
    open fun onUpdateRecordsFromResource(recordsResource: Resource<List<ZCRecord>>) {
        if (headerFooterImpl is RecordListAdapterHeaderFooterImpl) {
            val headerFooterImpl = headerFooterImpl as RecordListAdapterHeaderFooterImpl
            if (recordsResource.status != ResourceStatus.SUCCESS || recordsResource.data == null) {
                // 1001: load more request
                if (recordsResource.asyncProperties.actionID == 1001) {
                    headerFooterImpl.isLoadMoreFooterEnabled = false
                    headerFooterImpl.isNetworkErrorFooterEnabled = true
                    headerFooterImpl.isZiaSearchBtnFooterEnabled = false
                    recyclerView.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Central redraw after records change: the adapter gets the report's records, the empty state
     * and bars are set, footer flags are updated, the footer menu is refreshed and a record count
     * is requested unless one is already loading.
     */
    private fun performActionsAfterRecordsUpdate() {
        val report = viewModel.getReportFromLiveData()!!
        super.updateRecordsInAdapter(report)
        // An empty result with criteria applied keeps the footer and bottom bar and shows the
        // search button; an empty result without criteria hides all three.
        if (report.records.isEmpty()) {
            noRecordsLayout.visibility = View.VISIBLE
            if (viewModel.isCriteriaAppliedForReport(report)) {
                updateFooterMenuLayoutVisibility(View.VISIBLE)
                ziaSearchButton.visibility = View.VISIBLE
                updateBottomBarVisibility(true)
            } else {
                updateFooterMenuLayoutVisibility(View.GONE)
                ziaSearchButton.visibility = View.GONE
                updateBottomBarVisibility(false)
            }
        } else {
            noRecordsLayout.visibility = View.GONE
            ziaSearchButton.visibility = View.GONE
            updateFooterMenuLayoutVisibility(View.VISIBLE)
            updateBottomBarVisibility(true)
        }
        onRecordsUpdated()

        reportFooterMenuLayoutBuilder?.refreshLayout()
        // Each call starts a count fetch unless one is already in progress, in which case it only
        // restarts the loading animation.
        val resource = viewModel.recordCountLiveData.value
        if (resource?.status == ResourceStatus.LOADING) {
            reportFooterMenuLayoutBuilder!!.initiateRecordCountLoadAnimation()
        } else {
            viewModel.fetchRecordCount()
        }
        updateBulkSelectionBottomBarLayout()
        enableActions()
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * The shadow follows the footer's visibility only when the footer shadow is enabled; otherwise
     * it is always gone.
     */
    private fun updateFooterMenuLayoutVisibility(visibility: Int) {
        footerMenuLayout.visibility = visibility
        if (customProperties.isFooterShadowEnabled) {
            shadowView.visibility = visibility
        } else {
            shadowView.visibility = View.GONE
        }
    }

    /**
     * Open hook that sets footer flags from the records: none for an empty list; otherwise the
     * loader while more pages remain, and, once the last page is reached, the search footer if the
     * feature is on and the report allows it.
     */
    open fun onRecordsUpdated() {
        val report = viewModel.getReportFromLiveData()!!
        if (headerFooterImpl is RecordListAdapterHeaderFooterImpl) {
            val headerFooterImpl = headerFooterImpl as RecordListAdapterHeaderFooterImpl
            if (report.records.isEmpty()) {
                headerFooterImpl.isLoadMoreFooterEnabled = false
                headerFooterImpl.isNetworkErrorFooterEnabled = false
                headerFooterImpl.isZiaSearchBtnFooterEnabled = false
            } else {
                headerFooterImpl.isLoadMoreFooterEnabled = !report.isLastReached
                headerFooterImpl.isNetworkErrorFooterEnabled = false
                if (ZCBaseUtil.isZiaSearchEnabled()) {
                    headerFooterImpl.isZiaSearchBtnFooterEnabled = report.isLastReached && ZCViewUtil.canShowZiaSearchInReport(report)
                }
            }
        }
    }

    /**
     * Open factory for the list's header/footer helper; its callbacks are the only way to load
     * more or retry from the footer itself.
     */
    open fun provideHeaderFooterImpl(report: ZCReport): CustomRecyclerViewHeaderFooterHelper {
        val headerFooterImpl = RecordListAdapterHeaderFooterImpl(mActivity, report)
        headerFooterImpl.setCallback(object : RecordListAdapterHeaderFooterImpl.Callback {
            override fun onLoadMoreLayoutClicked() {
                initiateLoadMore()
            }

            // Retry switches from the error footer back to the loader footer before loading again;
            // without a network it only shows a toast and keeps the error footer.
            override fun onRetryLayoutClicked() {
                if (ZCBaseUtil.isNetworkAvailable(mActivity)) {
                    headerFooterImpl.isLoadMoreFooterEnabled = true
                    headerFooterImpl.isNetworkErrorFooterEnabled = false
                    recyclerView.adapter?.notifyDataSetChanged()
                    initiateLoadMore()
                } else {
                    ZCToast.makeText(mActivity, mActivity.resources.getString(R.string.commonerror_nonetwork), Toast.LENGTH_SHORT).show(true)
                }
            }
        })
        return headerFooterImpl
    }

    /**
     * Menu items are added only once a report is loaded; invalidateOptionsMenu calls elsewhere
     * re-run this method after data or selection changes.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val report = viewModel.reportLiveData.value?.data?.report
        report?.let {
            containerUIBuilderHelperImpl?.onCreateOptionsMenu(menu, inflater,
                    viewModel.zcApp!!, viewModel.zcComponent!!, report,
                    view!!, fragmentHelper)
        }
    }

    /**
     * Results are handled in order: a detached fragment finishes the activity, then container
     * interception, then script actions, and only if none of these consumes the result do the
     * request-code branches run.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (activity == null) {
            mActivity.finish()
            return
        }
        val isInterceptedByCallback = fragmentContainer?.interceptOnActivityResult(requestCode, resultCode, data) ?: false
        if (isInterceptedByCallback) {
            return
        }

        if (ZCReportUIUtil.handleScriptActionsInReport(mActivity, this, requestCode, resultCode, data, viewModel)) {
            return
        }

        // A cancelled result carrying IS_ERROR_OCCURED clears and refetches; otherwise the current
        // records are redrawn, and the code then falls through to the request-code branch below.
        if (resultCode == Activity.RESULT_CANCELED) {
            when (requestCode) {
                10, 11, 13, 14, 15, 16, 22 -> {
                    if (data != null && data.getBooleanExtra("IS_ERROR_OCCURED", false)) {
                        initiateReportRefreshAfterClearingRecordsInUI()
                        return
                    }
                    if (viewModel.getReportFromLiveData() != null) {
                        performActionsAfterRecordsUpdate()
                    }
                }
            }
        }
        when (requestCode) {
            // On success bulk mode is left without animation, the data-change event is sent and
            // the records are refetched.
            7 -> {
                if (resultCode == Activity.RESULT_OK) {
                    showOrHideBulkActionScreen(false, null, false)
                    onReportDataChangeActionCompleted()
                    initiateReportRefreshAfterClearingRecordsInUI()
                }
            }
            10 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // With OPENURL_AND_FINISH_THIS the returned intent is started and this
                    // activity is closed; otherwise the existing records are only redrawn, with no
                    // refetch.
                    if (data != null && data.getBooleanExtra("OPENURL_AND_FINISH_THIS", false)) {
                        mActivity.startActivity(data)
                        mActivity.finish()
                    } else if (viewModel.getReportFromLiveData() != null) {
                        onReportDataChangeActionCompleted()
                        performActionsAfterRecordsUpdate()
                    }
                }
            }
            11, 13, 14, 22 -> {
                if (resultCode == Activity.RESULT_OK) {
                    initiateReportRefreshAfterClearingRecordsInUI()
                }
            }
            15, 16 -> {
                if (resultCode == Activity.RESULT_OK) {
                    onReportDataChangeActionCompleted()
                    initiateReportRefreshAfterClearingRecordsInUI()
                }
            }
            // These codes run for any result code: the app, component and report are set again as
            // the global current objects, and a refetch follows unless the result says the URL
            // opening was cancelled.
            21, 25 -> {
                ZOHOCreator.setCurrentApplication(viewModel.zcApp)
                ZOHOCreator.setCurrentComponent(viewModel.zcComponent)
                ZOHOCreator.setCurrentView(viewModel.getReportFromLiveData())
                if (data == null || !data.getBooleanExtra("isCancelledOpenUrl", false)) {
                    onReportDataChangeActionCompleted()
                    initiateReportRefreshAfterClearingRecordsInUI()
                }
            }
        }
    }

    /**
     * Loader type 999 with an action-specific message is used for actions; the result comes back
     * through actionResultLiveData.
     */
    override fun executeReportActionAsync(action: ZCAction) {
        val report = viewModel.getReportFromLiveData()!!
        val asyncProperties = asyncProperties(viewModel) {
            loaderType = 999
            loaderText = ZCReportUIUtil.getLoaderMessageForAction(mActivity, report, action.type)
        }
        viewModel.executeAction(action, asyncProperties, ZCBaseUtil.isNetworkAvailable(mActivity))
    }

    /**
     * Same as the single-action overload but acts on the given records, for example those chosen
     * in bulk mode.
     */
    override fun executeReportActionAsync(action: ZCAction, records: List<ZCRecord>) {
        val report = viewModel.getReportFromLiveData()!!
        val asyncProperties = asyncProperties(viewModel) {
            loaderType = 999
            loaderText = ZCReportUIUtil.getLoaderMessageForAction(mActivity, report, action.type)
        }
        viewModel.executeAction(action, records, asyncProperties, ZCBaseUtil.isNetworkAvailable(mActivity))
    }

    override fun showOptionForBulkSelection(action: ZCAction) {
        showOrHideBulkActionScreen(true, action, true)
    }

    private fun cancelBulkSelection(withAnimation: Boolean) {
        showOrHideBulkActionScreen(false, null, withAnimation)
    }

    /**
     * Turning bulk mode on or off redraws all rows with the animation flag set, then clears the
     * flag on the next frame via post so rows bound later do not animate again; hiding does
     * nothing when bulk mode is already off.
     */
    private fun showOrHideBulkActionScreen(show: Boolean, action: ZCAction?, withAnimation: Boolean) {
        val adapter = recyclerView.adapter as RecordListAdapter
        if (show) {
            adapter.setBulkActionMode(true, action)
            adapter.setRunAnimationForBulkSelection(withAnimation)
            recyclerView.adapter?.notifyDataSetChanged()
            if (withAnimation) {
                recyclerView.post { adapter.setRunAnimationForBulkSelection(false) }
            }
            mActivity.invalidateOptionsMenu()
            displayBulkSelectionCountView(true, withAnimation)
        } else {
            if (adapter.isBulkActionMode) {
                adapter.setBulkActionMode(false)
                adapter.setRunAnimationForBulkSelection(withAnimation)
                recyclerView.adapter?.notifyDataSetChanged()
                if (withAnimation) {
                    recyclerView.post { adapter.setRunAnimationForBulkSelection(false) }
                }
                mActivity.invalidateOptionsMenu()
                displayBulkSelectionCountView(false, withAnimation)
            }
        }
    }

    /**
     * The action handler gets the first chance to consume the result; only when it declines is the
     * standard response flow shown.
     */
    private fun handleActionAfterExecutingZCAction(actionUIHolder: ListReportZCActionUIHolder, isNetworkRefreshNeeded: Boolean, asyncProperties: AsyncProperties) {
        if (actionHandler!!.handleReportActionResult(actionUIHolder)) {
            return
        }
        val report = viewModel.getReportFromLiveData()!!
        // The count is passed only for multi-record actions: 3 record IDs give 3, while a single
        // ID gives 0.
        val recordsCount = if (actionUIHolder.recordIds.size > 1) actionUIHolder.recordIds.size else 0
        ZCReportUIUtil.handleActionResponse(mActivity, this, report, actionUIHolder.action.type, recordsCount, actionUIHolder.actionResult!!, object : ZCReportUIUtil.HandleActionHandlingCallback {
            override fun onSuccessBtnClick(isToKeepDetailsPageOpen: Boolean, isBulkSelectionNeedToBeCancelled: Boolean) {
                // Skipped once the fragment is no longer added.
                if (!isAdded) {
                    return
                }
                if (isToKeepDetailsPageOpen) {
                    enableActions()
                } else {
                    // When the details page closes, the data-change event is sent first; if bulk
                    // selection is to be cancelled, nothing else happens here.
                    onReportDataChangeActionCompleted()
                    if (isBulkSelectionNeedToBeCancelled) {
                        return
                    }
                    // Either the view model refetches with action ID 1000 and the loader
                    // dismissed, or the refreshed records from the action are added to the report
                    // and the list is redrawn after leaving bulk mode.
                    if (isNetworkRefreshNeeded) {
                        asyncProperties.actionID = 1000
                        asyncProperties.setDismissLoading(true)
                        viewModel.onReportActionsExecuted(asyncProperties)
                    } else {
                        if (actionUIHolder.refreshedRecords != null) {
                            report.addRecords(actionUIHolder.refreshedRecords!!)
                        }
                        cancelBulkSelection(false)
                        performActionsAfterRecordsUpdate()
                    }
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
     * Back leaves bulk mode, with animation, before anything else; only without bulk mode does the
     * base class decide.
     */
    override fun interceptBackPressed(): Boolean {
        val adapter = recyclerView.adapter as RecordListAdapter?
        adapter?.let {
            if (it.isBulkActionMode) {
                cancelBulkSelection(true)
                return true
            }
        }
        return super.interceptBackPressed()
    }

    private fun enableActions() {
        mActivity.invalidateOptionsMenu()
    }

    /**
     * Clears records in both the view model and the adapter, leaves bulk mode, resets the footers
     * and then fetches again with loader 998; the order keeps stale rows from showing while the
     * new fetch loads.
     */
    private fun initiateReportRefreshAfterClearingRecordsInUI() {
        viewModel.clearRecords()
        val adapter = recyclerView.adapter as? RecordListAdapter
        adapter?.let {
            it.setRecords(null, null)
            cancelBulkSelection(false)
            it.notifyDataSetChanged()
        }
        afterClearingRecordsInUI()
        initiateReportRefresh()
    }

    /**
     * Open hook; by default every footer is turned off so nothing appears under the empty list
     * while it reloads.
     */
    open fun afterClearingRecordsInUI() {
        if (headerFooterImpl is RecordListAdapterHeaderFooterImpl) {
            val headerFooterImpl = headerFooterImpl as RecordListAdapterHeaderFooterImpl
            headerFooterImpl.isNetworkErrorFooterEnabled = false
            headerFooterImpl.isLoadMoreFooterEnabled = false
            headerFooterImpl.isZiaSearchBtnFooterEnabled = false
        }
    }

    private fun initiateReportRefresh() {
        val asyncProperties = asyncProperties(viewModel) {
            loaderType = 998
        }
        viewModel.fetchRecords(ZCBaseUtil.isNetworkAvailable(mActivity), asyncProperties)
    }

    /**
     * A second request is dropped while a records update is loading; peekContent reads the event
     * without consuming it, so the observer still receives it.
     */
    protected fun initiateLoadMore() {
        if (viewModel.recordsUpdated.value?.peekContent()?.status == ResourceStatus.LOADING) {
            return
        }
        val asyncproperties = asyncProperties(viewModel) {
            actionID = 1001
        }
        viewModel.loadMoreRecords(ZCBaseUtil.isNetworkAvailable(mActivity), asyncproperties)
    }

    override fun provideActionHandler(report: ZCReport): ReportActionHandler {
        return ReportActionHandler(mActivity, this, viewModel.zcComponent, report, this)
    }

    override fun getRecords(report: ZCReport): MutableList<ZCRecord>? {
        return report.records
    }

    /**
     * Only a job for this same component, matched on app owner, app link name and component link
     * name, updates the offline download state.
     */
    override fun onJobFinished(zcApp: ZCApplication, zcComp: ZCComponent, e: Exception?) {
        super.onJobFinished(zcApp, zcComp, e)
        if (zcComponent != null && zcApp.appOwner == zcComponent!!.appOwner && zcApp.appLinkName == zcComponent!!.appLinkName && zcComp.componentLinkName == zcComponent!!.componentLinkName) {
            changeZCViewDownloadDetails()
        }
    }

    /**
     * The menu is rebuilt only when the handler reports a change.
     */
    private fun changeZCViewDownloadDetails() {
        val actionHandler = actionHandler
        actionHandler?.handleZCViewOfflineAction(ZCActionType.SAVE_OFFLINE) {
            if (it) { mActivity.invalidateOptionsMenu() }
        }
    }

    override fun onJobCancelled(zcApp: ZCApplication, zcComp: ZCComponent) {
        super.onJobCancelled(zcApp, zcComp)
    }

    override fun onInitializedFromDB() {
        super.onInitializedFromDB()
    }

    /**
     * With a network the list is disabled and the spinner shown until the report observer clears
     * both; without one an indefinite snackbar offers Retry, which runs this method again.
     */
    private fun pullToRefreshAction() {
        val asyncProperties = asyncProperties(viewModel) {
        }
        if (ZCBaseUtil.isNetworkAvailable(mActivity)) {
            recyclerView.isEnabled = false
            swiperefreshview.isRefreshing = true
            viewModel.fetchReportFromNetwork(viewModel.zcComponent!!, true, asyncProperties, true)
        } else {
            val snackbar = Snackbar.make(view!!, mActivity.resources.getString(R.string.commonerror_nonetwork), Snackbar.LENGTH_INDEFINITE)
                    .setAction(mActivity.resources.getString(R.string.Retry)) {
                        pullToRefreshAction()
                    }
            snackbar.show()
        }

    }

    /**
     * Requires a loaded report. The bar slides up over the footer only when the report has an
     * empty action list and the component's HTML tag hides the record count; otherwise it fades in
     * and out, both over 225 ms.
     */
    private fun displayBulkSelectionCountView(show: Boolean, withAnimation: Boolean) {
        val report = viewModel.reportLiveData.value?.data!!.report
        val hasNoCustomActions = report.headerMenuAction?.actions?.size == 0
        val isHidden = zcComponent?.zcHtmlTag != null && !zcComponent?.zcHtmlTag?.isShowRecordsCount!!
        if (show) {
            if (bulkSelectionLayout.visibility == View.GONE) {
                updateBulkSelectionBottomBarLayout()
                bulkSelectionLayout.visibility = View.VISIBLE
                bulkSelectionLayout.bringToFront()
                // When sliding in, the bar starts one footer height below its place and the footer
                // menu becomes invisible once the slide ends.
                if (hasNoCustomActions && isHidden) {
                    bulkSelectionLayout.translationY = mActivity.resources.getDimension(R.dimen.footer_height)
                    ViewCompat.animate(bulkSelectionLayout).translationY(0f).setDuration(225).withEndAction {
                        footerMenuLayout.visibility = View.INVISIBLE
                        bulkSelectionLayout.bringToFront()
                    }.start()
                } else {
                    bulkSelectionLayout.alpha = 0.4f
                    bulkSelectionLayout.animate().alphaBy(1f).setDuration(225).start()
                }
            }
        } else {
            if (bulkSelectionLayout.visibility == View.VISIBLE) {
                if (!withAnimation) {
                    // Hiding undoes the slide case by making the footer menu gone; without
                    // animation the bar disappears at once.
                    if (hasNoCustomActions && isHidden) {
                        footerMenuLayout.visibility = View.GONE
                    }
                    bulkSelectionLayout.visibility = View.GONE
                } else {
                    if (hasNoCustomActions && isHidden) {
                        footerMenuLayout.visibility = View.GONE
                        ViewCompat.animate(bulkSelectionLayout).withEndAction {
                            bulkSelectionLayout.visibility = View.GONE
                        }.translationY(bulkSelectionLayout.measuredHeight.toFloat()).setDuration(225).start()
                    } else {
                        ViewCompat.animate(bulkSelectionLayout).alpha(0f).withEndAction {
                            bulkSelectionLayout.visibility = View.GONE
                        }.setDuration(225).start()
                    }
                }
            }
        }
    }

    /**
     * Does nothing without an adapter, a report or bulk mode; otherwise it copies the adapter's
     * selected count and all-selected state into the bar.
     */
    internal fun updateBulkSelectionBottomBarLayout() {
        val adapter = recyclerView.adapter as RecordListAdapter? ?: return
        val report = viewModel.getReportFromLiveData() ?: return
        if (adapter.isBulkActionMode != true) {
            return
        }
        ZCViewUtil.setBulkSelectionRecordsCountInTextview(mActivity, report, bulkSelectionRecordsCountView, adapter.selectedRecordsCount)
        bulkSelectionSelectAllButton.isChecked = adapter.isAllRecordsSelected!!
    }

    internal fun showMaximumRecordsSelectedErrorMessage() {
        // MAX_SELECTION is only formatted into the message. The limit itself is reported by the
        // adapter through onMaximumRecordsSelected.
        val snackbar = Snackbar.make(bulkSelectionLayout, getString(R.string.recordlisting_bulkselection_selection_limit_reached_error, RecordListAdapter.MAX_SELECTION.toString()), Snackbar.LENGTH_SHORT)
        // Anchoring to the count view places the snackbar above the selection bar instead of over
        // it.
        snackbar.anchorView = bulkSelectionRecordsCountView
        snackbar.show()
    }

    /**
     * Three flags set elsewhere are handled here and cleared: leave bulk mode after a print, close
     * any open swipe menu, and refetch after a print.
     */
    override fun onResume() {
        super.onResume()
        if (ZCViewUtil.isPrintFromViewFragment) {
            if (recyclerView.adapter != null) {
                cancelBulkSelection(false)
            }
            ZCViewUtil.isPrintFromViewFragment = false
        }

        if (ZCViewUtil.doCloseMenu) {
            val adapter = recyclerView.adapter as RecordListAdapter?
            adapter?.smoothCloseSwipeMenu()
            ZCViewUtil.doCloseMenu = false
        }

        if (refreshAfterPrint) {
            refreshAfterPrint = false
            initiateReportRefreshAfterClearingRecordsInUI()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ZCBaseDelegate.getHelper(ApplicationUIHelper::class.java).unRegisterOfflineServiceCallback(this)
    }

    /**
     * Observes updatedReport with the fragment, not the view, as lifecycle owner, then starts the
     * fetch; LOADING shows the refresh bar, and SUCCESS or ERROR hide it and write straight into
     * reportLiveData.
     */
    internal fun initiateBackgroundRefresh() {
        observerEvent(viewModel.updatedReport, this) { cacheresource ->
            val asyncProperties = asyncProperties(viewModel) {
            }
            when (cacheresource.status) {
                ResourceStatus.LOADING -> cacheRefreshView.visibility = View.VISIBLE
                ResourceStatus.SUCCESS -> {
                    val report = cacheresource.data
                    if (activity != null) {
                        ZCViewUtil.dismissRefreshBar(mActivity, cacheRefreshView)
                        if (report != null && isAdded) {
                            // setValue here runs the report observer at once, so the fresh report
                            // goes through the same performReportUpdate path as the first one.
                            viewModel.reportLiveData.value = Resource.success(ReportBaseViewModel.ReportObjectHolder(report, false), asyncProperties)
                            ZCViewUtil.notifyReportUpdateObservers(report)
                        }
                    }
                }
                ResourceStatus.ERROR -> {
                    ZCViewUtil.dismissRefreshBar(mActivity, cacheRefreshView)
                    viewModel.reportLiveData.value = Resource.failure(cacheresource.zcException!!, asyncProperties)
                }
                else -> {
                }
            }
        }
        viewModel.executeReportFetchTask()
    }

    /**
     * Fades the button out over 500 ms, then hides it if the list reports a scrollY of 0, or keeps
     * it visible when the last page has been reached.
     */
    private fun fadeOutAndHideBackTopLayout(img: FrameLayout, report: ZCReport) {
        if (img.visibility == View.VISIBLE) {
            val fadeOut = AlphaAnimation(1f, 0f)
            fadeOut.interpolator = AccelerateInterpolator()
            fadeOut.duration = 500
            fadeOut.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    if (recyclerView.scrollY == 0) {
                        img.visibility = View.GONE
                    } else if (report.isLastReached) {
                        img.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationStart(animation: Animation) {
                }

            })
            img.startAnimation(fadeOut)
        }
    }

    override fun onToggleOfflineAndOnlineMode(isOfflineModeEnabled: Boolean, isNetworkAvailable: Boolean) {
        super.onToggleOfflineAndOnlineMode(isOfflineModeEnabled, isNetworkAvailable)
    }

    /**
     * Null until onCreate has created the view model, so this getter can be called from the
     * earliest lifecycle callbacks.
     */
    protected val zcComponent: ZCComponent?
        get() = if (this::viewModel.isInitialized)  viewModel.zcComponent else null

    /**
     * Open hook that sends the data-change event for the current report; with no report nothing is
     * sent.
     */
    protected open fun onReportDataChangeActionCompleted() {
        val report = viewModel.getReportFromLiveData()
        if (report != null) {
            dispatchReportDataChangeActionEvent(mActivity, report)
        }
    }

    /**
     * A visible bottom bar reserves 44 dp under the list through the container's bottom margin;
     * hiding it sets the margin to 0 so the list fills the space.
     */
    private fun updateBottomBarVisibility(shouldVisible: Boolean) {
        if (shouldVisible) {
            footerMenuParentLayout.visibility = View.VISIBLE
            shadowView.visibility = View.VISIBLE
            val params = fragmentContainerParentLayout.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = ZCBaseUtil.dp2px(44, activity)
        } else {
            footerMenuParentLayout.visibility = View.GONE
            shadowView.visibility = View.GONE
            val params = fragmentContainerParentLayout.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = ZCBaseUtil.dp2px(0, activity)
        }
    }

    /**
     * Asks the container helper for properties built from reportProperties; with no helper, a
     * default ListReportCustomProperties is returned.
     */
    open fun getCustomProperties(properties: ReportProperties?): ListReportCustomProperties {
        return this.containerUIBuilderHelperImpl?.getReportCustomProperties(reportProperties) ?: ListReportCustomProperties()
    }

    /**
     * Lets the options menu query and drive bulk actions without holding the adapter.
     */
    private inner class ListReportFragmentHelperImpl : ListReportFragmentHelper {
        override fun getBulkActionIfBulkAction(): ZCAction? {
            val recordListAdapter = recyclerView.adapter as RecordListAdapter?
            if (recordListAdapter == null || !recordListAdapter.isBulkActionMode) {
                return null
            }
            return recordListAdapter.currentBulkAction
        }

        override fun onClickForActionExecution(zcAction: ZCAction) {
            actionHandler?.executeAction(zcAction)
        }

        /**
         * Must only be called in bulk mode, otherwise it throws IllegalStateException; with no
         * records selected it does nothing.
         */
        override fun onClickForBulkActionExecutionAfterSelection(zcAction: ZCAction) {
            val adapter = recyclerView.adapter as RecordListAdapter
            if (!adapter.isBulkActionMode) {
                throw IllegalStateException()
            }
            val records = adapter.getSelectedRecords()
            if (records.isEmpty()) {
                return
            }
            actionHandler?.executeAction(zcAction, records)
        }
    }

}
