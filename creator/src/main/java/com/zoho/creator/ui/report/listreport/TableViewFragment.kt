/*
 * Shows a report as a table: a header row of column and action titles sits above a RecyclerView of
 * records inside a horizontal scroll view, with pull-to-refresh, paged load-more, bulk selection,
 * a footer menu and an optional summary bottom sheet. onCreate ties a TableViewListReportViewModel
 * to the current application and component. onViewCreated binds the views, registers LiveData
 * observers, then reuses an already fetched report or loads one from cache or network. Each
 * successful report emission runs performReportUpdate, which rebuilds header, adapter, action
 * handler, footer and filter views before performActionsAfterRecordsUpdate pushes the records in.
 * Action results return through view-model events, and onActivityResult refreshes or re-renders
 * after child screens close.
 */
package com.zoho.creator.ui.report.listreport

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerViewHeaderFooterHelper
import com.zoho.creator.customviews.customrecyclerview.itemdecorator.SectionBasedAdapterItemDividerDecoration
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.page.ZCHtmlTag
import com.zoho.creator.framework.model.components.report.ReportProperties
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordAction
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZCOfflineUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.FontScaleChangeHelper
import com.zoho.creator.ui.base.OfflineServiceClientCallback
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCComponentUtil
import com.zoho.creator.ui.base.ZCComponentViewContainer
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCToast
import com.zoho.creator.ui.base.common.observerEvent
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper
import com.zoho.creator.ui.base.interfaces.ZCFragmentContainer
import com.zoho.creator.ui.report.base.CustomDrawerLayout
import com.zoho.creator.ui.report.base.CustomHorizontalScrollView
import com.zoho.creator.ui.report.base.RecordListAdapter
import com.zoho.creator.ui.report.base.RecordListAdapterHeaderFooterImpl
import com.zoho.creator.ui.report.base.RecordsCountViewModel
import com.zoho.creator.ui.report.base.ReportAggregateSummaryFragment
import com.zoho.creator.ui.report.base.ReportBaseFragment
import com.zoho.creator.ui.report.base.ReportFooterMenuLayoutBuilder
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.actions.ListReportZCActionUIHolder
import com.zoho.creator.ui.report.base.actions.ReportActionClientInterceptor
import com.zoho.creator.ui.report.base.actions.ReportActionClientUIHelper
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel
import com.zoho.creator.ui.report.listreport.interfaces.ListReportFragmentContainerUIBuilderHelper
import com.zoho.creator.ui.report.listreport.interfaces.ListReportFragmentHelper
import com.zoho.creator.ui.report.listreport.viewmodels.TableViewListReportViewModel
import kotlin.math.max

/**
 * Typed on TableReportCustomProperties, so customProperties carries the header colours and the
 * pull-to-refresh, footer-shadow and bottom-sheet switches used throughout. The interfaces let
 * ReportActionHandler call back for async execution and interception, let offline jobs report
 * through onJobFinished, and let the font-scale helper, found through view tags, call
 * onFontScaleChanged.
 */
open class TableViewFragment : ReportBaseFragment<TableReportCustomProperties>(), ReportActionClientUIHelper, OfflineServiceClientCallback, ReportActionClientInterceptor, FontScaleChangeHelper {

    /**
     * Holds one header cell per visible column or action, built by buildHeaderForTableReport; the
     * widths measured for these cells become the column widths handed to the adapter.
     */
    private lateinit var fieldNameHeaderContainer: LinearLayout
    private lateinit var recyclerView: CustomRecyclerView
    private lateinit var progressBar: RelativeLayout
    private lateinit var noRecordsLayout: LinearLayout
    private lateinit var footerMenuLayout: LinearLayout
    private lateinit var shadowView: View
    /**
     * Replaced on every performReportUpdate and null until the first report has been applied,
     * which is why the record-count observer reaches it only through safe calls.
     */
    private var reportFooterMenuLayoutBuilder: ReportFooterMenuLayoutBuilder? = null
    private lateinit var horizontalScrollView: CustomHorizontalScrollView
    private lateinit var swiperefreshview: SwipeRefreshLayout
    private lateinit var noRecordsTextView: ZCCustomTextView
    private lateinit var bulkSelectionRecordsCountView: ZCCustomTextView
    /**
     * Rebuilt for the current report in performReportUpdate; several paths dereference it with !!,
     * so they require a report to have been applied first.
     */
    private var actionHandler: ReportActionHandler? = null
    /**
     * Supplies the load-more, network-error and search footers to the adapter; subclasses may read
     * it, but only this class assigns it.
     */
    protected var headerFooterImpl: CustomRecyclerViewHeaderFooterHelper? = null
        private set
    private lateinit var cacheRefreshView: View
    private lateinit var ziaSearchButton: TextView
    private lateinit var itemDividerDecorator: SectionBasedAdapterItemDividerDecoration
    /**
     * Handed to the container builder's options menu so that menu clicks can start bulk or single
     * action execution against the current adapter.
     */
    private val fragmentHelper = ListReportFragmentHelperImpl()
    protected lateinit var viewModel: TableViewListReportViewModel
    private lateinit var fragmentView: CustomDrawerLayout
    override var fragmentContainer: ZCFragmentContainer? = null
    /**
     * Created only when customProperties.showSummaryInBottomSheet is set; every use is a safe
     * call, so the table works the same without a sheet.
     */
    private var bottomSheetLayoutHandler: TableViewListReportBottomSheetLayoutHandler? = null
    private lateinit var display: Display
    /**
     * Chosen once by provideFragmentContainerImpl from the container type; when it is null, title,
     * filter, offline-mode and options-menu configuration are all skipped.
     */
    private var fragmentContainerUIBuilderImpl: ListReportFragmentContainerUIBuilderHelper<TableReportCustomProperties>? = null
    private lateinit var horizontalScrollContainer: ViewGroup
    private lateinit var selectAllCheckBox: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag the fragment would not receive onCreateOptionsMenu, where the
        // container builder adds the report menu.
        setHasOptionsMenu(true)
        // Scoped to this fragment, so the report held in its LiveData survives view recreation;
        // onViewCreated relies on that to skip a reload.
        viewModel = ViewModelProviders.of(this).get(TableViewListReportViewModel::class.java)
        // Registration lets offline-service callbacks reach onJobFinished and onJobCancelled;
        // onDestroy removes it again.
        ZCBaseDelegate.getHelper(ApplicationUIHelper::class.java).registerOfflineServiceCallback(this)
        viewModel.zcApp = ZOHOCreator.getCurrentApplication()
        // A component passed to the fragment through componentToLoad takes priority over the
        // globally current component.
        componentToLoad?.also { component ->
            viewModel.zcComponent = component
        } ?: run {
            viewModel.zcComponent = ZOHOCreator.getCurrentComponent()
        }
        // When the static application objects have been cleared, setup stops here, so the
        // records-count model and the open-URL interceptor are left uninitialised.
        if (ZOHOCreator.isAppStaticObjectsCleared()) {
            return
        }
        if (viewModel.zcApp != null) {
            if (viewModel.zcComponent != null) {
                // Obtained with the activity as owner, so the record count is shared with any
                // other fragment of the same activity that asks for this model.
                viewModel.recordsCountViewModel = ViewModelProvider(mActivity).get(RecordsCountViewModel::class.java)
            }
        }
        display = mActivity.windowManager.defaultDisplay
        initializeOpenUrlInterceptor(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        return LayoutInflater.from(mActivity).inflate(R.layout.fragment_listreport_table_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning here leaves every lateinit view unbound, which is why onDestroyView checks
        // isInitialized before touching them.
        if (viewModel.zcApp == null) {
            return
        }
        val bundle = arguments
        // The layout's root must be a CustomDrawerLayout; the cast throws otherwise, and the
        // drawer later hosts the aggregate summary opened from the footer's record count.
        fragmentView = view as CustomDrawerLayout
        horizontalScrollView = view.findViewById(R.id.table_horizontal_scrollview)
        recyclerView = view.findViewById(R.id.table_recycler_view)
        progressBar = view.findViewById(R.id.relativelayout_progressbar)
        noRecordsLayout = view.findViewById(R.id.no_records_msg_container)
        footerMenuLayout = view.findViewById(R.id.footer_menu_layout)
        shadowView = view.findViewById(R.id.footer_menu_shadow_view)
        swiperefreshview = view.findViewById(R.id.tablet_view_swiperefresh_layout)
        noRecordsTextView = view.findViewById(R.id.textview_to_display_no_records_available)
        bulkSelectionRecordsCountView = view.findViewById(R.id.bulk_selection_count_view)
        cacheRefreshView = view.findViewById(R.id.reportcache_refreshnow_layout)
        ziaSearchButton = view.findViewById(R.id.zia_search_button)
        horizontalScrollContainer = view.findViewById(R.id.scroll_view_container)
        fieldNameHeaderContainer = view.findViewById(R.id.table_header_scrollview)
        selectAllCheckBox = view.findViewById(R.id.table_report_bulkaction_select_all_checkbox)
        // Kept invisible until buildHeaderForTableReport has filled it with cells and made it
        // visible.
        fieldNameHeaderContainer.visibility = View.INVISIBLE
        // The tag lets the font-scale helper find this fragment from the view and call
        // onFontScaleChanged; onDestroyView clears it again.
        fieldNameHeaderContainer.setTag(R.id.fontScaleHelper, this)
        horizontalScrollView.setHorizontalScrollController(object : CustomHorizontalScrollView.OnHorizontalScrollController {

            private val checkboxWidth = mActivity.resources.getDimension(R.dimen.tableview_checkbox_width).toInt()

            // Gives 0 while there is no adapter or report yet, while bulk selection is active or
            // animating, or when quick-view record menu actions exist; in every other case it
            // gives the checkbox column width read once from resources.
            override fun getHorizontalScrollThresholdValue(): Int {
                val adapter = (recyclerView.adapter as? TableViewListReportAdapter) ?: return 0
                val reportFromLiveData = viewModel.getReportFromLiveData() ?: return 0
                if (adapter.isRunAnimationForBulkSelection
                        || adapter.isBulkActionMode
                        || reportFromLiveData.isRecordMenuActionsForQuickViewAvailable) {
                    return 0
                }
                return checkboxWidth
            }
        })
        // Every horizontal offset is passed on to the footer through the header-footer helper, so
        // the footer receives the same x as the table rows.
        horizontalScrollView.setOnScrollListener(object : CustomHorizontalScrollView.onScrollListener {
            override fun onScrollChange(x: Int, y: Int, oldx: Int, oldy: Int) {
                (headerFooterImpl as? RecordListAdapterHeaderFooterImpl)?.setTranslationXForFooter(x)
            }

            override fun onScrollStateChanged(newState: Int) {
            }
        })

        swiperefreshview.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(mActivity, R.color.table_report_swiperefresh_bgcolor))
        swiperefreshview.setColorSchemeColors(ZCBaseUtilKt.getThemeTextColor(mActivity))
        noRecordsTextView.setIsFixedFontSize(false)

        // Starts disabled; it is re-enabled from customProperties once the builder has been
        // chosen, and the scroll listener then limits it to the top of the list.
        swiperefreshview.isEnabled = false
        swiperefreshview.setOnRefreshListener { pullToRefreshAction() }
        // The scroll listener below casts the layout manager back to LinearLayoutManager, so this
        // type must stay.
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.setTag(R.id.fontScaleHelper, this)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val adapter = recyclerView.adapter as TableViewListReportAdapter
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                // While a refresh is running the enabled state is left as it is, so the ongoing
                // refresh is not affected by scrolling.
                if (swiperefreshview.isRefreshing.not()) {
                    // For example, with pull-to-refresh on and row 0 fully visible the swipe is
                    // enabled; once the first fully visible row is 3, it is disabled, so a pull
                    // refreshes only from the top of the list.
                    swiperefreshview.isEnabled = customProperties.isPullToRefreshEnabled && (firstCompletelyVisibleItemPosition == 0)
                }
                val reportFromLiveData = viewModel.getReportFromLiveData()
                // A missing report gives -1, which fails the greater-than-zero check below and
                // blocks load-more.
                val totalRecords: Int = reportFromLiveData?.records?.size ?: -1
                val headerFooterImpl = headerFooterImpl
                // A further page is requested only when a report exists, no refresh is running,
                // there is at least one record, the last page has not been reached and the footer
                // helper is the record-list type.
                if (reportFromLiveData != null &&
                    swiperefreshview.isRefreshing.not() &&
                    totalRecords > 0 &&
                    reportFromLiveData.isLastReached.not() &&
                    headerFooterImpl is RecordListAdapterHeaderFooterImpl) {
                    // A failed page leaves the network-error footer on and the loader off, so
                    // further scrolling waits for the Retry click instead of re-requesting on
                    // every scroll event.
                    if (headerFooterImpl.showLoaderForLoadMore
                        && headerFooterImpl.isNetworkErrorFooterEnabled.not()) {
                        val lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                        // For example, with itemCount 21 the load starts once position 20 is
                        // completely visible; initiateLoadMore itself ignores repeats while a
                        // fetch is still LOADING.
                        if (lastCompletelyVisibleItemPosition == adapter.itemCount - 1) {
                            initiateLoadMore()
                        }
                    }
                }
            }
        })
        recyclerView.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Touches are consumed while layout is suppressed or a refresh is running;
                // pullToRefreshAction sets both, and the report observer releases the suppression
                // once the load leaves LOADING.
                if (recyclerView.isLayoutSuppressed.not() && swiperefreshview.isRefreshing.not()) return false
                return true
            }
        })
        // The adapter listener looks up the current adapter on every call because
        // buildHeaderForTableReport replaces the adapter on each report update; with no table
        // adapter both answers are false.
        itemDividerDecorator = SectionBasedAdapterItemDividerDecoration(mActivity,
            ContextCompat.getColor(mActivity, R.color.table_report_record_divider_color),
            ContextCompat.getColor(mActivity, R.color.table_report_section_header_color),
            object : SectionBasedAdapterItemDividerDecoration.AdapterListener {
                override fun isSectionBasedAdapter(): Boolean {
                    val adapter = (recyclerView.adapter as? TableViewListReportAdapter)
                    return adapter?.isSectionBasedAdapter ?: false
                }

                override fun isSectionHeader(position: Int): Boolean {
                    val adapter = (recyclerView.adapter as? TableViewListReportAdapter)
                    return adapter?.isSectionHeader(position) ?: false
                }
            })
        itemDividerDecorator.setLastSectionItemDividerEnabled(false)
        recyclerView.addItemDecoration(itemDividerDecorator)
        ziaSearchButton.visibility = View.GONE
        // Styling and the click handler are set only when search is enabled;
        // performActionsAfterRecordsUpdate decides later whether the button is shown.
        if (ZCBaseUtil.isZiaSearchEnabled()) {
            ziaSearchButton.setTextColor(ZCBaseUtilKt.getThemeTextColor(mActivity))
            ziaSearchButton.text = mActivity.resources.getString(R.string.ziasearch_searchacrossapps)
            ziaSearchButton.background = ZCViewUtil.getZiaSearchButtonRipple(mActivity, ziaSearchButton)
            // A click before any report has loaded does nothing.
            ziaSearchButton.setOnClickListener {
                val reportFromLiveData = viewModel.getReportFromLiveData()
                reportFromLiveData ?: return@setOnClickListener
                ZCViewUtil.doZiaSearch(reportFromLiveData)
            }
        }
        // Without a component the container builder, observers and initial load are all skipped.
        val zcComponent: ZCComponent = viewModel.zcComponent ?: return

        // An existing builder is kept; provideFragmentContainerImpl runs only when none has been
        // set yet.
        fragmentContainerUIBuilderImpl = fragmentContainerUIBuilderImpl
            ?: provideFragmentContainerImpl(bundle)

        // Must follow the builder assignment because getCustomProperties asks the builder first
        // and falls back to defaults only when it gives null.
        customProperties = getCustomProperties(reportProperties)
        fragmentContainerUIBuilderImpl?.onFragmentViewCreated(fragmentView, view.parent as? ViewGroup)
        fragmentContainerUIBuilderImpl?.configureTitleView(zcComponent.componentName)
        swiperefreshview.isEnabled = customProperties.isPullToRefreshEnabled
        // The summary sheet's ViewStub is inflated only when the custom properties enable it.
        if (customProperties.showSummaryInBottomSheet) {
            initializeBottomSheetLayoutAndHandler(view)
        }
        // Acts only in bulk mode and flips the current state: with every record selected a click
        // clears them all, otherwise it selects all, then refreshes the count text and checkbox.
        selectAllCheckBox.setOnClickListener {
            val adapter = (recyclerView.adapter as TableViewListReportAdapter?)
            adapter ?: return@setOnClickListener
            if (adapter.isBulkActionMode) {
                adapter.toggleSelectionForAllRecords(!adapter.isAllRecordsSelected)
                adapter.notifyDataSetChanged()
                updateBulkSelectionBottomBarLayout()
            }
        }

        // All observers use viewLifecycleOwner, so they stop with this view while the
        // fragment-scoped view model keeps its data.
        initializeObservers(view)

        // The records and action observers check for this loaderType before hiding the footer menu
        // while a load is running.
        val asyncProperties = viewModel.asyncProperties {
            loaderType = 998
        }
        if (!mActivity.intent.getBooleanExtra("FROM_SAVE_OFFLINE", false)) {
            mActivity.intent.getBooleanExtra("IS_FROM_FILES_DOWNLOADING_NOTIFICATION", false)
        }

        ZCComponentUtil.customizeLoadingUIForComponent(view, zcComponent, asyncProperties)

        //check initial report fetched or not
        var isOffline = false
        var isForceOffline = false
        var updateAsyncProperties = false
        bundle?.also { args ->
            val isViewAlreadyFetched = args.getBoolean("IS_VIEW_ALREADY_FETCHED", false)
            val isViewFromCache = args.getBoolean("IS_FETCHED_VIEW_FROM_CACHE", false)

            // Offline loading is allowed when either the fragment argument or the activity's
            // ISCACHED extra is true.
            isOffline = (args.getBoolean("IS_OFFLINE_VIEW_CAN_LOAD", false) || mActivity.intent.getBooleanExtra("ISCACHED", false))
            isForceOffline = args.getBoolean("IS_FORCE_LOAD_OFFLINE_VIEW", false)
            // An already fetched view is taken from ZOHOCreator.getCurrentView() and posted as a
            // success without any new fetch; when it came from cache the 1003 actionID makes the
            // report observer start a background refresh.
            if (isViewAlreadyFetched) {
                ZOHOCreator.getCurrentView()?.also { currentView ->
                    val resource = ReportBaseViewModel.ReportObjectHolder(currentView, false, isViewFromCache)
                    if (isViewFromCache) {
                        asyncProperties.actionID = 1003
                    }
                    val recordCountCacheOrNetworkResource = viewModel.getRecordCountLiveData().value
                    // The report takes the current count only when the count fetch is not LOADING:
                    // a SUCCESS holding 250 gives 250, while a result with null data gives -1, the
                    // value the count observer treats as unknown.
                    if (recordCountCacheOrNetworkResource?.status != ResourceStatus.LOADING) {
                        resource.report.totalNoOfRecords = viewModel.getRecordCountLiveData().value?.data ?: -1
                    }
                    // postValue delivers on the main thread after onViewCreated returns, so the
                    // observers registered above receive it.
                    viewModel.getReportLiveData().postValue(Resource.success(resource, asyncProperties))
                    // Needed because postValue has not yet updated the LiveData value when the
                    // check below runs, so value alone would still read null.
                    updateAsyncProperties = true
                }
            }
        }
        var isLoadReportFromNetwork = true
        // Sets isUserViewingOfflineView from the component and the two offline flags before the
        // load path is chosen.
        viewModel.configureOfflineDetailsForComponent(zcComponent, isOffline, isForceOffline)
        // A report already held by the view model, for example after the view was recreated, or
        // one just posted above, means nothing is fetched.
        if (viewModel.getReportLiveData().value != null || updateAsyncProperties) {
            isLoadReportFromNetwork = false
        }
        if (isLoadReportFromNetwork.not()) {
            return
        }
        // An offline view switches the container to offline mode and fetches with the network flag
        // false.
        if (viewModel.isUserViewingOfflineView || isForceOffline) {
            fragmentContainerUIBuilderImpl
                ?.toggleOfflineAndOnlineMode(true, ZCBaseUtil.isNetworkAvailable(mActivity))
            viewModel.fetchReportFromNetwork(zcComponent, false, asyncProperties)
            return
        }
        // Cache loads carry actionID 1003, so the success observer follows them with
        // initiateBackgroundRefresh.
        if (ZCOfflineUtil.shouldLoadFromCache(zcComponent)) {
            asyncProperties.actionID = 1003
            viewModel.fetchReportFromCache(zcComponent, ZCBaseUtil.isNetworkAvailable(mActivity), asyncProperties)
            return
        }
        viewModel.fetchReportFromNetwork(zcComponent, ZCBaseUtil.isNetworkAvailable(mActivity), asyncProperties)
    }


    private fun initializeObservers(view: View) {
        viewModel.getRecordCountLiveData().observe(viewLifecycleOwner, Observer { recordsCountResource ->
            val currentReport = viewModel.getReportFromLiveData()
            // The model's count is replaced only by finished results, so a LOADING emission never
            // overwrites a known count.
            if (recordsCountResource.status != ResourceStatus.LOADING) {
                viewModel.updateRecordsCountInModel(recordsCountResource.data)
            }
            reportFooterMenuLayoutBuilder?.updateRecordsCount()
            updateBulkSelectionBottomBarLayout()
            // Handling animation logic
            if (recordsCountResource.status == ResourceStatus.LOADING) {
                // The count animation starts only while the report's total is still -1; a report
                // that already shows, say, 250 keeps that number while the count reloads.
                if (currentReport?.totalNoOfRecords == -1) {
                    reportFooterMenuLayoutBuilder?.initiateRecordCountLoadAnimation()
                }
            } else {
                // Both SUCCESS and ERROR end the animation started for a LOADING count.
                reportFooterMenuLayoutBuilder?.endRecordCountLoadAnimation()
            }

        })
        viewModel.getReportLiveData().observe(viewLifecycleOwner, Observer { reportCache ->
            val isViewAlreadyFetched = reportCache.asyncProperties.actionID == 1003
            // Releases the suppression set by pullToRefreshAction for both SUCCESS and ERROR, so
            // touches reach the list again.
            if (reportCache.status != ResourceStatus.LOADING) {
                recyclerView.suppressLayout(false)
            }
            if (reportCache.status == ResourceStatus.SUCCESS) {
                ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, view, reportCache)
                // 1002 is the actionID set by pullToRefreshAction, so its result stops the spinner
                // and re-enables the list.
                if (reportCache.asyncProperties.actionID == 1002) {
                    swiperefreshview.isRefreshing = false
                    recyclerView.isEnabled = true
                } else if (reportCache.asyncProperties.actionID == 1003) {
                    initiateBackgroundRefresh()
                }
                // An unchecked cast; a holder of any other type yields a null report, which is
                // still passed to dispatchReportLoadedState.
                val reportObjectHolder = (reportCache.data as? ReportBaseViewModel.ReportObjectHolder<ZCReport>)
                val report = reportObjectHolder?.report
                // performReportUpdate reads the LiveData value itself rather than this emission,
                // so it always works on the latest value.
                performReportUpdate()
                viewModel.zcComponent?.also {
                    // Any pending open-URL entries on the component are opened once the report is
                    // shown.
                    if (it.openUrlList.isNotEmpty()) {
                        ZCBaseUtil.openUrl("", mActivity, this@TableViewFragment, null, ZCOpenUrl.WindowType.NEW_WINDOW, "", 25, it.openUrlList)
                    }
                }
                // The load counts as initial only if it was not served from cache (1003) and no
                // earlier load has completed. A cache load leaves isInitialFetchCompleted as it is,
                // so after a first cached display the network result is still reported as initial.
                dispatchReportLoadedState(mActivity, report, null, isViewAlreadyFetched.not() && viewModel.isInitialFetchCompleted.not())
                viewModel.isInitialFetchCompleted = viewModel.isInitialFetchCompleted || isViewAlreadyFetched.not()
                // Prompts for downloaded views once and then nulls the list, so a redelivery of
                // the same holder, such as after view recreation, does not prompt again.
                reportObjectHolder?.oldTableNamesList?.also {
                    ZCReportUIUtil.checkAndPromptUserActionsForDownloadedViews(it, mActivity, this@TableViewFragment, report!!, actionHandler!!)
                    reportObjectHolder.oldTableNamesList = null
                }
            } else {
                ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, view, reportCache)
                if (reportCache.status == ResourceStatus.ERROR) {
                    // Failures are reported through the same dispatch with a null report and the
                    // exception, using the same rule for the initial flag as the success path.
                    dispatchReportLoadedState(mActivity, null, reportCache.zcException, isViewAlreadyFetched.not() && viewModel.isInitialFetchCompleted.not())
                    viewModel.isInitialFetchCompleted = viewModel.isInitialFetchCompleted || isViewAlreadyFetched.not()
                }
            }
        })
        viewModel.getRecordsUpdated().observerEvent(viewLifecycleOwner) {
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, view, it)
            // Hides the footer menu for loads started with loaderType 998, except for load-more
            // results carrying 1001, where the footer stays in place.
            if (it.status == ResourceStatus.LOADING && it.asyncProperties.loaderType == 998) {
                if (it.asyncProperties.actionID != 1001) {
                    updateFooterMenuLayoutVisibility(View.GONE)
                }
            }
            if (it.status != ResourceStatus.LOADING) {
                // A finished records result requires a report in LiveData; the !! throws if none
                // has been set.
                val currentReport = viewModel.getReportFromLiveData()!!
                // Footer state and the bottom sheet are updated before the new records are merged,
                // including for failed loads.
                onUpdateRecordsFromResource(it)
                val records = it.data
                if (it.status == ResourceStatus.SUCCESS && records != null) {
                    currentReport.addRecords(records)
                    performActionsAfterRecordsUpdate()
                }
            }
        }

        viewModel.getActionResultLiveData().observerEvent(viewLifecycleOwner) { actionResource ->
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, view, actionResource)
            // Only loaderType 998 hides the footer; executeReportActionAsync uses 999, so the
            // footer menu stays visible during those actions.
            if (actionResource.status == ResourceStatus.LOADING && actionResource.asyncProperties.loaderType == 998) {
                updateFooterMenuLayoutVisibility(View.GONE)
            }
            if (actionResource.status == ResourceStatus.SUCCESS && actionResource.data != null) {
                // Passes false for isNetworkRefreshNeeded, so after the success dialog the
                // refreshed records returned with the action are merged locally.
                handleActionAfterExecutingZCAction(actionResource.data!!, false, actionResource.asyncProperties)
            }
        }

        viewModel.getReportLevelActionLiveData().observerEvent(viewLifecycleOwner) {
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, view, it)
            if (it.status == ResourceStatus.SUCCESS) {
                actionHandler!!.handleReportLevelActionResult(it.data!!, initializeObservers5Callback(this))
            }
        }
    }

    /**
     * Activity containers, either by type or by the IS_ACTIVITY_CONTAINER argument, get the
     * activity builder, embed containers get the embed builder, and every other container type
     * gets null; subclasses may supply their own.
     */
    open protected fun provideFragmentContainerImpl(bundle: Bundle?): ListReportFragmentContainerUIBuilderHelper<TableReportCustomProperties>? {
        return if (viewContainer.type == ZCComponentViewContainer.Type.DEFAULT_ACTIVITY_CONTAINER
            || bundle?.getBoolean("IS_ACTIVITY_CONTAINER", false) == true) {
            TableReportAbstractActivityContainerUIBuilder(mActivity, this@TableViewFragment)

        } else if (viewContainer.type == ZCComponentViewContainer.Type.DEFAULT_EMBED_CONTAINER) {
            // zcComponent must be non-null here; the !! throws otherwise.
            TableReportEmbedContainerUIBuilder(mActivity, this@TableViewFragment, zcComponent!!)

        } else {
            null
        }
    }

    override fun getFragmentView(): View {
        return fragmentView
    }

    override fun reloadComponent() {
        // A reload clears the shown records and bulk mode before fetching again, rather than
        // re-rendering the current data.
        initiateReportRefreshAfterClearingRecordsInUI()
    }

    private fun performReportUpdate() {
        // Both !! assume a successful report is already in LiveData; callers reach this only from
        // the success observer or a font-scale change with an adapter present.
        val reportObjectHolderResource = viewModel.getReportLiveData().value!!
        val reportObjectHolder = reportObjectHolderResource.data!!
        val report = reportObjectHolder.report
        // A new action handler is made for each report, so actions always run against the report
        // currently shown.
        actionHandler = ReportActionHandler(mActivity, this, zcComponent, report, this, this)
        // Builds and installs a new adapter, so this call must come before the adapter is read
        // back and configured below.
        buildHeaderForTableReport()
        val adapter = recyclerView.adapter as TableViewListReportAdapter
        // The result is cast to RecordListAdapterHeaderFooterImpl, so an override of
        // provideHeaderFooterImpl has to return that type here.
        headerFooterImpl = provideHeaderFooterImpl(report) as RecordListAdapterHeaderFooterImpl
        adapter.headerFooterHelper = headerFooterImpl
        adapter.adapterItemListener = TableViewFragmentPerformReportUpdateListener(adapter, this)
        noRecordsTextView.text = ZCViewUtil.getMessage(mActivity, report, R.string.commonerror_norecords)

        // Clicking the record count sets the global current component and view, places a
        // ReportAggregateSummaryFragment in the drawer container and opens the drawer from the
        // right.
        reportFooterMenuLayoutBuilder = ReportFooterMenuLayoutBuilder(mActivity, zcComponent!!, report, report.headerMenuAction, actionHandler!!, footerMenuLayout, object : ReportFooterMenuLayoutBuilder.Helper {
            override fun onRecordCountLayoutClicked() {
                val recordSummaryFragment = ReportAggregateSummaryFragment()
                ZOHOCreator.setCurrentComponent(zcComponent)
                ZOHOCreator.setCurrentView(report)
                // commitAllowingStateLoss lets the transaction proceed even after state has been
                // saved, accepting that it may be lost.
                childFragmentManager.beginTransaction().replace(R.id.aggregate_summary_container, recordSummaryFragment).commitAllowingStateLoss()
                fragmentView.openDrawer(Gravity.RIGHT)
            }
        })
        reportFooterMenuLayoutBuilder!!.initialize()

        reportFooterMenuLayoutBuilder!!.buildFromRecordAction()
        val customFilters = report.customFilters
        // The filter view is shown only when the report has custom filters and is not an offline
        // view; choosing a filter stores it on the report and reloads from scratch.
        if (customFilters.isNullOrEmpty().not() && !report.isShowingOfflineView) {
            fragmentContainerUIBuilderImpl?.setCustomFilterView(report) { selectedCustomFilter ->
                report.selectedCustomFilter = selectedCustomFilter
                initiateReportRefreshAfterClearingRecordsInUI()
            }
        } else {
            fragmentContainerUIBuilderImpl?.removeCustomFilterView(report)
        }
        // Any bulk count bar from an earlier report is hidden without animation.
        displayBulkSelectionCountView(false, false)
        fragmentContainerUIBuilderImpl?.toggleOfflineAndOnlineMode(report.isShowingOfflineView,
            ZCBaseUtil.isNetworkAvailable(mActivity))
        onReportUpdated()
        performActionsAfterRecordsUpdate()
    }

    /*
    	Hook called after the report has been applied to the UI
     */
    open protected fun onReportUpdated() {

    }

    /**
     * Open so subclasses can react to each finished records result before the records are merged.
     */
    open fun onUpdateRecordsFromResource(recordsResource: Resource<List<ZCRecord>>) {
        val headerFooterImpl = headerFooterImpl
        if (headerFooterImpl is RecordListAdapterHeaderFooterImpl) {
            if (recordsResource.status != ResourceStatus.SUCCESS || recordsResource.data == null) {
                // A failed or empty load-more, actionID 1001, swaps the loader footer for the
                // network-error footer; the scroll listener then stops requesting until Retry is
                // clicked.
                if (recordsResource.asyncProperties.actionID == 1001) {
                    headerFooterImpl.setLoadMoreFooterEnabled(false)
                    headerFooterImpl.isNetworkErrorFooterEnabled = true
                    headerFooterImpl.setZiaSearchBtnFooterEnabled(false)
                    recyclerView.adapter?.notifyDataSetChanged()
                }
            }
        }
        // A successful load-more refreshes the summary sheet's content, while any other records
        // result closes the sheet.
        if (recordsResource.asyncProperties.actionID == 1001) {
            if (recordsResource.status == ResourceStatus.SUCCESS) {
                bottomSheetLayoutHandler?.updateRecordSummaryFragment()
            }
        } else {
            bottomSheetLayoutHandler?.closeBottomSheet(false)
        }
    }

    private fun performActionsAfterRecordsUpdate() {
        val report = viewModel.getReportFromLiveData()!!
        val adapter = recyclerView.adapter as TableViewListReportAdapter
        // The adapter always receives the model's full groups and records, not just the latest
        // page.
        adapter.setRecords(report.groups, report.records)
        // With no records the empty message shows, and the footer and search button appear only
        // when the view model reports criteria applied to the report; with records both are reset
        // and the footer shows.
        if (report.records.isEmpty()) {
            noRecordsLayout.visibility = View.VISIBLE
            if (viewModel.isCriteriaAppliedForReport(report)) {
                updateFooterMenuLayoutVisibility(View.VISIBLE)
                ziaSearchButton.visibility = View.VISIBLE
            } else {
                updateFooterMenuLayoutVisibility(View.GONE)
                ziaSearchButton.visibility = View.GONE
            }
        } else {
            noRecordsLayout.visibility = View.GONE
            ziaSearchButton.visibility = View.GONE
            updateFooterMenuLayoutVisibility(View.VISIBLE)
        }
        // Tells the container whether any records exist, so it can configure its header layout.
        fragmentContainer?.configureContainerIfHeaderLayoutAvailable(report.records.isNotEmpty())
        // The last row's divider is dropped only when the last page is reached and the search
        // footer can be shown below it.
        if (report.isLastReached && ZCViewUtil.canShowZiaSearchInReport(report)) {
            itemDividerDecorator.setLastItemDividerEnabled(false)
        } else {
            itemDividerDecorator.setLastItemDividerEnabled(true)
        }
        onRecordsUpdated()
        reportFooterMenuLayoutBuilder?.also {
            it.refreshLayout()
        }
        // Each records update either restarts the count animation, when a count fetch is already
        // LOADING, or requests a new count.
        if (viewModel.getRecordCountLiveData().value?.status == ResourceStatus.LOADING) {
            reportFooterMenuLayoutBuilder!!.initiateRecordCountLoadAnimation()
        } else {
            viewModel.fetchRecordCount()
        }
        updateBulkSelectionBottomBarLayout()
        enableActions()
        // A full notify is used because records, footers and bulk state may all have changed.
        recyclerView.adapter?.also { adapter -> adapter.notifyDataSetChanged() }
        return
    }

    private fun updateFooterMenuLayoutVisibility(visibility: Int) {
        footerMenuLayout.visibility = visibility
        // The shadow follows the footer's visibility only when the custom properties enable it;
        // otherwise it stays GONE.
        if (customProperties.isFooterShadowEnabled) {
            shadowView.visibility = visibility
        } else {
            shadowView.visibility = View.GONE
        }
    }

    /**
     * Open for subclasses; with no records every footer is off, otherwise load-more shows until
     * the last page, e.g. isLastReached false turns it on, and the search footer is changed only
     * when search is enabled.
     */
    open fun onRecordsUpdated() {

        val report = viewModel.getReportFromLiveData()!!
        val headerFooterImpl = headerFooterImpl
        if (headerFooterImpl is RecordListAdapterHeaderFooterImpl) {
            if (report.records.isEmpty()) {
                headerFooterImpl.setLoadMoreFooterEnabled(false)
                headerFooterImpl.isNetworkErrorFooterEnabled = false
                headerFooterImpl.setZiaSearchBtnFooterEnabled(false)
            } else {
                headerFooterImpl.setLoadMoreFooterEnabled(report.isLastReached.not())
                headerFooterImpl.isNetworkErrorFooterEnabled = (false)
                if (ZCBaseUtil.isZiaSearchEnabled()) {
                    headerFooterImpl.setZiaSearchBtnFooterEnabled(report.isLastReached && ZCViewUtil.canShowZiaSearchInReport(report))
                }
            }
        }
    }

    open fun provideHeaderFooterImpl(report: ZCReport): CustomRecyclerViewHeaderFooterHelper? {
        val headerFooterConfig = RecordListAdapterHeaderFooterImpl.Configuration()
        // Sets 12 as top and bottom padding for the search footer.
        headerFooterConfig.setZiaFooterTopPadding(12)
        headerFooterConfig.setZiaFooterBottomPadding(12)
        val headerFooterImpl = RecordListAdapterHeaderFooterImpl(mActivity, report, headerFooterConfig)
        val layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Uses the fragment root's current width, so view must exist; the !! throws if it does
        // not.
        layoutParams.width = view!!.width
        headerFooterImpl.setLayoutParams(layoutParams)
        headerFooterImpl.setCallback(object : RecordListAdapterHeaderFooterImpl.Callback {
            override fun onLoadMoreLayoutClicked() {
                initiateLoadMore()
            }

            // Retry works only with a network: it restores the loader footer, clears the error
            // footer, redraws and loads the next page; without a network it shows a toast and
            // leaves the error footer.
            override fun onRetryLayoutClicked() {
                if (ZCBaseUtil.isNetworkAvailable(mActivity)) {
                    headerFooterImpl.setLoadMoreFooterEnabled(true)
                    headerFooterImpl.setNetworkErrorFooterEnabled(false)
                    recyclerView.adapter?.also { it.notifyDataSetChanged() }
                    initiateLoadMore()
                } else {
                    ZCToast.makeText(mActivity, mActivity.resources.getString(R.string.commonerror_nonetwork), Toast.LENGTH_SHORT)
                        .show(true)
                }
            }
        })
        return headerFooterImpl
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu is built only after a report is loaded; a later invalidateOptionsMenu brings it
        // back once one exists.
        val report = viewModel.getReportLiveData().value?.data?.report
        if (report != null) {
            fragmentContainerUIBuilderImpl?.onCreateOptionsMenu(menu, inflater, viewModel.zcApp!!, zcComponent!!, report, view!!, fragmentHelper)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With the fragment detached from an activity the held activity reference is finished and
        // nothing else runs.
        if (activity == null) {
            mActivity.finish()
            return
        }

        // The container and the script-action handler each get the result first; either one
        // consuming it ends processing here.
        if (fragmentContainer?.interceptOnActivityResult(requestCode, resultCode, data) == true) {
            return
        }


        if (ZCReportUIUtil.handleScriptActionsInReport(mActivity, this, requestCode, resultCode, data, viewModel)) {
            return
        }
        // A cancelled child screen for these codes either reloads from scratch, when it reported
        // an error, or re-renders the records already in the model.
        if (resultCode == Activity.RESULT_CANCELED && (requestCode == 10 || requestCode == 11 || requestCode == 22 || requestCode in 13..16)) {
            if (data != null) {
                if (data.getBooleanExtra("IS_ERROR_OCCURED", false)) {
                    initiateReportRefreshAfterClearingRecordsInUI()
                    return
                }
                if (viewModel.getReportFromLiveData() != null) {
                    performActionsAfterRecordsUpdate()
                }
            }
        }
        // Request code 11 is the one handleAction sets on the tablet actions dialog; its OK result
        // reloads the records.
        when (requestCode) {
            7 -> {
                if (resultCode == Activity.RESULT_OK) {
                    showOrHideBulkActionScreen(false, null, false)
                    onReportDataChangeActionCompleted()
                    initiateReportRefreshAfterClearingRecordsInUI()
                }
            }
            10 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The returned intent is started as a new activity and this activity finishes
                    // when it asks for that.
                    if (data != null && data.getBooleanExtra("OPENURL_AND_FINISH_THIS", false)) {
                        mActivity.startActivity(data)
                        mActivity.finish()
                        return
                    }
                    if (viewModel.getReportFromLiveData() != null) {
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
            // Runs whatever the result code: it restores the global current component and view,
            // and reloads unless the result marks a cancelled open URL.
            21 -> {
                ZOHOCreator.setCurrentComponent(viewModel.zcComponent)
                ZOHOCreator.setCurrentView(viewModel.getReportFromLiveData())
                if (data?.getBooleanExtra("isCancelledOpenUrl", false) == true) {
                    return
                }
                onReportDataChangeActionCompleted()
                initiateReportRefreshAfterClearingRecordsInUI()
            }
        }
    }

    override fun executeReportActionAsync(action: ZCAction) {
        val report = viewModel.getReportFromLiveData()!!
        val asyncProperties = viewModel.asyncProperties {
            // loaderType 999 rather than 998, so the action observer leaves the footer menu
            // visible while the action runs.
            loaderType = 999
            loaderText = ZCReportUIUtil.getLoaderMessageForAction(mActivity, report, action.type)
        }
        viewModel.executeAction(action, asyncProperties, ZCBaseUtil.isNetworkAvailable(mActivity))
    }

    override fun executeReportActionAsync(action: ZCAction, records: List<ZCRecord>) {
        val report = viewModel.getReportFromLiveData()!!
        val asyncProperties = viewModel.asyncProperties {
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

    private fun showOrHideBulkActionScreen(showBulkScreen: Boolean, currentlySelectedAction: ZCAction?, withAnimation: Boolean) {
        // Closing the sheet first keeps it from covering the bulk selection bar.
        bottomSheetLayoutHandler?.closeBottomSheet(true)
        // Before the first report has loaded there is no list to switch (onResume may come first).
        val adapter = (recyclerView.adapter as? TableViewListReportAdapter) ?: return
        if (showBulkScreen) {
            adapter.setBulkActionMode(true, currentlySelectedAction)
            adapter.setRunAnimationForBulkSelection(withAnimation)
            recyclerView.adapter?.notifyDataSetChanged()
            // The table jumps back to its start edge when bulk selection begins.
            horizontalScrollView.scrollX = 0
            if (withAnimation) {
                // The animation flag is cleared on the next frame, so only rows bound in this
                // notify pass animate.
                recyclerView.post {
                    adapter.setRunAnimationForBulkSelection(false)
                }
            }
            mActivity.invalidateOptionsMenu()
            displayBulkSelectionCountView(true, withAnimation)
        } else if (adapter.isBulkActionMode) {
            adapter.setBulkActionMode(false)
            adapter.setRunAnimationForBulkSelection(withAnimation)
            recyclerView.adapter?.notifyDataSetChanged()
            if (withAnimation) {
                recyclerView.post {
                    adapter.setRunAnimationForBulkSelection(false)
                }
            }
            mActivity.invalidateOptionsMenu()
            displayBulkSelectionCountView(false, withAnimation)
        }
    }

    /**
     * Exits quietly without an adapter, without a report or outside bulk mode; otherwise it writes
     * the selected count and checks select-all only when every record is selected.
     */
    internal fun updateBulkSelectionBottomBarLayout() {
        val adapter = recyclerView.adapter as TableViewListReportAdapter?
        if (adapter == null) return
        val reportFromLiveData = viewModel.getReportFromLiveData()
        if (reportFromLiveData == null) return
        if (adapter.isBulkActionMode.not()) return
        ZCViewUtil.setBulkSelectionRecordsCountInTextview(mActivity, reportFromLiveData, bulkSelectionRecordsCountView, adapter.getSelectedRecordsCount())
        selectAllCheckBox.isChecked = adapter.isAllRecordsSelected
    }

    internal fun showMaximumRecordsSelectedErrorMessage() {
        // The message shows the adapter's maximum selection count and is anchored to the count bar
        // so it sits above it.
        val snackBar = Snackbar.make(bulkSelectionRecordsCountView, getString(R.string.recordlisting_bulkselection_selection_limit_reached_error, RecordListAdapter.MAX_SELECTION.toString()), Snackbar.LENGTH_SHORT)
        snackBar.setAnchorView(bulkSelectionRecordsCountView)
        snackBar.show()
    }

    /**
     * Without animation the checkbox simply becomes VISIBLE or GONE.
     */
    private fun showOrHideSelectAllCheckBox(show: Boolean, animate: Boolean) {
        if (animate) {
            if (show) {
                ZCViewUtil.runAnimationForRecordListBulkSelection(mActivity, selectAllCheckBox, true)
            } else {
                ZCViewUtil.runCloseAnimationForRecordListBulkSelection(mActivity, selectAllCheckBox, true)
            }
        } else {
            selectAllCheckBox.visibility = if (show) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    private fun handleActionAfterExecutingZCAction(actionResult: ListReportZCActionUIHolder, isNetworkRefreshNeeded: Boolean, asyncProperties: AsyncProperties) {
        // The handler may consume the result itself, for example for results it shows on its own;
        // then no response dialog is shown.
        if (actionHandler!!.handleReportActionResult(actionResult)) {
            return
        }
        val currentReport = viewModel.requireReportFromLiveData()
        // Only multi-record results pass their size: three record ids give 3, a single id gives 0.
        val selectedRecord = if (actionResult.recordIds.size > 1) actionResult.recordIds.size else 0
        ZCReportUIUtil.handleActionResponse(mActivity, this, currentReport, actionResult.action.type, selectedRecord, actionResult.actionResult!!, object : ZCReportUIUtil.HandleActionHandlingCallback {
            override fun onSuccessBtnClick(isPostToOfflineQueue: Boolean, isPostToCacheReportUploadQueue: Boolean) {
                // The dialog can outlive the fragment, so a click after detachment is ignored.
                if (isAdded.not()) return
                // Results queued for offline sending only refresh the menu; no data-change event
                // is dispatched and no records are merged.
                if (isPostToOfflineQueue) {
                    enableActions()
                    return
                }
                onReportDataChangeActionCompleted()
                // Results queued for the cache-report upload dispatch the data-change event but do
                // not merge or reload records.
                if (isPostToCacheReportUploadQueue) {
                    enableActions()
                    return
                }
                // The only caller in this class passes false, so the local merge branch is the one
                // taken from here.
                if (isNetworkRefreshNeeded) {
                    asyncProperties.actionID = 1000
                    asyncProperties.dismissLoading = true
                    viewModel.onReportActionsExecuted(asyncProperties)
                } else {
                    actionResult.refreshedRecords?.also {
                        currentReport.addRecords(it)
                    }
                    // Bulk mode and the sheet are closed before re-rendering so the merged records
                    // show in normal mode.
                    cancelBulkSelection(false)
                    bottomSheetLayoutHandler?.closeBottomSheet(true)
                    performActionsAfterRecordsUpdate()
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
     * Back first leaves bulk mode, then closes an open summary sheet, and only then falls back to
     * the base handling.
     */
    override fun interceptBackPressed(): Boolean {
        val adapter = recyclerView.adapter as TableViewListReportAdapter?
        if (adapter != null) {
            if (adapter.isBulkActionMode) {
                cancelBulkSelection(true)
                return true
            }
        }
        bottomSheetLayoutHandler?.also {
            if (it.isBottomSheetShowing) {
                it.closeBottomSheet(true)
                return true
            }
        }
        return super.interceptBackPressed()
    }

    private fun enableActions() {
        // Action availability is reflected in the options menu, so invalidating it re-evaluates
        // enabled actions.
        mActivity.invalidateOptionsMenu()
    }

    private fun initiateReportRefreshAfterClearingRecordsInUI() {
        // Clears records in the model first, then empties the adapter, leaves bulk mode and resets
        // footers before requesting records again.
        viewModel.clearRecords()
        val adapter = (recyclerView.adapter as? TableViewListReportAdapter)
        if (adapter != null) {
            adapter.setRecords(null, null)
            cancelBulkSelection(false)
            adapter.notifyDataSetChanged()
        }
        afterClearingRecordsInUI()
        initiateReportRefresh()
    }

    /**
     * Open so subclasses can reset their own UI; by default all three footers are turned off.
     */
    open fun afterClearingRecordsInUI() {
        val headerFooterImpl = headerFooterImpl as? RecordListAdapterHeaderFooterImpl
        if (headerFooterImpl != null) {
            headerFooterImpl.isNetworkErrorFooterEnabled = (false)
            headerFooterImpl.setLoadMoreFooterEnabled(false)
            headerFooterImpl.setZiaSearchBtnFooterEnabled(false)
        }
    }

    private fun initiateReportRefresh() {
        val asyncProperties = viewModel.asyncProperties {
            // loaderType 998 makes the records observer hide the footer menu during the reload.
            loaderType = 998
        }
        viewModel.fetchRecords(ZCBaseUtil.isNetworkAvailable(mActivity), asyncProperties)
        return
    }

    protected fun initiateLoadMore() {
        // Ignores the call while a records fetch is still LOADING, so scroll events and load-more
        // clicks cannot start a second page request.
        val status = viewModel.getRecordsUpdated().value?.peekContent()?.status
        if (status == ResourceStatus.LOADING) {
            return
        }
        val asyncProperties = viewModel.asyncProperties {
            // Marks the request as load-more; the records observer and onUpdateRecordsFromResource
            // recognise results by this actionID.
            actionID = 1001
        }
        viewModel.loadMoreRecords(ZCBaseUtil.isNetworkAvailable(mActivity), asyncProperties)
    }

    override fun onJobFinished(zcApp: ZCApplication, zcComp: ZCComponent, e: Exception?) {
        super.onJobFinished(zcApp, zcComp, e)
        zcComponent?.also {
            // Only a finished job for this report's own app owner, app link name and component
            // link name updates the download details.
            if (zcApp.appOwner == it.appOwner && zcApp.appLinkName == it.appLinkName && zcComp.componentLinkName == it.componentLinkName) {
                changeZCViewDownloadDetails()
            }
        }
    }

    private fun changeZCViewDownloadDetails() {
        // The menu is redrawn only when the offline details were updated successfully.
        actionHandler?.handleZCViewOfflineAction(ZCActionType.SAVE_OFFLINE) { isUpdateSuccess ->
            if (isUpdateSuccess) {
                mActivity.invalidateOptionsMenu()
            }
        }
    }

    private fun pullToRefreshAction() {
        val asyncProperties = viewModel.asyncProperties {
            actionID = 1002
        }
        // With a network it closes the sheet, freezes the list and shows the spinner until the
        // report observer sees the 1002 result.
        if (ZCBaseUtil.isNetworkAvailable(mActivity)) {
            bottomSheetLayoutHandler?.closeBottomSheet(true)
            recyclerView.suppressLayout(true)
            recyclerView.isEnabled = false
            swiperefreshview.isRefreshing = true
            viewModel.fetchReportFromNetwork(zcComponent!!, true, asyncProperties, true)
            return
        }
        val messageStr: String = mActivity.resources.getString(R.string.commonerror_nonetwork)
        // Without a network an indefinite snackbar offers Retry, which runs this method again.
        Snackbar.make(view!!, messageStr, Snackbar.LENGTH_INDEFINITE).setAction(mActivity.resources.getString(R.string.Retry)) { pullToRefreshAction() }.show()
    }

    private fun displayBulkSelectionCountView(show: Boolean, withAnimate: Boolean) {
        val reportObjectHolder = viewModel.getReportLiveData().value?.data
        // Requires a loaded report; the !! throws otherwise.
        val report = reportObjectHolder!!.report
        val recyclerviewAdapter = (recyclerView.adapter as TableViewListReportAdapter)
        val zcHtmlTag: ZCHtmlTag? = zcComponent?.zcHtmlTag
        if (show) {
            // Already shown, so nothing is redone; the hide branch likewise returns when the bar
            // is not VISIBLE.
            if (bulkSelectionRecordsCountView.visibility != View.GONE) return
            updateBulkSelectionBottomBarLayout()
            bulkSelectionRecordsCountView.visibility = View.VISIBLE
            bulkSelectionRecordsCountView.bringToFront()
            // True only when the header menu action exists and its actions list is non-null and
            // empty; a missing action or list gives false.
            val isAllMenuActionEmpty = report.headerMenuAction?.let { recordAction ->
                recordAction.actions?.let { menuList ->
                    menuList.size == 0
                } ?: false
            } ?: false
            // With no menu actions and the count hidden, the bar slides up from footer height and
            // the footer turns INVISIBLE when it ends; otherwise the bar starts at alpha 0.4 and
            // fades up over 225 ms.
            if (isAllMenuActionEmpty && zcHtmlTag != null && !zcHtmlTag.isShowRecordsCount) {
                bulkSelectionRecordsCountView.translationY = mActivity.resources.getDimension(R.dimen.footer_height)
                ViewCompat.animate(bulkSelectionRecordsCountView).withEndAction {
                    footerMenuLayout.visibility = View.INVISIBLE
                    bulkSelectionRecordsCountView.bringToFront()
                }.translationY(0f).setDuration(225).start()
            } else {
                bulkSelectionRecordsCountView.alpha = 0.4f
                bulkSelectionRecordsCountView.animate().alphaBy(1.0f).setDuration(225).start()
            }
            showOrHideSelectAllCheckBox(true, withAnimate)
        } else {
            if (bulkSelectionRecordsCountView.visibility != View.VISIBLE) return
            // Without animation the bar is hidden at once, and the footer goes GONE only in the
            // same no-actions, no-count case as when showing.
            if (withAnimate.not()) {
                val isAllMenuActionEmpty = report.headerMenuAction?.let { recordAction ->
                    recordAction.actions?.let { menuList ->
                        menuList.size == 0
                    } ?: false
                } ?: false
                if (isAllMenuActionEmpty && zcHtmlTag != null && !zcHtmlTag.isShowRecordsCount) {
                    footerMenuLayout.visibility = View.GONE
                }
                bulkSelectionRecordsCountView.visibility = View.GONE
            } else {
                val isAllMenuActionEmpty = report.headerMenuAction?.let { recordAction ->
                    recordAction.actions?.let { menuList ->
                        menuList.size == 0
                    } ?: false
                } ?: false
                // In the no-actions case the bar slides down by its own height before going GONE;
                // otherwise it fades to 0 and then goes GONE.
                if (isAllMenuActionEmpty && zcHtmlTag != null && !zcHtmlTag.isShowRecordsCount) {
                    footerMenuLayout.visibility = View.GONE
                    ViewCompat.animate(bulkSelectionRecordsCountView).translationY(bulkSelectionRecordsCountView.measuredHeight.toFloat()).withEndAction {
                        bulkSelectionRecordsCountView.visibility = View.GONE
                    }.setDuration(225).start()
                } else {
                    ViewCompat.animate(bulkSelectionRecordsCountView).alpha(0f).withEndAction {
                        bulkSelectionRecordsCountView.visibility = View.GONE
                    }.setDuration(225).start()
                }
            }
            showOrHideSelectAllCheckBox(false, withAnimate)
        }
    }

    override fun onResume() {
        super.onResume()
        // These flags are static on ZCViewUtil and are reset here after use, so each request is
        // handled once.
        if (ZCViewUtil.isPrintFromViewFragment) {
            cancelBulkSelection(false)
            ZCViewUtil.isPrintFromViewFragment = false
        }
        if (ZCViewUtil.doCloseMenu) {
            val adapter = recyclerView.adapter as TableViewListReportAdapter?
            adapter?.smoothCloseSwipeMenu()
            ZCViewUtil.doCloseMenu = false
        }
        // refreshAfterPrint comes from the base class and triggers one full reload.
        if (refreshAfterPrint) {
            refreshAfterPrint = false
            initiateReportRefreshAfterClearingRecordsInUI()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateBottomSheetOnConfigChange(newConfig)

    }

    private fun updateBottomSheetOnConfigChange(newConfig: Configuration) {
        bottomSheetLayoutHandler?.also { handler ->
            val bottomSheetLayout: BottomSheetLayout? = fragmentView.findViewById(R.id.summary_bottom_sheet_container)
            // Without an inflated summary sheet, configuration changes leave the layout alone.
            bottomSheetLayout?.also { bottomSheet ->
                handler.setBottomSheetOrientation(newConfig)
                if (handler.isBottomSheetShowing) {
                    // Resizing waits for a post so the sheet's top and left already reflect the
                    // new orientation.
                    bottomSheet.post {
                        adjustScrollviewContainerSize(newConfig, bottomSheet)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so offline callbacks stop once the fragment is
        // destroyed.
        ZCBaseDelegate.getHelper(ApplicationUIHelper::class.java).unRegisterOfflineServiceCallback(this)
    }

    override fun onJobCancelled(zcApp: ZCApplication, zcComp: ZCComponent) {
        super.onJobCancelled(zcApp, zcComp)
    }

    private fun initiateBackgroundRefresh() {
        // Observed with the fragment's lifecycle, not the view's; an earlier observer is removed
        // before the new one is added.
        viewModel.getUpdatedReport().removeObservers(this)
        viewModel.getUpdatedReport().observerEvent(this) { reportResource ->
            val asyncProperties = viewModel.asyncProperties { }
            // LOADING shows the refresh bar, SUCCESS replaces the report and notifies update
            // observers, and ERROR writes a failure into the report LiveData.
            when (reportResource.status) {
                ResourceStatus.LOADING -> {
                    cacheRefreshView.visibility = View.VISIBLE
                }
                ResourceStatus.SUCCESS -> {
                    // A result arriving after detachment is dropped before any view is touched.
                    activity ?: return@observerEvent
                    val updatedReport = reportResource.data
                    ZCViewUtil.dismissRefreshBar(mActivity, cacheRefreshView)
                    if (updatedReport != null && isAdded) {
                        // setValue runs the report observer at once, which rebuilds the table
                        // through performReportUpdate.
                        viewModel.getReportLiveData().value =
                            Resource.success(ReportBaseViewModel.ReportObjectHolder(updatedReport, false), asyncProperties)
                        ZCViewUtil.notifyReportUpdateObservers(updatedReport)
                    }
                    bottomSheetLayoutHandler?.updateRecordSummaryFragment()
                }
                ResourceStatus.ERROR -> {
                    // An ERROR status is assumed to carry an exception; the !! throws otherwise.
                    val zcException = reportResource.zcException!!
                    ZCViewUtil.dismissRefreshBar(mActivity, cacheRefreshView)
                    viewModel.getReportLiveData().value =
                        Resource.failure(zcException, asyncProperties)
                }
                else -> {
                }
            }
        }
        // Starts the fetch only after the observer is in place, so its first status is not missed.
        viewModel.executeReportFetchTask()
    }

    override fun onToggleOfflineAndOnlineMode(showOfflineDetail: Boolean, isNetworkAvailable: Boolean) {
        super.onToggleOfflineAndOnlineMode(showOfflineDetail, isNetworkAvailable)
    }

    /**
     * This is the view resized around the summary sheet during drags and animations.
     */
    val scrollViewContainer: View
        get() = swiperefreshview

    private fun buildHeaderForTableReport() {
        val currentReport = viewModel.requireReportFromLiveData()
        val recordListingColumns = currentReport.recordListingColumns
        // Uses the report's first quick-view datablock; an empty list throws here.
        val quikViewDataBlock = currentReport.quickViewDatablocksList[0]
        val headerList = ArrayList<Any>()
        // Actions found under key 7 of the datablock's actions map become header cells alongside
        // the columns.
        val zcRecordAction = quikViewDataBlock.datablockActionsMap[7] as ZCRecordAction?
        var totalWidth = 0
        if (recordListingColumns != null) {
            headerList.addAll(recordListingColumns)
            zcRecordAction?.also {
                for (action in zcRecordAction.actions) {
                    // Each action is inserted at its buttonPosition in the growing list: columns
                    // A, B, C with an action at 1 give A, action, B, C, and a second action at 3
                    // then counts that first insertion.
                    headerList.add(action.buttonPosition, action)
                }
            }
            val headerIterator = headerList.iterator()
            while (headerIterator.hasNext()) {
                val header = headerIterator.next()
                // Hidden columns are removed only after the actions are placed, so buttonPosition
                // counts hidden columns too.
                if (header is ZCColumn && header.isHidden) {
                    headerIterator.remove()
                }
            }    //removal logic end

            //removing group by columns from headerlist logic
            if (currentReport.isGrouped) {
                val groupByColumns = currentReport.groupByColumns
                groupByColumns?.also {
                    for (groupByColumn in groupByColumns) {
                        val iterator = headerList.iterator()
                        while (iterator.hasNext()) {
                            val any = iterator.next()
                            any?.also {
                                if (any is ZCColumn && any == groupByColumn) {
                                    iterator.remove()
                                }
                            }
                        }
                    }
                }
            }
        }
        fieldNameHeaderContainer.removeAllViews()
        view!!.findViewById<FrameLayout>(R.id.table_header_parent_layout).setBackgroundColor(ZCBaseUtilKt.resolveColor(customProperties.getTableHeaderColor(), mActivity))
        fieldNameHeaderContainer.visibility = View.VISIBLE
        val columnWidthList = ArrayList<Int>()
        val layoutInflater = LayoutInflater.from(mActivity)
        for (fieldHere in headerList) {
            val customTextView = layoutInflater.inflate(R.layout.layout_for_table_report_header, fieldNameHeaderContainer, false) as ZCCustomTextView
            customTextView.setTextColor(ZCBaseUtilKt.resolveColor(customProperties.getTableHeaderTextColor(), mActivity))
            // -1 means no minimum; AR fields get at least 250 dp.
            var requiredWidth = -1
            if (fieldHere is ZCAction) {
                customTextView.text = fieldHere.actionName
            } else if (fieldHere is ZCColumn) {
                customTextView.text = fieldHere.displayName
                if (fieldHere.type == ZCFieldType.AR_FIELD) {
                    requiredWidth = ZCBaseUtil.dp2px(250, mActivity)
                }
            }
            // Measuring with 0 specs, which MeasureSpec reads as UNSPECIFIED, gives the cell's
            // natural text width; an AR field measuring 80 px then takes max of 80 and the 250 dp
            // value in pixels.
            customTextView.measure(0, 0)
            var width = customTextView.measuredWidth
            if (requiredWidth > 0) {
                width = max(width, requiredWidth)
            }
            columnWidthList.add(width)
            customTextView.minimumWidth = width
            totalWidth += width
            fieldNameHeaderContainer.addView(customTextView)
        }
        fieldNameHeaderContainer.measure(0, 0)
        // Before the first layout the root width is 0, so the screen width stands in for it.
        val actualContainerWidth = if (view!!.width > 0) {
            view!!.width
        } else {
            resources.displayMetrics.widthPixels
        }
        val headerLayoutMinimumWidth = getHeaderLayoutMinimumWidth()
        // The header is made at least as wide as the container plus the checkbox column, e.g. 1080
        // + 48 = 1128 px.
        if (totalWidth < headerLayoutMinimumWidth) {
            fieldNameHeaderContainer.minimumWidth = headerLayoutMinimumWidth
        }
        // When the header cells don't fill the container, give every cell an equal share of its width
        if (totalWidth < actualContainerWidth) {
            if (fieldNameHeaderContainer.childCount > 0) {
                // For example a 1080 px container with four cells totalling 600 px gives each cell
                // and column 270 px; totalWidth passed to the adapter stays 600.
                val dividedWidth = (actualContainerWidth) / fieldNameHeaderContainer.childCount
                for (i in 0 until fieldNameHeaderContainer.childCount) {
                    val view = fieldNameHeaderContainer.getChildAt(i)
                    view.minimumWidth = dividedWidth
                    columnWidthList[i] = dividedWidth
                }
            }
        }
        // A new adapter is created each time, so callers must re-attach the header-footer helper
        // and item listener afterwards.
        val adapter = TableViewListReportAdapter(mActivity, this, currentReport, currentReport.groups, currentReport.records, headerList,
            actionHandler!!, columnWidthList, totalWidth)
        recyclerView.adapter = adapter
    }

    private fun getHeaderLayoutMinimumWidth(): Int {
        val actualContainerWidth = if (fragmentView.width > 0) {
            fragmentView.width
        } else {
            mActivity.resources.displayMetrics.widthPixels
        }
        // Container width falls back to the screen width before layout, then the checkbox column
        // width is added and the sum truncated to Int.
        return (actualContainerWidth + mActivity.resources.getDimension(R.dimen.tableview_checkbox_width)).toInt()
    }

    private fun initializeBottomSheetLayoutAndHandler(rootView: View) {
        val stub = rootView.findViewById<ViewStub>(R.id.bottom_summary_viewstub)
        // A ViewStub can inflate only once; this runs only from onViewCreated.
        val bottomSheetLayout: BottomSheetLayout = stub.inflate() as BottomSheetLayout
        val bottomSheetInterface = object : BottomSheetLayout.BottomSheetInterface {
            override fun onDrag() {

            }

            // While dragging, the table fills the full height in portrait or the full width in
            // landscape, so the sheet moves over it; onDragEnd shrinks it to the sheet's edge
            // again.
            override fun onDragStart() {
                if (mActivity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    scrollViewContainer.layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
                } else {
                    scrollViewContainer.layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
                }
                scrollViewContainer.requestLayout()
            }

            override fun onDragEnd() {
                adjustScrollviewContainerSize(mActivity.resources.configuration, bottomSheetLayout)
            }
        }
        bottomSheetLayoutHandler = TableViewListReportBottomSheetLayoutHandler(mActivity, viewModel, rootView, bottomSheetLayout, object :
            TableViewListReportBottomSheetLayoutHandler.BottomSheetHandlerListener {

            // Only opening widens the table before the animation; closing leaves the size to
            // onAnimationEnd.
            override fun onAnimationStart(isOpen: Boolean) {
                val isLandscape = mActivity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                if (isOpen) {
                    if (isLandscape.not()) {
                        scrollViewContainer.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    } else {
                        scrollViewContainer.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    scrollViewContainer.requestLayout()
                }
            }

            // After an open animation the table is shrunk to end at the sheet's edge.
            override fun onAnimationEnd(isOpen: Boolean) {
                if (isOpen) {
                    adjustScrollviewContainerSize(mActivity.resources.configuration, bottomSheetLayout)
                }
            }

            override fun updateRecordShowingInSummaryStatus(record: ZCRecord, showInSummary: Boolean) {
                val adapter = recyclerView.adapter as TableViewListReportAdapter
                // Redraws only the row whose summary state changed.
                adapter.notifyItemChanged(adapter.getAdapterPositionOfZCRecord(record))
            }
        })
        bottomSheetLayoutHandler!!.initBottomSheet(bottomSheetInterface)
    }

    override fun handleAction(action: ZCAction): Boolean {
        // Search, filter, group-by and sort open the tablet actions dialog with this fragment as
        // target and request code 11, whose OK result reloads the records; true tells the caller
        // the action was handled here.
        return if (action.type == ZCActionType.SEARCH || action.type == ZCActionType.FILTER || action.type == ZCActionType.GROUP_BY || action.type == ZCActionType.SORT) {
            val newFragment: TabletReportActionsDialogFragment = TabletReportActionsDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable("ZC_ACTION_TYPE", action.type)
            newFragment.arguments = bundle
            newFragment.setTargetFragment(this, 11)
            newFragment.show(parentFragmentManager, null)
            true
        } else {
            false
        }
    }

    override fun handleAction(action: ZCAction, records: List<ZCRecord>): Boolean {
        // With the sheet enabled, a record summary opens for the first record given and counts as
        // handled even if no handler exists.
        if (ZCActionType.RECORD_SUMMARY == action.type && customProperties.showSummaryInBottomSheet) {
            bottomSheetLayoutHandler?.also { handler ->
                handler.openRecordSummary(records[0], actionHandler!!)
            }
            return true
        }
        return false
    }

    private fun adjustScrollviewContainerSize(newConfig: Configuration, bottomSheetLayout: BottomSheetLayout) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait sizes the table's height to the sheet's top, landscape its width to the
            // sheet's left edge, and in RTL to the root width minus the sheet width, e.g. 2000 -
            // 600 = 1400.
            adjustScrollviewContainerSize(bottomSheetLayout.top, false)
        } else {
            if (ZCBaseUtil.isRTL(mActivity)) {
                adjustScrollviewContainerSize(fragmentView.width - bottomSheetLayout.bottomSheetWidth, true)
            } else {
                adjustScrollviewContainerSize(bottomSheetLayout.left, true)
            }
        }
    }

    private fun adjustScrollviewContainerSize(size: Int, isLandscape: Boolean) {
        val layoutParams = scrollViewContainer.layoutParams
        if (isLandscape.not()) {
            // The height never drops below the header's measured height: with a header of 120 px
            // and a sheet top at 90 the table keeps 120.
            if (size > fieldNameHeaderContainer.measuredHeight) {
                layoutParams.height = size
            } else {
                layoutParams.height = fieldNameHeaderContainer.measuredHeight
            }
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.width = size
        }
        scrollViewContainer.layoutParams = layoutParams
    }

    /**
     * The isInitialized check lets this be read before onCreate has assigned viewModel, giving
     * null then.
     */
    protected val zcComponent: ZCComponent?
        get() = if (this::viewModel.isInitialized) viewModel.zcComponent else null

    /**
     * Open so subclasses can add work; by default it dispatches the data-change event only when a
     * report is loaded.
     */
    protected open fun onReportDataChangeActionCompleted() {
        viewModel.getReportFromLiveData()?.also {
            dispatchReportDataChangeActionEvent(mActivity, it)
        }
    }

    /**
     * The container builder's properties win; when there is no builder, or it gives null, a
     * default instance built from the activity is used.
     */
    open fun getCustomProperties(properties: ReportProperties?): TableReportCustomProperties {
        return fragmentContainerUIBuilderImpl?.getReportCustomProperties(reportProperties)
            ?: TableReportCustomProperties(mActivity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onViewCreated can return before binding views, so the tags are cleared only when the
        // views exist.
        if (this::recyclerView.isInitialized) {
            recyclerView.setTag(R.id.fontScaleHelper, null)
            fieldNameHeaderContainer.setTag(R.id.fontScaleHelper, null)
        }
    }

    override fun onFontScaleChanged(view: View, newFontScale: Float, oldFontScale: Float) {
        // A header font change rebuilds only the header, which replaces the adapter, so the helper
        // and listener are re-attached; a list font change re-runs the full report update when an
        // adapter exists.
        if (view.id == R.id.table_header_scrollview) {
            buildHeaderForTableReport()
            val adapter = recyclerView.adapter as TableViewListReportAdapter
            adapter.headerFooterHelper = headerFooterImpl
            adapter.adapterItemListener = TableViewFragmentPerformReportUpdateListener(adapter, this)
        } else if (view.id == R.id.table_recycler_view) {
            if ((recyclerView.adapter as TableViewListReportAdapter?) != null) {
                performReportUpdate()
            }
        }
    }

    companion object

    /**
     * Bridges the container's menu to the adapter: it reports the current bulk action and runs
     * actions on the selected or current records.
     */
    private inner class ListReportFragmentHelperImpl : ListReportFragmentHelper {
        override fun getBulkActionIfBulkAction(): ZCAction? {
            val adapter = (recyclerView.adapter as TableViewListReportAdapter?) ?: return null
            if (adapter.isBulkActionMode.not()) return null
            return adapter.getCurrentBulkAction()
        }

        override fun onClickForBulkActionExecutionAfterSelection(zcAction: ZCAction) {
            val adapter = (recyclerView.adapter as TableViewListReportAdapter)
            if (adapter.isBulkActionMode.not()) {
                // Running a bulk action outside bulk mode is treated as an illegal state and
                // throws.
                throw IllegalStateException()
            }
            val selectedRecords = adapter.getSelectedRecords()
            actionHandler?.executeAction(zcAction, selectedRecords)
        }

        override fun onClickForActionExecution(zcAction: ZCAction) {
            actionHandler?.executeAction(zcAction)
        }
    }
}
