/*
 * Shows a report's records as markers on a map, with a sliding panel that lists them, a location
 * search bar with address suggestions and recent searches, and a map type picker. Concrete
 * subclasses supply the map view and every marker and camera operation through the abstract
 * methods. onCreate sets up the view model, and onViewCreated binds the views, wires the listeners
 * and observers, and starts the first fetch. Loaded reports and record updates then flow through
 * performOnReportUpdate and performActionsAfterRecordsUpdate, which rebuild the markers, list,
 * counts, panel height and summary. Shared fields such as zcRecords, selectedMarkerLoc and
 * doNotConsiderMapMovement tie together camera moves, panel states and the search UI.
 */
package com.zoho.creator.ui.report.map

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ReportProperties
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCBaseReport
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCCustomFilter
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AddressAutoCompleteAdapter
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.MCLocation
import com.zoho.creator.ui.base.SearchedAddress
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCComponentViewContainer
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCToast
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.common.observerEvent
import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper
import com.zoho.creator.ui.base.interfaces.ZCFragmentContainer
import com.zoho.creator.ui.report.base.ReportBaseFragment
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.actions.ListReportZCActionUIHolder
import com.zoho.creator.ui.report.base.actions.ReportActionClientUIHelper
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.detailview.DetailViewFragment
import com.zoho.creator.ui.report.base.detailview.LayoutBuilderHelper
import com.zoho.creator.ui.report.base.interfaces.ReportFragmentHelper
import com.zoho.creator.ui.report.base.listview.ListViewImplHelperForRecyclerView
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel

import java.io.File
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The type argument makes customProperties a MapReportCustomProperties. The fragment implements
 * ReportActionClientUIHelper, so the ReportActionHandler built in onViewCreated calls back into
 * executeReportActionAsync and the other overrides below. Subclasses must provide the map view,
 * markers, camera animation, map type switching and the camera's centre and radius.
 */
abstract class MapReportFragment :
  ReportBaseFragment<MapReportCustomProperties>(),
  ReportActionClientUIHelper {

    /**
     * Assigned in onCreate. getZcComponent checks isInitialized first, so it can be called before
     * then and returns null instead of throwing.
     */
    internal lateinit var viewModel: MapReportViewModel

    /**
     * Read when the panel settles ANCHORED or BELOW_ANCHORED. While it is true, that transition
     * does not call showAllMarkersInScreen, so a marker selection is not undone by fitting every
     * marker.
     */
    var markerClicked: Boolean = false
    /**
     * Set to true just before a camera move made in code. cameraIdleListenerAction clears it, and
     * performOnReportUpdate resets it to false on each report update.
     */
    var doNotConsiderMapMovement: Boolean = false
    /**
     * These view fields are assigned only in onViewCreated. Any access before then, or after
     * onCreateView returned null, throws UninitializedPropertyAccessException.
     */
    protected lateinit var slidingLayout: SlidingUpPanelLayout
    protected lateinit var searchThisArea: LinearLayout
    private lateinit var cacheRefreshView: View
    protected lateinit var mapViewContainer: LinearLayout
    private lateinit var recordsFoundTextView: ZCCustomTextView
    private lateinit var locationSearchLayout: RelativeLayout
    protected lateinit var autoCompleteListLay: LinearLayout
    internal lateinit var mapTypeLayout: MotionLayout
    private lateinit var recordsFoundLay: LinearLayout
    private lateinit var recordListHeaderDividerView: View
    /**
     * Null until the list helper calls provideActionHandler, which replaces it on every call.
     * handleActionAfterExecutingZCAction and loadSummaryIfRequired assert that it is non-null.
     */
    private var reportActionHandler: ReportActionHandler? = null
    private lateinit var slidingAnimLayout: LinearLayout
    private lateinit var recordsListLayout: LinearLayout
    private lateinit var searchThisAreaTextView: ZCCustomTextView
    protected lateinit var slideupLayout: LinearLayout
    private lateinit var mapHeaderLayout: RelativeLayout
    private lateinit var currentLocationLay: LinearLayout
    private lateinit var searchIconImg: ZCCustomTextView
    private lateinit var searchIconLay: LinearLayout
    private lateinit var swipeMenuListView: CustomRecyclerView
    /**
     * Created in onViewCreated. It owns the adapter behind swipeMenuListView and is the path by
     * which loaded reports reach the list. Every use goes through a safe call or an assertion.
     */
    private var listViewImplHelperForRecyclerView: ListViewImplHelperForRecyclerView? = null
    private var dragViewclicked: Boolean = false
    /**
     * True once the records-found bar has slid up out of view. It is set when the hide animation
     * ends and cleared when the show animation ends or the panel collapses. The slide listener
     * moves the bar with the panel only while this is true.
     */
    private var isRecordsFoundLayoutHided: Boolean = false
    /**
     * Height of recordsFoundLay in pixels, cached from its first non-zero reading. It bounds the
     * bar's translation to the range from minus this height up to 0.
     */
    private var recordsCountLayoutheight: Int = 0
    protected lateinit var locationText: ZCCustomEditText
    /**
     * True while the search bar is expanded. animateLocationSearchBar sets it when an animation
     * starts, not when it ends. The text watcher shows the cancel button only while this is true.
     */
    var islocationTextvisible: Boolean = false
        private set
    /**
     * Set when the search icon is tapped while the panel is not HIDDEN. The panel listener then
     * expands the search bar once HIDDEN is reached.
     */
    private var callAfterHidden: Boolean = false
    /**
     * Target width for the expanded search bar, taken from mapHeaderLayout. A value of 0 means it
     * has not been measured yet.
     */
    private var locationSearchLayoutWidth: Int = 0
    /**
     * Pixel width of the default display, read in onCreate. showRecordsAfterFetch subtracts it
     * when capping the list height in an activity container.
     */
    var screenWidth: Int = 0
        private set
    /**
     * True for the one second after goToCurrentLocation starts its camera animation. The
     * current-location button ignores taps meanwhile.
     */
    private var disableCurrentLoc: Boolean = false
    protected lateinit var searchCancelLay: LinearLayout
    private lateinit var searchProgress: ProgressBar
    private lateinit var searchCancelTxtView: ZCCustomTextView
    /**
     * Holds whatever the fragment container returns from requestLocationUpdates. It stays null
     * when there is no container.
     */
    var mLocation: MCLocation? = null
    /**
     * Records shown in the list and used for panel sizing. It is replaced from
     * ZCViewUtil.getRecords each time the report updates or the marker selection changes. It is
     * null before the first update.
     */
    protected var zcRecords: List<ZCRecord>? = null
        private set
    /**
     * Non-null while a marker is selected. revertSelectedMarker does nothing when it is null, and
     * setRecordsFoundText switches to the "in this location" texts when it is set.
     */
    protected var selectedMarkerLoc: String? = null
    /**
     * Created once on the first permission grant and reused for every later location request.
     */
    private var locationListenerInterface: MCLocation.MCLocationListener? = null

    /**
     * Passed to the container builder when the options menu is built, so menu actions reach
     * reportActionHandler.
     */
    private val mapReportFragmentHelper: MapReportFragmentHelperImpl =
        MapReportFragmentHelperImpl()

    /**
     * Attached to the view model in onCreate and handed to the list helper, which connects the
     * list's model logic to this report.
     */
    private val listViewModelHelperImpl: ListViewModelImplForMapReport =
        ListViewModelImplForMapReport()

    /**
     * Applied to every menu item in onPrepareOptionsMenu, and only in the default activity
     * container. In the code shown only enableActions assigns it, setting it to true.
     */
    private var _menuEnableState = true

    private val onPostSummaryFileDownloadActionsHelper =
        object : ZCViewUtil.OnPostSummaryFileDownloadActionsHelper {
            override fun canExecuteOpenActionForMediaFileOnDownloadCompletion(recordId: String?): Boolean {
                // Auto-opening a downloaded media file is allowed only while the expanded panel
                // shows the summary of the single record with this id. An id of "-1" never
                // qualifies.
                if (recordId != "-1" && isFragmentInForeground() && isVisible
                    && slidingLayout != null && zcRecords != null
                ) {
                    val record = zcRecords?.getOrNull(0)
                    return slidingLayout.panelState == SlidingUpPanelLayout.PanelState.EXPANDED
                        && zcRecords!!.size == 1
                        && record?.recordId == recordId
                        && isTapActionIsViewRecord()
                }
                return false
            }
        }

    /**
     * The order matters. The view model must exist and hold the app and component before the list
     * model helper is attached and before views are created. The component comes from
     * getComponentToLoad, or from the global current component when that returns null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Scoping the view model to this fragment keeps it, and the report it holds, across
        // configuration changes for as long as the fragment lives.
        viewModel = ViewModelProvider(this).get(MapReportViewModel::class.java)
        viewModel.apply {
            setZcApp(ZOHOCreator.getCurrentApplication())
            setZcComponent(
                getComponentToLoad() ?: ZOHOCreator.getCurrentComponent()
            )
            // Inside apply, this refers to the view model, so the helper is attached to the report
            // state of this screen's view model.
            listViewModelHelperImpl.attachToViewModelReport(this)
        }
        val size = Point()
        mActivity.windowManager.defaultDisplay.getSize(size)
        screenWidth = size.x
        // Runs last so the interceptor receives a view model that already has its app and
        // component.
        initializeOpenUrlInterceptor(viewModel)
    }

    // ReportLoadedAction tells the listeners that this screen's report has loaded.
    public override fun dispatchReportLoadedState(context: Context, report: ZCBaseReport?, reportLoadException: ZCException?, isFromCache: Boolean) =
        super.dispatchReportLoadedState(context, report, reportLoadException, isFromCache)

    /**
     * Subclasses and builders call this. It returns null instead of throwing while the view model
     * is not yet created.
     */
    protected fun getZcComponent(): ZCComponent? {
        if (this::viewModel.isInitialized) {
            return viewModel.getZcComponent()
        }
        return null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning null means onViewCreated is not called, so none of the lateinit views below
        // get assigned. The neutral button finishes the activity unless it is the app dashboard,
        // which stays open.
        if (ZCBaseUtil.isRequiredPermissionsForMapAvailable(mActivity).not()) {
            val dialog = ZCBaseUtil.showAlertDialog(
                mActivity,
                mActivity.resources.getString(R.string.mapview_message_gpserror), ""
            )
            ZCBaseUtil.getAlertDialogButton(
                dialog,
                DialogInterface.BUTTON_NEUTRAL
            )
                .setOnClickListener {
                    if (
                        ZCBaseDelegate.getHelper(ApplicationUIHelper::class.java)
                            .getAppDashboardClass() != mActivity.javaClass
                    ) {
                        mActivity.finish()
                    }
                    dialog.dismiss()
                }
            return null
        }

        // This is the second gate: without Google Play services no layout is inflated and null is
        // returned, just as in the permission case.
        return if (
            ZCBaseUtil.isGooglePlayServicesAvailable(
                mActivity,
                mActivity.resources.getString(R.string.mapview_message_unabletoload)
            )
                .not()
        ) {
            null
        } else {
            // Inflated with attachToRoot false because the fragment manager attaches the returned
            // root itself.
            val rootViewLay =
                inflater.inflate(
                    R.layout.activity_map_report_fragment, container, false
                )
            mapViewContainer = rootViewLay.findViewById(R.id.mapViewContainer)
            // The subclass builds the map view. It is added inside mapViewContainer, whose
            // visibility the search overlay later toggles between VISIBLE and INVISIBLE.
            val mapView =
                getMapView(inflater, container, savedInstanceState)
            mapViewContainer.addView(mapView)
            rootViewLay
        }
    }

    /**
     * Created at most once per fragment instance. Because it survives view recreation, a rebuilt
     * view reuses the same builder for its menu, title and filter view.
     */
    private var fragmentContainerUIBuilderImpl: MapReportFragmentContainerUIBuilderHelper? = null
    protected open fun provideFragmentContainerImpl(): MapReportFragmentContainerUIBuilderHelper? {
        // The activity builder is used for the default activity container or when the
        // IS_ACTIVITY_CONTAINER argument is set. With no builder, every container UI call below is
        // skipped.
        if (viewContainer.type == ZCComponentViewContainer.Type.DEFAULT_ACTIVITY_CONTAINER
            || arguments?.getBoolean(
                "IS_ACTIVITY_CONTAINER",
                false
            ) == true
        ) {
            return MapReportActivityContainerUIBuilder(mActivity, this)
        } else if (viewContainer.type == ZCComponentViewContainer.Type.DEFAULT_EMBED_CONTAINER) {
            // The embed builder needs a component. onViewCreated calls this only when the view
            // model already has one.
            return MapReportEmbedContainerUIBuilderImpl(
                mActivity,
                this,
                getZcComponent()!!
            )
        }
        return null
    }

    /**
     * The steps run in this order: choose the container builder, resolve custom properties, bind
     * and style the views, wire listeners, build the list helper, register observers, start the
     * first load, then initialize the map and let the builder finish the container UI.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (viewModel.getZcComponent() != null) {
            if (fragmentContainerUIBuilderImpl == null) {
                fragmentContainerUIBuilderImpl = provideFragmentContainerImpl()
            }
        }
        // Must run after fragmentContainerUIBuilderImpl is set, because getCustomProperties asks
        // the builder first and only then falls back to defaults.
        customProperties = (
            getCustomProperties(reportProperties)
        )
        cacheRefreshView = view.findViewById(
            R.id.reportcache_refreshnow_layout
        )
        // Made clickable and enabled so taps on the refresh bar are taken by it and do not fall
        // through to the map.
        cacheRefreshView.isClickable = true
        cacheRefreshView.isEnabled = true
        slidingLayout = view.findViewById(R.id.sliding_layout)
        val headerLayout = view.findViewById<RelativeLayout>(R.id.headerLayout)
        locationSearchLayout = view.findViewById(R.id.locationSearchLayout)
        locationText = view.findViewById(R.id.location_text)
        val currentLocation = view.findViewById<TextView>(R.id.currentLocation)
        currentLocationLay = view.findViewById(R.id.linlayout2)
        autoCompleteListLay = view.findViewById(R.id.autoCompleteListLay)
        val historyAndSearchLayout =
            view.findViewById<LinearLayout>(R.id.history_and_search_layout)
        val lstviewLocation = view.findViewById<ListView>(R.id.lstview_location)
        val lstviewRecentSearches =
            view.findViewById<ListView>(R.id.lstview_recent_searches)
        val recentSearches =
            view.findViewById<ZCCustomTextView>(R.id.recent_searches)
        searchIconLay = view.findViewById(R.id.searchIconLay)
        searchCancelLay = view.findViewById(R.id.searchCancelLay)
        searchIconImg = view.findViewById(R.id.searchIconImg)
        recordsFoundTextView = view.findViewById(R.id.recordsFoundTextView)
        searchProgress = view.findViewById(R.id.search_progress)
        recordsFoundLay = view.findViewById(R.id.recordsFoundLay)
        recordsListLayout = view.findViewById(R.id.recordsListLayout)
        slidingAnimLayout = view.findViewById(R.id.slidingAnimLayout)
        searchCancelTxtView = view.findViewById(R.id.searchCancelTxtView)
        searchThisAreaTextView =
            view.findViewById(R.id.searchThisAreaTextView)
        searchThisArea = view.findViewById(R.id.searchThisArea)
        slideupLayout = view.findViewById(R.id.slideupLayout)
        recordListHeaderDividerView =
            view.findViewById(R.id.recordlist_header_divider_view)
        swipeMenuListView =
            view.findViewById(R.id.listview_slideupLayout)
        mapHeaderLayout = view.findViewById(R.id.mapHeaderLayout)
        val summaryFragmentLayout =
            view.findViewById<LinearLayout>(R.id.summary_fragment_layout)
        mapTypeLayout = view.findViewById(R.id.maptype_options_layout)
        // This runs before the first layout pass, so the width is usually still 0.
        // animateLocationSearchBar re-reads it while it is 0.
        locationSearchLayoutWidth = mapHeaderLayout.width
        val mapTypeButton =
            mapTypeLayout.findViewById<ZCCustomTextView>(R.id.maptype_icon)
        recordsFoundLay.background =
            ZCBaseUtilKt.getColorDrawableWithDarkModeSupport(
                mActivity, R.color.map_report_bottom_records_found_container_bg,
                R.color.nine_percent_white
            )
        recordListHeaderDividerView.visibility = View.GONE
        recordListHeaderDividerView.background =
            ZCBaseUtilKt.getColorDrawableWithDarkModeSupport(
                mActivity,
                R.color.map_report_bottom_records_header_divider_color,
                R.color.twelve_percent_white
            )
        val themeTextColor =
            ZCBaseUtilKt.getThemeTextColor(mActivity)
        searchIconImg.setTextColor(themeTextColor)
        currentLocation.setTextColor(themeTextColor)
        // Raised above its siblings so the header draws on top of the map and panel.
        headerLayout.bringToFront()
        slidingLayout.isTouchEnabled = true
        // The panel starts hidden. handleRecordsRefreshUILogic collapses it once a records update
        // arrives with a status other than LOADING.
        slidingLayout.panelState =
            SlidingUpPanelLayout.PanelState.HIDDEN
        locationText.isEnabled = true
        // Not focusable at first, so a tap reaches the click listener. That listener enables focus
        // only when the network is available.
        locationText.isFocusable = false
        locationText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        val addressAutoCompleteAdapter =
            AddressAutoCompleteAdapter(
                mActivity, 10, false, locationText
            )
        lstviewLocation.adapter = addressAutoCompleteAdapter
        // Recent searches are kept as JSON in the user's private directory. Without the file the
        // list starts empty, and it is re-read when the search icon is tapped.
        val fileMapView =
            File(
                ZCFileUtil.getUserPrivateDirectory(),
                "RecentSearchesFile.json"
            )
        val recentSearchesResponse =
            if (fileMapView.exists()) {
                ZOHOCreator.readResponseFromFile(fileMapView)
            } else null
        // This is a var captured by the text watcher. When the search icon listener reassigns it,
        // the watcher sees the refreshed recent searches as well.
        var searchedAddressList =
            ZCBaseUtil.parseForSearchedAddress(recentSearchesResponse)
        val adapterForMapViewRecentSearches =
            AdapterForMapViewRecentSearches(
                mActivity, searchedAddressList, true
            )
        lstviewRecentSearches.adapter =
            adapterForMapViewRecentSearches
        // 100 is the fallback when no preference is stored. By getSelectedMapTypeViewId that code
        // is the basic view option.
        viewModel.mapType =
            ZCViewUtil.getMapTypePreference(
                mActivity, 100
            )
        // The Boolean result is ignored here, so viewModel.mapType keeps the stored preference
        // even when the subclass rejects it.
        setMapType(viewModel.mapType)
        mapTypeButton.setTextColor(themeTextColor)
        // Wraps the button's current background in a ripple selector with the map action corner
        // radius.
        mapTypeButton.background =
            ZCViewUtil.getRoundedSelector(
                mActivity.resources.getColor(com.zoho.creator.ui.report.base.R.color.black_ripple_color),
                mActivity.resources.getDimension(R.dimen.map_actions_btncorner).toInt(), mapTypeButton.background
            )
        // A tap on the records-found bar while the panel is collapsed first fits every marker on
        // screen and sets dragViewclicked, then passes the tap on to the panel.
        recordsFoundLay.setOnClickListener {
            if (slidingLayout.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                dragViewclicked = true
                showAllMarkersInScreen()
            }
            slidingLayout.dragViewListener()

        }
        slidingLayout.addPanelSlideListener(object :
          SlidingUpPanelLayout.PanelSlideListener {
            // Last offset seen, used to turn each slide callback into a delta. It starts at 0, the
            // fully collapsed offset.
            private var previousSlideOffset = 0.0f
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                val anchorPoint = slidingLayout.anchorPoint
                run {
                    // Above the anchor, with exactly one row whose tap action is a record summary,
                    // the summary replaces the list. scrollableView is switched each time so the
                    // panel coordinates its drag with whichever view is actually shown.
                    if (slideOffset > anchorPoint && swipeMenuListView.childCount == 1 && isTapActionIsViewRecord()) {
                        swipeMenuListView.visibility = View.GONE
                        summaryFragmentLayout.visibility = View.VISIBLE
                        slidingLayout.scrollableView = summaryFragmentLayout
                        return@run
                    }
                    swipeMenuListView.visibility = View.VISIBLE
                    summaryFragmentLayout.visibility = View.GONE
                    slidingLayout.scrollableView = swipeMenuListView
                }
                if (slideOffset < slidingLayout.anchorPoint && slideOffset > 0 && isRecordsFoundLayoutHided) {
                    // previousSlideOffset minus slideOffset is negative while the panel rises and
                    // positive while it falls. The records-found bar therefore slides up with the
                    // panel and comes back as it drops below the anchor.
                    changeTranslationYofSlidingLayout(previousSlideOffset - slideOffset)
                }
                previousSlideOffset = slideOffset
            }

            override fun onPanelStateChanged(
                panel: View,
                previousState: SlidingUpPanelLayout.PanelState,
                newState: SlidingUpPanelLayout.PanelState
            ) {
                // Touch is re-enabled on every state change. setSlidingLayoutTouch, called further
                // down, disables it again only for a collapsed panel with an empty list.
                slidingLayout.isTouchEnabled = true
                if (newState == SlidingUpPanelLayout.PanelState.ANCHORED || newState == SlidingUpPanelLayout.PanelState.BELOW_ANCHORED) {
                    // In the anchored states the map header fades out over 150 ms and becomes GONE
                    // at the end. Any other state makes it visible again and fades it back in over
                    // the same time.
                    mapHeaderLayout.animate().alpha(0f).setDuration(150)
                        .withEndAction { mapHeaderLayout.visibility = View.GONE }.start()
                    if (!dragViewclicked && !markerClicked && slidingLayout.previousSlideState != SlidingUpPanelLayout.PanelState.EXPANDED) {
                        if (!markerClicked) {
                            showAllMarkersInScreen()
                        } else {
                            markerClicked = false
                        }
                    }
                    // dragViewclicked is a one-shot flag set by the records-found bar click. That
                    // click already fitted the markers, so the anchored transition must not fit
                    // them again.
                    if (dragViewclicked) {
                        dragViewclicked = false
                    }
                } else {
                    mapHeaderLayout.visibility = View.VISIBLE
                    mapHeaderLayout.animate().alpha(1f).setDuration(150).start()
                }
                // Collapsing ends any marker selection, which restores the full record list. The
                // bar-hidden flag is cleared because a collapsed panel shows the bar in place.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    revertSelectedMarker()
                    isRecordsFoundLayoutHided = false
                }
                setSlidingLayoutTouch()
                if (newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                    if (isRecordsFoundLayoutHided) {
                        recordsFoundLay.visibility = View.VISIBLE
                        slidingAnimLayout.translationY = 0f
                    }
                    // The search icon hides the panel first and sets callAfterHidden. The search
                    // bar expands only once HIDDEN is reached, and expandLocSearchBar clears the
                    // flag.
                    if (callAfterHidden) {
                        expandLocSearchBar()
                    }
                }
                if (previousState != SlidingUpPanelLayout.PanelState.DRAGGING) {
                    // DRAGGING is never stored as the previous state. This lets the ANCHORED
                    // branch see whether the panel settled there coming down from EXPANDED, in
                    // which case the markers are not re-fitted.
                    slidingLayout.previousSlideState = previousState
                }
                // Fully expanded with the bar already slid away, the bar is removed from layout
                // and its container's translation reset to 0. Hiding the panel later brings the
                // bar back.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED && isRecordsFoundLayoutHided) {
                    recordsFoundLay.visibility = View.GONE
                    slidingAnimLayout.translationY = 0f
                }
            }
        })
        // Drops the marker selection and the location narrowing, then reloads around the current
        // camera centre and radius with actionID 1004. That ID drives this button's "Searching..."
        // animation.
        searchThisAreaTextView.setOnClickListener {
            setSelectedMarkerAsNull()
            viewModel
                .requireReportFromLiveData()
                .recInSpecificLocOFMap = false
            setMapValuesAndReloadRecords(1004)
        }
        // Ignored while the search overlay has made the map INVISIBLE, and during the one-second
        // window after a current-location move.
        currentLocationLay.setOnClickListener {
            if (mapViewContainer.visibility == View.VISIBLE) {
                if (!disableCurrentLoc) {
                    showPermissionDialogIfGeolocationEnabled(211, false)
                }
            }
        }
        locationText.setOnClickListener {
            if (ZCBaseUtil.isNetworkAvailable(mActivity)) {
                locationText.isFocusableInTouchMode = true
                locationText.requestFocus()
                locationText.isClickable = false
            } else {
                ZCToast.makeText(
                    mActivity,
                    mActivity.resources.getString(R.string.mapview_message_networkunavailable),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Only gaining focus is handled here. Closing the overlay is done by showSelectedLocation
        // and interceptBackPressed, which clear focus themselves.
        locationText.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    autoCompleteListLay.visibility = View.VISIBLE
                    mapViewContainer.visibility = View.INVISIBLE
                    (mActivity.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager).showSoftInput(
                        locationText, InputMethodManager.SHOW_IMPLICIT
                    )
                }
            }
        // Switches the overlay between suggestions and recent searches as the text changes. Only
        // afterTextChanged does any work.
        locationText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                // While the bar is expanded, the cancel button follows whether the text has any
                // non-blank characters.
                if (islocationTextvisible) {
                    // trim { it <= ' ' } treats spaces and all ASCII control characters as blank.
                    // The cancel button is shown only while the expanded search bar is visible.
                    if (s.toString().trim { it <= ' ' }.isNotEmpty()) {
                        searchCancelLay.visibility = View.VISIBLE
                    } else {
                        searchCancelLay.visibility = View.GONE
                    }
                }
                // The overlay is updated only while the field has focus. Text set in code after
                // focus is cleared therefore leaves the overlay alone.
                if (locationText.hasFocus()) {
                    if (autoCompleteListLay.visibility == View.GONE) {
                        autoCompleteListLay.visibility = View.VISIBLE
                        mapViewContainer.visibility = View.INVISIBLE
                    }
                    if (s.toString().trim { it <= ' ' }.isNotEmpty()) {
                        lstviewLocation.visibility =
                            View.VISIBLE
                        historyAndSearchLayout.visibility =
                            View.VISIBLE
                        lstviewRecentSearches.visibility =
                            View.GONE
                        recentSearches.visibility = View.GONE
                    } else {
                        lstviewLocation.visibility = View.GONE
                        recentSearches.visibility =
                            View.VISIBLE
                        if (searchedAddressList.isEmpty()) {
                            lstviewRecentSearches.visibility =
                                View.GONE
                            recentSearches.setText(
                                R.string.mapview_message_norecentsearch
                            )
                            historyAndSearchLayout.visibility =
                                View.GONE
                        } else {
                            historyAndSearchLayout.visibility =
                                View.VISIBLE
                            recentSearches.setText(
                                R.string.mapview_message_recentsearch
                            )
                            lstviewRecentSearches.visibility =
                                View.VISIBLE
                        }
                    }
                    // Android's Filter runs filtering off the main thread and publishes results to
                    // the adapter later. A fast typist can trigger several filters, and the last
                    // published result is what remains.
                    addressAutoCompleteAdapter.filter.filter(
                        s.toString()
                    )
                    lstviewLocation.adapter = addressAutoCompleteAdapter
                }
            }
        })
        // Clearing the text lets the watcher hide the cancel button and switch back to recent
        // searches.
        searchCancelLay.setOnClickListener { locationText.setText("") }
        // One listener serves both lists. Each item is expected to be a SearchedAddress, and any
        // other item type fails the cast.
        val listener =
            AdapterView.OnItemClickListener { a, _, position, _ ->
                showSelectedLocation(
                    a.getItemAtPosition(position) as SearchedAddress
                )
            }
        lstviewLocation.onItemClickListener = listener
        lstviewRecentSearches.onItemClickListener = listener
        // Tapping the empty area of the overlay hides the keyboard only. The overlay stays open.
        autoCompleteListLay.setOnClickListener { hideKeyboard() }
        searchIconLay.setOnClickListener {
            recentSearches.visibility = View.VISIBLE
            lstviewLocation.visibility = View.GONE
            // The recent-searches file is re-read on every search icon tap, so addresses saved by
            // showSelectedLocation appear the next time.
            if (fileMapView.exists()) {
                searchedAddressList =
                    ZCBaseUtil.parseForSearchedAddress(
                        ZOHOCreator.readResponseFromFile(fileMapView)
                    )
                adapterForMapViewRecentSearches.updateSearchedAddressList(
                    searchedAddressList
                )
            }
            if (searchedAddressList.isEmpty()) {
                lstviewRecentSearches.visibility = View.GONE
                recentSearches.setText(
                    R.string.mapview_message_norecentsearch
                )
                historyAndSearchLayout.visibility = View.GONE
            } else {
                historyAndSearchLayout.visibility = View.VISIBLE
                recentSearches.setText(
                    R.string.mapview_message_recentsearch
                )
                lstviewRecentSearches.visibility = View.VISIBLE
            }
            // The search bar expands at once when the panel is already hidden. Otherwise the panel
            // is hidden first and the expansion is deferred through callAfterHidden.
            if (slidingLayout.panelState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                expandLocSearchBar()
            } else {
                callAfterHidden = true
                slidingLayout.panelState =
                    SlidingUpPanelLayout.PanelState.HIDDEN
            }
        }
        val mapTypeOptionsContainer =
            mapTypeLayout.findViewById<ViewGroup>(R.id.maptype_options_container)
        // Maps each option view to its map type code: basic 100, satellite 101, terrain 103. A tap
        // on an unknown view keeps the current type, so nothing happens.
        val mapTypeOptionListener =
            View.OnClickListener { v ->
                var mapType = viewModel.mapType
                if (v.id == R.id.maptype_option_basicview) {
                    mapType = 100
                } else if (v.id == R.id.maptype_option_satelliteview) {
                    mapType = 101
                } else if (v.id == R.id.maptype_option_terrainview) {
                    mapType = 103
                }
                // The preference is saved and the selection highlight moved only when setMapType
                // accepts the type. Otherwise viewModel.mapType keeps its old value. Codes 100,
                // 101 and 103 must match getSelectedMapTypeViewId.
                if (mapType != viewModel.mapType) {
                    if (setMapType(mapType)) {
                        viewModel.mapType = mapType
                        ZCViewUtil.updateUserSpecificReportPreference(mActivity, "MapType", viewModel.mapType)
                        for (i in 0 until mapTypeOptionsContainer.childCount) {
                            val child = mapTypeOptionsContainer.getChildAt(i)
                            child.isSelected = child.id == v.id
                        }
                        // Animates the options MotionLayout back to its start state after a
                        // successful switch.
                        mapTypeLayout.transitionToStart()
                    }
                }
            }
        // Marks the option matching the current map type. A code without an option returns -1, so
        // no option is marked.
        val selectedMapTypeViewId =
            getSelectedMapTypeViewId()
        for (i in 0 until mapTypeOptionsContainer.childCount) {
            val child = mapTypeOptionsContainer.getChildAt(i)
            child.setOnClickListener(mapTypeOptionListener)
            // A fresh drawable is built for each child so the options do not share one drawable's
            // state.
            child.background = getMapTypeOptionsSelectorDrawable()
            child.isSelected = child.id == selectedMapTypeViewId
        }
        // Collapses the map type options when a touch lands outside them
        mActivity.addOutsideTouchTarget(MapTypeTouchTarget(mapTypeOptionsContainer, this))
        // The list helper creates the adapter for swipeMenuListView and asks for an action handler
        // through provideActionHandler. Each request creates a new handler bound to the given
        // report and stores it in reportActionHandler.
        listViewImplHelperForRecyclerView =
            ListViewImplHelperForRecyclerView(
                mActivity, this, viewLifecycleOwner, swipeMenuListView, listViewModelHelperImpl,
                object :
                  ListViewImplHelperForRecyclerView.ClientHelper {
                    override fun provideActionHandler(report: ZCReport): ReportActionHandler {
                        reportActionHandler =
                            ReportActionHandler(
                                mActivity, this@MapReportFragment, viewModel.getZcComponent(),
                                report, this@MapReportFragment
                            )

                        return reportActionHandler!!
                    }

                }

            )
        // addObservers needs the list helper created just above. Its success branch hands the
        // report to that helper through a safe call, which would otherwise do nothing.
        addObservers(view)
        doInitialHandling()
        initializeMap()
        // The builder is null for containers other than the two defaults, and then none of this
        // container UI is set up.
        fragmentContainerUIBuilderImpl?.onFragmentViewCreated(
            view,
            view.parent as? ViewGroup
        )
        fragmentContainerUIBuilderImpl?.configureTitleView(
            viewModel.getZcComponent()!!.componentName
        )

    }

    /**
     * The menu is built only after a report is loaded. performActionsAfterRecordsUpdate
     * invalidates the options menu, so it is rebuilt once records arrive.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val reportFromLiveData = viewModel.getReportFromLiveData()
        if (reportFromLiveData == null
            || viewModel.getZcApp() == null
            || viewModel.getZcComponent() == null
        ) {
            return
        }
        fragmentContainerUIBuilderImpl?.onCreateOptionsMenu(
            menu,
            inflater,
            viewModel.getZcApp()!!,
            viewModel.getZcComponent()!!,
            reportFromLiveData,
            requireView(),
            mapReportFragmentHelper
        )
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        if (viewContainer.type ==
            ZCComponentViewContainer.Type.DEFAULT_ACTIVITY_CONTAINER
        ) {
            // The enable state set by enableActions is applied to menu items only in the default
            // activity container.
            val size = menu.size()
            for (index in 0 until size) {
                // Null items are skipped.
                val item = menu.getItem(index) ?: continue
                item.isEnabled = _menuEnableState
                item.actionView?.isEnabled = _menuEnableState
            }
        }
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Called from onCreateView only after the permission and Play services checks pass. The
     * returned view is placed inside mapViewContainer.
     */
    abstract fun getMapView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?

    private fun doInitialHandling() {
        // There are three start paths. A cached view is posted directly with actionID 1003. A
        // configured current location waits for the location fix before any fetch. Otherwise the
        // report is fetched through the cache with the current network state.
        arguments?.run {
            val isViewFetchedFromCache =
                getBoolean("IS_FETCHED_VIEW_FROM_CACHE", false)
            val requireUpdateLocation =
                getBoolean("IS_CURRENT_LOCATION_CONFIGURED_FOR_MAP_REPORT", false)
            // With no customisation every start path uses the default properties. Only the
            // cached-view path tags them with 1003.
            val asyncProperties = viewModel.asyncProperties {}.apply {
                if (isViewFetchedFromCache) {
                    actionID = 1003
                }
            }
            if (isViewFetchedFromCache) {
                // postValue hands the holder to the main thread later. The report observer then
                // reads actionID 1003 and treats the result as cached. The report comes from
                // reportToLoad, or else from the global current view.
                viewModel.reportLiveData.postValue(
                    Resource.success(
                        ReportBaseViewModel.ReportObjectHolder(
                            reportToLoad
                                ?: ZOHOCreator.getCurrentView()!!,
                            false,
                            false
                        ),
                        asyncProperties
                    )
                )
            } else if (requireUpdateLocation) {
                showPermissionDialogIfGeolocationEnabled(211, true)
            } else {
                viewModel.fetchReportFromCache(
                    viewModel.getZcComponent()!!,
                    ZCBaseUtil.isNetworkAvailable(
                        mActivity
                    ),
                    asyncProperties
                )
            }
        }
    }

    /**
     * Called at the end of onViewCreated, after the observers are registered and the first load
     * has started.
     */
    abstract fun initializeMap()

    /**
     * Registers three observers tied to the view's lifecycle: loaded reports, record updates and
     * action results. They stop when the view is destroyed.
     */
    private fun addObservers(view: View) {
        viewModel.reportLiveData.observe(
            viewLifecycleOwner
        ) { resource ->
            val isFetchedFromCache = resource.asyncProperties.actionID == 1003
                || resource.data?.isFromCache == true
            if (resource.status == ResourceStatus.SUCCESS) {
                // The holder and a ReportLoadedAction carrying the cache flag go to the list
                // helper, which updates the report asynchronously.
                listViewImplHelperForRecyclerView?.updateReportAsync(
                    resource.data!!, ReportLoadedAction(this, isFetchedFromCache)
                )
            } else if (
                resource.status == ResourceStatus.ERROR
            ) {
                // For exception type 3300 the component's custom location is dropped and the
                // device location is requested instead of showing the error.
                if (resource.zcException?.type == 3300) {
                    val component: ZCComponent? =
                        viewModel.getZcComponent()
                    component?.isCustomLocation = false
                    showPermissionDialogIfGeolocationEnabled(211, true)
                } else {
                    ZCBaseUtilKt.doDefaultHandlingForError(
                        mActivity, view, resource.zcException!!,
                        view.findViewById<RelativeLayout>(R.id.networkerrorlayout),
                        resource.asyncProperties
                    )

                    // The last argument is true only for the first failure of a non-cached fetch.
                    // isInitialFetchCompleted is then updated so later failures do not report it
                    // again.
                    dispatchReportLoadedState(
                        mActivity,
                        null, resource.zcException,
                        !isFetchedFromCache
                            && viewModel.isInitialFetchCompleted.not()
                    )

                    viewModel.isInitialFetchCompleted = !isFetchedFromCache
                }
            }
        }
        // Generic status handling for the screen runs first, then the panel and search UI for this
        // update.
        viewModel.recordsUpdated.observerEvent(viewLifecycleOwner) { resource ->
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(
                mActivity, view, resource
            )
            val records = resource.data
            // Runs for every status so the panel and search indicators follow LOADING. Markers and
            // the list are rebuilt only on success with data.
            handleRecordsRefreshUILogic(resource)
            if (resource.status == ResourceStatus.SUCCESS &&
                records != null
            ) {
                performActionsAfterRecordsUpdate()
            }
        }
        // Action results are handled only on success, and the data is asserted non-null. false
        // tells the handler that no network refresh is needed.
        viewModel.actionResultLiveData.observerEvent(viewLifecycleOwner) { resource ->
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(
                mActivity, view, resource
            )
            if (resource.status == ResourceStatus.SUCCESS) {
                handleActionAfterExecutingZCAction(
                    resource.data!!,
                    false, resource.asyncProperties
                )
            }
        }
    }

    /**
     * Rebuilds the screen for a newly loaded report. It resets the search indicators and collapses
     * the panel, copies the component's coordinates into the report unless a custom location is
     * used, styles the list, prunes menu actions, sets up custom filters, re-centres the map, and
     * then refreshes markers and the list.
     */
    internal fun performOnReportUpdate() {
        slidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        searchCancelLay.visibility = View.GONE
        searchProgress.visibility = View.GONE
        searchCancelTxtView.visibility = View.VISIBLE
        doNotConsiderMapMovement = false
        val zcReport =
            viewModel.requireReportFromLiveData()
        zcReport.apply {
            viewModel.getZcComponent()?.let { component ->
                if (component.isCustomLocation.not()) {
                    latitude = component.latitude
                    longitude = component.longitude
                }
            }
            zcRecords = records
            // Padded reports get a card-like list background without the header divider. Other
            // reports show the divider over a list-type background.
            if (isPadding) {
                recordListHeaderDividerView.visibility = View.GONE
                recordsListLayout.background =
                    ZCBaseUtilKt.getColorDrawableWithDarkModeSupportUsingColorInt(
                        ContextCompat.getColor(
                            mActivity,
                            R.color.map_report_recordlisting_cardview_bgcolor
                        ),
                        ContextCompat.getColor(
                            mActivity,
                            R.color.five_percent_white
                        )
                    )
            } else {
                recordListHeaderDividerView.visibility = View.VISIBLE
                recordsListLayout.background =
                    ZCBaseUtilKt.getColorDrawableWithDarkModeSupport(
                        mActivity,
                        R.color.map_report_bottom_records_container_bg_for_list_type,
                        R.color.five_percent_white
                    )
            }
        }
        // Must run before the custom filter view and the menu are built from this report's action
        // lists.
        filterUnSupportedNavigationActions(zcReport)
        // With no custom filters the filter view is removed. Otherwise choosing a filter stores it
        // on the report and reloads records with the current map values.
        if (zcReport.customFilters.isNullOrEmpty()) {
            fragmentContainerUIBuilderImpl?.removeCustomFilterView(zcReport)
        } else {
            fragmentContainerUIBuilderImpl?.setCustomFilterView(
                zcReport
            ) { customFilter: ZCCustomFilter? ->
                zcReport.setSelectedCustomFilter(customFilter)
                initiateRecordsRefresh()
            }
        }
        loadMapNew()
        performActionsAfterRecordsUpdate()
    }

    private fun handleRecordsRefreshUILogic(resource: Resource<List<ZCRecord>>) {
        val asyncProperties = resource.asyncProperties
        // LOADING hides the panel and any other status collapses it. actionID 1004 comes only from
        // the search-this-area button and drives its text animation. Other reloads use the default
        // 1005 and show the spinner in the cancel slot.
        if (resource.status == ResourceStatus.LOADING) {
            slidingLayout.panelState =
                SlidingUpPanelLayout.PanelState.HIDDEN
            if (asyncProperties.actionID == 1005) {
                searchCancelLay.visibility = View.VISIBLE
                searchProgress.visibility = View.VISIBLE
                searchCancelTxtView.visibility = View.GONE
            } else if (asyncProperties.actionID == 1004) {
                searchingTextAnim()
            }
        } else {
            slidingLayout.panelState =
                SlidingUpPanelLayout.PanelState.COLLAPSED
            if (asyncProperties.actionID == 1005) {
                searchCancelLay.visibility = View.GONE
                searchProgress.visibility = View.GONE
                searchCancelTxtView.visibility = View.VISIBLE
            } else if (asyncProperties.actionID == 1004) {
                searchingFadeOutAnim()
            }
        }
    }

    private fun performActionsAfterRecordsUpdate() {
        val zcReport =
            viewModel.requireReportFromLiveData()
        // The order matters. Old markers are cleared before zcRecords is replaced, and the adapter
        // is filled before showRecordsAfterFetch binds its first row. The summary and the menu
        // come last.
        removeMarkers()
        zcRecords = ZCViewUtil.getRecords(zcReport)
        addMarkers()
        updateAdapter(zcRecords)
        setRecordsFoundText()
        showRecordsAfterFetch()
        setSlidingLayoutTouch()
        loadSummaryIfRequired()
        mActivity.invalidateOptionsMenu()
    }

    /**
     * Called before zcRecords is replaced, so the old markers are cleared before new ones are
     * added.
     */
    abstract fun removeMarkers()

    /**
     * Called right after zcRecords is refreshed from the report.
     */
    abstract fun addMarkers()

    /**
     * Draws a location point. Both callers in this class pass true for isCurrentLocation:
     * loadMapNew with the component's coordinates, and goToCurrentLocation with a device fix.
     */
    abstract fun plotLocationOnMap(
        lati: Double, longi: Double,
        isCurrentLocation: Boolean
    )

    /**
     * By default reloads records around the current camera position with actionID 1005.
     * goToCurrentLocation calls it after the camera has moved, and subclasses may replace it.
     */
    protected open fun showPointersClickedAction() {
        setMapValuesAndReloadRecords()
    }

    /**
     * Reads the radius and centre from the subclass at call time, so callers must wait until the
     * camera is in its final position. The default 1005 shows the spinner in the cancel slot while
     * loading.
     */
    private fun setMapValuesAndReloadRecords(actionId: Int = 1005) {
        val asyncProperties =
            viewModel.asyncProperties { actionID = actionId }
        viewModel.setMapValuesAndReload(
            getRadius(),
            getMapLatitude(),
            getMapLongitude(),
            asyncProperties
        )
    }

    /**
     * Reloads without changing the map values, so it uses whatever centre and radius the view
     * model already holds. For example, showSelectedLocation sets them first through setMapValues.
     */
    private fun initiateRecordsRefresh() {
        val asyncProperties =
            viewModel.asyncProperties {}
        viewModel.reloadRecords(asyncProperties)
    }

    /**
     * Re-centres the map on the component's coordinates at a zoom derived from its radius. For
     * example, a radius of "2" miles is 3218.688 m, which gives 16 − log2(6.44) ≈ 13.31, then
     * 14.31 after the +1.
     */
    private fun loadMapNew() {
        val zoomLevel: Float
        val zcComponent =
            viewModel.getZcComponent()!!
        // distanceUnit 1 means the radius is in miles; anything else is treated as kilometres.
        if (zcComponent.distanceUnit == 1) {
            zoomLevel =
                getZoomLevel(convertMilesToMeters(zcComponent.mapRadius))
        } else {
            zoomLevel =
                getZoomLevel(convertKmsToMeters(zcComponent.mapRadius))
        }
        if (!zcComponent.isCustomLocation) {
            plotLocationOnMap(
                zcComponent.latitude, zcComponent.longitude, true
            )
        }
        // The camera animates over 1500 ms. The Float zoom is widened to Double for the subclass
        // API.
        animateCameraToPosition(
            zcComponent.latitude,
            zcComponent.longitude,
            zoomLevel.toDouble(),
            1500
        )
        setMapListeners()
    }

    /**
     * The duration is in milliseconds. Callers here use 1500, 1000 and 500 ms, and
     * showSelectedLocation passes -1.0 as the zoom level.
     */
    abstract fun animateCameraToPosition(
        lati: Double, longi: Double, zoomlevel: Double,
        duration: Int
    )

    /**
     * Called at the end of every loadMapNew, which means on every report update and every loadMap
     * call.
     */
    abstract fun setMapListeners()

    /**
     * Re-centres the map at once. The component is read before the delay, so the deferred cache
     * fetch uses that component.
     */
    fun loadMap() {
        loadMapNew()
        val zcComponent = viewModel.getZcComponent()!!
        if (viewModel.getReportFromLiveData() == null) {
            // When no report is loaded yet, the cache fetch starts 1500 ms later, the same length
            // as the camera animation above.
            Handler().postDelayed(
                {
                    val loadMapAsyncProperties = viewModel.asyncProperties {}
                    viewModel.fetchReportFromCache(
                        zcComponent, ZCBaseUtil.isNetworkAvailable(mActivity),
                        loadMapAsyncProperties
                    )
                },
                1500L
            )
        }
    }

    /**
     * Handles a chosen suggestion or recent search. It saves the address to recent searches,
     * collapses the bar, closes the overlay and keyboard, and, when a report is loaded, moves the
     * camera there and reloads records.
     */
    private fun showSelectedLocation(address: SearchedAddress) {
        ZCBaseUtil.updateRecentSearchedAddressesInMapView(
            address.jsonValueOfAddress, 10
        )
        // Set before collapsing the bar, because the collapse animation restores searchThisArea
        // from this field at its start.
        searchThisAreaVisibility = View.GONE
        animateLocationSearchBar(true)
        hideKeyboard()
        autoCompleteListLay.visibility = View.GONE
        mapViewContainer.visibility = View.VISIBLE
        locationText.isFocusable = false
        locationText.isClickable = true
        locationText.clearFocus()
        // The camera move below is programmatic, so the next camera-idle event must not show
        // "search this area".
        doNotConsiderMapMovement = true
        if (viewModel.getReportFromLiveData() != null) {
            viewModel.setMapValues(
                getRadius(), address.lat, address.lon
            )
            animateCameraToPosition(
                address.lat, address.lon, -1.0,
                1500
            )
            initiateRecordsRefresh()
        }
        // Set last, after focus is cleared and the bar is marked collapsed. The text watcher
        // therefore neither reopens the overlay nor shows the cancel button.
        locationText.setText(address.displayAddress)
    }

    /**
     * Hides the records-found bar by sliding slidingAnimLayout up by the bar's height, or shows it
     * by sliding back to 0. Both run for 300 ms. For example, with a 150 px bar it moves between 0
     * and −150.
     */
    private fun objectAnimateRecordsFoundLayout(show: Boolean) {
        if (recordsCountLayoutheight == 0) {
            recordsCountLayoutheight = recordsFoundLay.height
        }
        if (show) {
            // isRecordsFoundLayoutHided changes only when the 300 ms animation ends, so a second
            // call within that time animates again. The bar's height is cached from its first
            // non-zero value.
            if (isRecordsFoundLayoutHided) {
                val animation =
                    ObjectAnimator.ofFloat(
                        slidingAnimLayout,
                        "translationY",
                        -recordsCountLayoutheight.toFloat(),
                        0f
                    )

                val animatorSet = AnimatorSet()
                animatorSet.play(animation)
                animatorSet.duration = 300
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(anim: Animator) {
                        recordsFoundLay.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(anim: Animator) {
                        isRecordsFoundLayoutHided = false
                    }

                    override fun onAnimationCancel(anim: Animator) {}

                    override fun onAnimationRepeat(anim: Animator) {}
                })
                animation.start()
                animatorSet.start()
            }
        } else {
            if (isRecordsFoundLayoutHided.not()) {
                val animation = ObjectAnimator.ofFloat(
                    slidingAnimLayout, "translationY", 0f,
                    -recordsCountLayoutheight.toFloat()
                )
                val animatorSet = AnimatorSet()
                animatorSet.play(animation)
                animatorSet.duration = 300
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(anim: Animator) {}

                    override fun onAnimationEnd(anim: Animator) {
                        isRecordsFoundLayoutHided = true
                    }

                    override fun onAnimationCancel(anim: Animator) {}
                    override fun onAnimationRepeat(anim: Animator) {}
                })
                animation.start()
                animatorSet.start()
            }
        }
    }

    /**
     * Open hook around the bar animation. markerClickAction calls it with false to slide the bar
     * away as the panel anchors.
     */
    open fun changeRecordsFoundLayoutVisibility(show: Boolean) {
        objectAnimateRecordsFoundLayout(show)
    }

    private fun getSelectedMapTypeViewId(): Int {
        val mapType: Int = viewModel.mapType
        // Any other code returns -1, which matches no option, so no option is drawn as selected.
        when (mapType) {
            100
            -> return R.id.maptype_option_basicview
            101
            -> return R.id.maptype_option_satelliteview
            103
            -> return R.id.maptype_option_terrainview
            else -> return -1
        }
    }

    /**
     * Only the selected state has a layer, so unselected options show just the ripple and selected
     * ones get a faint theme-coloured fill. A new drawable is built on each call.
     */
    private fun getMapTypeOptionsSelectorDrawable(): Drawable? {
        val stateListDrawable = StateListDrawable()
        val themeTextColor =
            ZCBaseUtilKt.getThemeTextColor(mActivity)
        val gradientDrawable =
            ZCViewUtil.getGradientDrawable(themeTextColor, 0, 0)
        // Alpha 30 out of 255 gives the selected option a tint of roughly 12% of the theme text
        // colour.
        gradientDrawable.alpha = 30
        stateListDrawable
            .addState(
                intArrayOf(android.R.attr.state_selected),
                gradientDrawable
            )
        return ZCViewUtil.getRoundedSelector(
            mActivity.resources.getColor(com.zoho.creator.ui.report.base.R.color.black_ripple_color), 0,
            stateListDrawable
        )
    }

    private fun changeTranslationYofSlidingLayout(offSet: Float) {
        recordsFoundLay.visibility = View.VISIBLE
        var offSet = offSet
        // The slide delta is a fraction of the panel range, turned into pixels with the map
        // container's bottom. For example, a delta of 0.05 with bottom 2000 moves the bar 100 px.
        // The result is clamped to [-recordsCountLayoutheight, 0].
        offSet = slidingAnimLayout.translationY + getHeightFromOffset(offSet)
        if (offSet > 0) {
            offSet = 0f
        }
        if (offSet < -recordsCountLayoutheight.toFloat()) {
            offSet = -recordsCountLayoutheight.toFloat()
        }
        if (offSet <= 0) {
            slidingAnimLayout.translationY = offSet
        }
    }

    /**
     * mapViewContainer.bottom is the container's bottom edge in pixels in its parent's
     * coordinates. Before layout it is 0, and then so is every result.
     */
    private fun getHeightFromOffset(offSet: Float): Float {
        return offSet * mapViewContainer.bottom.toFloat()
    }

    /**
     * Called after each state change and after each records update, so an empty result can never
     * be dragged open from collapsed.
     */
    private fun setSlidingLayoutTouch() {
        slidingLayout.isTouchEnabled = true
        if (slidingLayout.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            // Dragging is disabled only for a collapsed panel with an empty list. A null list
            // keeps touch enabled.
            if (zcRecords != null && zcRecords?.size == 0) {
                slidingLayout.isTouchEnabled = false
            }
        }
    }

    /**
     * Clears callAfterHidden first so a later HIDDEN state does not expand the bar a second time.
     */
    private fun expandLocSearchBar() {
        callAfterHidden = false
        animateLocationSearchBar(false)
        if (locationText.hasFocus().not()) {
            locationText.isFocusableInTouchMode = true
            // Focus is requested 100 ms later, after the width animation starts. Gaining focus
            // runs the focus listener, which opens the keyboard.
            locationText.postDelayed({
                locationText.requestFocus()
                locationText.isClickable = false
                autoCompleteListLay.visibility = View.VISIBLE
                mapViewContainer.visibility = View.INVISIBLE
            }, 100)
        }
    }

    /**
     * An AlphaAnimation changes only how the view is drawn, so the view is made GONE explicitly
     * when the fade ends.
     */
    private fun searchingFadeOutAnim() {
        if (searchThisArea.visibility == View.VISIBLE) {
            val fadeOut = AlphaAnimation(
                1f, 0f
            )
            fadeOut.interpolator = AccelerateInterpolator()
            fadeOut.duration = 300
            fadeOut.setAnimationListener(object :
                Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                // The label is restored after fading out, because searchingTextAnim replaced it
                // with "Searching...".
                override fun onAnimationEnd(animation: Animation) {
                    searchThisArea.visibility = View.GONE
                    searchThisAreaTextView
                        .setText(R.string.mapview_message_searchthisarea)
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            searchThisArea.startAnimation(fadeOut)
        }
    }

    companion object {

        /**
         * Mutates the report's action lists in place. The navigation menu keeps only ADD actions.
         * When the report has filters, every FILTER action of the header menu is then inserted at
         * index 0 of the navigation menu, so several of them end up in reverse order. Calling this
         * again on the same report does not pile up FILTER entries, because the first loop strips
         * them before the second loop re-inserts them.
         */
        private fun filterUnSupportedNavigationActions(zcReport: ZCReport) {
            var navigationMenuAction =
                zcReport.navigationMenuAction
            if (navigationMenuAction != null && !navigationMenuAction.actions.isNullOrEmpty()) {
                val actionsIterator: MutableIterator<ZCAction> =
                    navigationMenuAction.actions.iterator()
                while (actionsIterator.hasNext()) {
                    if (actionsIterator.next().type !=
                        ZCActionType.ADD
                    ) {
                        actionsIterator.remove()
                    }
                }
            }
            navigationMenuAction = zcReport.headerMenuAction
            val filters = zcReport.filters
            if (!filters.isNullOrEmpty() && navigationMenuAction != null) {
                if (!navigationMenuAction.actions.isNullOrEmpty()) {
                    val actionsIterator: Iterator<ZCAction> =
                        navigationMenuAction.actions.iterator()
                    while (actionsIterator.hasNext()) {
                        val action = actionsIterator.next()
                        if (action.type == ZCActionType.FILTER) {
                            zcReport.navigationMenuAction?.actions?.add(
                                0,
                                action
                            )
                        }
                    }
                }
            }
        }

        /**
         * Uses the international mile of 1609.344 m. For example, "3" gives 4828.032 m.
         * Non-numeric text throws NumberFormatException.
         */
        fun convertMilesToMeters(
            radius: String
        ): Double {
            return radius.toDouble() * 1609.344
        }

        fun convertKmsToMeters(radius: String): Double {
            // For example, "5" km gives 5000.0 m. Text that is not a number throws
            // NumberFormatException.
            return radius.toDouble() * 1000
        }

        fun getZoomLevel(mRadius: Double): Float {
            // Each doubling of the radius lowers the zoom by one level, and 500 m maps to 16
            // before the final +1. So 500 m gives 17, 1000 m gives 16 and 4000 m gives 14. A
            // radius of 0 yields positive infinity and a negative radius yields NaN.
            val zoomLevel = (16 - ln(mRadius / 500.0) / ln(2.0)).toFloat()
            return zoomLevel + 1
        }

        fun CalculationByDistance(
            latitude1: Double, longitude1: Double,
            latitude2: Double, longitude2: Double
        ): Double {
            // Radius is an Int, and multiplying it by the Double c gives a Double in kilometres.
            val Radius = 6371
            val dLat = Math.toRadians(latitude2 - latitude1)
            val dLong = Math.toRadians(longitude2 - longitude1)
            val a = sin(dLat / 2) * sin(dLat / 2) + (cos(
                Math.toRadians(latitude1)
            )
                    * cos(Math.toRadians(latitude2)) * sin(dLong / 2) * sin(dLong / 2))
            // Haversine great-circle distance on a sphere of radius 6371 km, so the result is in
            // kilometres. For example, one degree of latitude along a meridian gives 6371 × π /
            // 180 ≈ 111.19 km.
            val c = 2 * asin(sqrt(a))
            return Radius * c
        }
    }

    /**
     * Fades the search-this-area label out over 100 ms, swaps in the searching text followed by
     * "...", then fades it back in over 200 ms. searchingFadeOutAnim restores the original label.
     */
    private fun searchingTextAnim() {
        val fadeOutSearchText =
            AlphaAnimation(1f, 0f)
        fadeOutSearchText.duration = 100
        val fadeInSearchText =
            AlphaAnimation(0f, 1f)
        fadeInSearchText.duration = 200
        fadeOutSearchText
            .setAnimationListener(object :
                Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    searchThisAreaTextView.text =
                        mActivity.resources.getString(R.string.mapview_message_searching) + "..."
                    searchThisAreaTextView
                        .startAnimation(fadeInSearchText)
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        searchThisAreaTextView.startAnimation(fadeOutSearchText)
    }

    /**
     * Returns false when no report is loaded or the report has no quick-view tap action.
     */
    private fun isTapActionIsViewRecord(): Boolean {
        val zcReport =
            viewModel.getReportFromLiveData()
        if (zcReport != null && zcReport.quickViewOnTapRecordAction != null
        ) {
            val zcQuickViewOnTapAction =
                zcReport.quickViewOnTapRecordAction
            // Only the first quick-view tap action is considered. It must be a RECORD_SUMMARY for
            // the summary view to be used.
            return !zcQuickViewOnTapAction.actions.isNullOrEmpty() && zcQuickViewOnTapAction.actions[0].type ==
                ZCActionType.RECORD_SUMMARY
        }
        return false
    }

    /**
     * Called when the records-found bar is tapped while collapsed, and when the panel settles
     * anchored without a marker click.
     */
    abstract fun showAllMarkersInScreen()

    /**
     * Nothing happens when no view in the activity has focus. The keyboard is hidden through the
     * focused view's window token.
     */
    protected open fun hideKeyboard() {
        if (mActivity.currentFocus != null) {
            val imm = mActivity.application
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mActivity.currentFocus!!.windowToken, 0)
        }
    }

    /**
     * The counts come from the report's records and the subclass's marker count. For example, 5
     * records on 3 markers with no selection use the "results found in locations" text with "5"
     * and "3". With no report loaded the text is left unchanged.
     */
    protected open fun setRecordsFoundText() {
        val recordList = viewModel.getReportFromLiveData()?.records
        if (recordList != null) {
            // Several records can share one marker location, so the marker count and the record
            // count are reported separately. Once a marker is selected, the "in this location"
            // texts are used instead.
            val markersSize = getMarkersSize()
            val recordsSize = recordList.size
            if (recordsSize == 0) {
                recordsFoundTextView
                    .setText(
                        mActivity.resources.getString(R.string.mapview_message_noresults)
                    )
            } else if (selectedMarkerLoc == null) {
                if (recordsSize == 1) {
                    recordsFoundTextView
                        .setText(
                            mActivity.resources
                                .getString(R.string.mapview_message_resultfound, "$recordsSize")
                        )
                } else if (markersSize == recordsSize) {
                    recordsFoundTextView
                        .setText(
                            mActivity.resources
                                .getString(R.string.mapview_message_results, "$recordsSize")
                        )
                } else if (markersSize == 1) {
                    recordsFoundTextView
                        .setText(
                            mActivity.resources
                                .getString(
                                    R.string.mapview_message_resultsfoundinlocation,
                                    "$recordsSize",
                                    "$markersSize"
                                )
                        )
                } else {
                    recordsFoundTextView.setText(
                        mActivity.resources.getString(
                            R.string.mapview_message_resultsfoundinlocations,
                            "$recordsSize", "$markersSize"
                        )
                    )
                }
            } else if (recordsSize == 1) {
                recordsFoundTextView
                    .setText(
                        mActivity.resources.getString(
                            R.string.mapview_message_resultfoundinthislocation,
                            "$recordsSize"
                        )
                    )
            } else {
                recordsFoundTextView
                    .setText(
                        mActivity.resources.getString(
                            R.string.mapview_message_resultsfoundinthislocation,
                            "$recordsSize"
                        )
                    )
            }
        }
    }

    /**
     * Sizes the panel from a measured first row. It sets the parallax offset, the slide-up layout
     * height and the anchor point. An empty or null list leaves the previous sizing in place.
     */
    private fun showRecordsAfterFetch() {
        if (zcRecords != null) {
            if (zcRecords!!.size != 0) {
                val viewHolder: RecyclerView.ViewHolder =
                    listViewImplHelperForRecyclerView!!.getAdapter()!!.run {
                        val viewHolder =
                            onCreateViewHolder(
                                swipeMenuListView,
                                getItemViewType(0)
                            )
                        onBindViewHolder(viewHolder, 0)
                        viewHolder
                    }
                // measure(0, 0) measures with UNSPECIFIED specs, so the row reports its natural
                // height. The row comes from a throwaway view holder bound to position 0, which
                // needs the adapter to be filled already.
                viewHolder.itemView.measure(0, 0)
                var totHeight = viewHolder.itemView.measuredHeight
                // Peek height is sized in rows: 2.5 rows when there are more than two records, 2
                // rows for two, 1 row for one. A 200 px row gives 500, 400 or 200 px.
                if (zcRecords!!.size > 2) {
                    totHeight = (totHeight * 2.5).toInt()
                } else if (zcRecords!!.size == 2) {
                    totHeight *= 2
                }
                val actStackHeight: Int
                if (viewContainer.type == ZCComponentViewContainer.Type.DEFAULT_ACTIVITY_CONTAINER) {
                    // In an activity container the list is capped so it cannot rise above the map
                    // bottom minus a screen width and the panel header. For example, bottom 2000,
                    // width 1080 and panel 120 give a cap of 800 px.
                    actStackHeight =
                        mapViewContainer.bottom - screenWidth - slidingLayout.panelHeight
                    if (totHeight > actStackHeight) {
                        totHeight = actStackHeight
                    }
                } else {
                    // Outside an activity container the height is exactly one row plus the panel
                    // header, replacing the row-based total. For example, a 200 px row and a 120
                    // px header give 320 px.
                    actStackHeight =
                        viewHolder.itemView
                            .measuredHeight + slidingLayout.panelHeight
                    totHeight = actStackHeight
                }
                // Half the map's bottom plus twice the header height. For example, bottom 2000 and
                // header 120 give 1240 px.
                slidingLayout.parallaxOffset =
                    mapViewContainer.bottom / 2 + slidingLayout.panelHeight * 2
                slidingLayout.moveSlideUpLayout(mapViewContainer.bottom, totHeight)
                // The anchor is the fraction of the slidable range, bottom minus panel height. It
                // uses actStackHeight, not the row total, so with the numbers above it is 800 /
                // 1880 ≈ 0.43.
                val anchorPont =
                    actStackHeight.toFloat() / (mapViewContainer.bottom - slidingLayout.panelHeight)
                slidingLayout.anchorPoint = anchorPont
            }
        }
    }

    private fun loadSummaryIfRequired() {
        zcRecords?.run {
            // Exactly one record with a summary tap action shows the record's DetailViewFragment
            // in the panel. reportActionHandler must already have been created by
            // provideActionHandler.
            if (zcRecords!!.size == 1 && isTapActionIsViewRecord()) {
                val report =
                    viewModel.requireReportFromLiveData()
                val rec = zcRecords!![0]
                val layoutBuilderHelper = LayoutBuilderHelper(mActivity, this@MapReportFragment)
                val fragment =
                    DetailViewFragment(
                        viewModel, report, null, rec,
                        reportActionHandler!!, layoutBuilderHelper
                    )
                val ft = mActivity.supportFragmentManager.beginTransaction()
                ft.replace(
                    R.id
                        .summary_fragment_layout, fragment
                )
                // This also runs from a 400 ms delayed post in updateAdapter, possibly after state
                // is saved, so state loss is allowed. Each call replaces the previous summary
                // fragment.
                ft.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Listens for a fresh report on the fragment's own lifecycle, then starts the fetch task.
     * LOADING shows the refresh bar. SUCCESS and ERROR dismiss it and push the result into
     * reportLiveData, so the report observer handles it like any other load.
     */
    internal fun initiateBackgroundRefresh() {
        // Fails fast with a NullPointerException when no component is set.
        viewModel.getZcComponent()!!
        viewModel.updatedReport.observerEvent(this) { value: Resource<ZCReport> ->
            var zcReport: ZCReport? = null
            // These properties do not carry actionID 1003, so the refreshed report posted below is
            // not seen as cached by its actionID.
            val initiateBackgroundRefreshAsyncProperties = viewModel.asyncProperties {}
            when (value.status) {
                ResourceStatus.LOADING -> {
                    cacheRefreshView.visibility = View.VISIBLE
                }

                ResourceStatus.SUCCESS -> {
                    // The observer is tied to the fragment, not its view, so the activity and
                    // isAdded are checked before the UI is touched.
                    if (activity != null) {
                        zcReport = value.data
                        ZCViewUtil.dismissRefreshBar(
                            mActivity, cacheRefreshView
                        )
                        if (zcReport != null && isAdded) {
                            // setValue delivers the new report to the report observer at once, on
                            // the main thread. The change is then announced to other report
                            // observers.
                            viewModel.reportLiveData
                                .setValue(
                                    Resource.success(
                                        ReportBaseViewModel.ReportObjectHolder(
                                            zcReport,
                                            false,
                                            false
                                        ),
                                        initiateBackgroundRefreshAsyncProperties
                                    )
                                )
                            ZCViewUtil.notifyReportUpdateObservers(zcReport)
                        }
                    }
                }

                ResourceStatus.ERROR -> {
                    ZCViewUtil.dismissRefreshBar(
                        mActivity, cacheRefreshView
                    )
                    viewModel.reportLiveData
                        .setValue(
                            Resource.failure(
                                value.zcException!!,
                                initiateBackgroundRefreshAsyncProperties
                            )
                        )
                }

                else -> {}
            }
        }
        viewModel.executeReportFetchTask()
    }

    /**
     * The list helper reloads the adapter's records itself. The argument is used only to collapse
     * the panel when it is null or empty.
     */
    protected open fun updateAdapter(recordInformationList: List<ZCRecord>?) {
        listViewImplHelperForRecyclerView?.run {
            updateRecordsInAdapter()
            getAdapter()?.notifyDataSetChanged()
            if (recordInformationList.isNullOrEmpty()) {
                slidingLayout.panelState =
                    SlidingUpPanelLayout.PanelState.COLLAPSED
            }
            // The summary is loaded again 400 ms later, after the adapter has processed the new
            // records.
            Handler().postDelayed({ loadSummaryIfRequired() }, 400)
        }
    }

    /**
     * Read by setMapValuesAndReloadRecords, together with getMapLongitude and getRadius, as the
     * centre to reload around.
     */
    abstract fun getMapLatitude(): Double

    abstract fun getMapLongitude(): Double

    protected open fun cameraIdleListenerAction() {
        // A programmatic camera move sets doNotConsiderMapMovement, which swallows exactly one
        // idle event. Only user pans reveal "search this area".
        if (doNotConsiderMapMovement) {
            doNotConsiderMapMovement = false
        } else {
            searchThisArea.visibility = View.VISIBLE
        }
    }

    /**
     * Compared with the record count in setRecordsFoundText to tell whether several records share
     * a marker.
     */
    abstract fun getMarkersSize(): Int

    /**
     * Handles a marker tap with the records at that marker. It does nothing when no report is
     * loaded or the list is null or empty.
     */
    protected open fun markerClickAction(records: List<ZCRecord>?) {
        val report = viewModel.getReportFromLiveData()
        if (report != null && !records.isNullOrEmpty()) {
            // The first record's coordinates stand for the marker's location. Its longitude is
            // nullable and is asserted non-null here.
            val firstRecordOfCurrentPosition = records[0]
            // The 500 ms camera move below is made in code, so its idle event must not reveal
            // "search this area".
            doNotConsiderMapMovement = true
            animateCameraToPosition(
                firstRecordOfCurrentPosition.latitude, firstRecordOfCurrentPosition.longitude!!,
                getZoomForSelectedMarker().toDouble(), 500
            )
            report.latitude = firstRecordOfCurrentPosition.latitude
            report.longitude = firstRecordOfCurrentPosition.longitude!!
            // Narrows the report's records to the clicked location. revertSelectedMarker clears
            // this again.
            report.recInSpecificLocOFMap = true
            zcRecords = ZCViewUtil.getRecords(report)
            updateAdapter(zcRecords)
            setRecordsFoundText()
            // Anchoring opens the panel to show the marker's records and runs the panel state
            // listener.
            if (slidingLayout.panelState != SlidingUpPanelLayout.PanelState.ANCHORED) {
                slidingLayout.panelState =
                    SlidingUpPanelLayout.PanelState.ANCHORED
            }
            changeRecordsFoundLayoutVisibility(false)
        }
    }

    /**
     * Zoom used when centring on a tapped marker with the 500 ms camera animation.
     */
    abstract fun getZoomForSelectedMarker(): Float

    /**
     * Runs the action through the view model with the current network state. The outcome arrives
     * through actionResultLiveData, observed in addObservers.
     */
    override fun executeReportActionAsync(action: ZCAction) {
        viewModel.executeAction(
            action,
            viewModel.asyncProperties {},
            ZCBaseUtil.isNetworkAvailable(mActivity)
        )
    }

    override fun executeReportActionAsync(
        action: ZCAction,
        selectedRecords: List<ZCRecord>
    ) {
        viewModel.executeAction(
            action,
            selectedRecords,
            viewModel.asyncProperties {},
            ZCBaseUtil.isNetworkAvailable(mActivity)
        )
    }

    override fun showOptionForBulkSelection(action: ZCAction) {
        // Map reports reject bulk selection outright.
        throw UnsupportedOperationException("Bulk Action is not supported for Map Report")
    }

    /**
     * KClass.qualifiedName is null only for local or anonymous classes, so here it returns the
     * helper's full name.
     */
    override fun getListViewModelHelperClass(): String? {
        return ListViewModelImplForMapReport::class.qualifiedName
    }

    override fun getFragmentView(): View? {
        return null
    }

    /**
     * Passed as the radius to setMapValuesAndReload and to setMapValues.
     */
    abstract fun getRadius(): Double

    /**
     * Receives the codes 100, 101 or 103. Returning false leaves the stored type, the preference
     * and the selection highlight unchanged.
     */
    abstract fun setMapType(mapType: Int): Boolean

    private fun showPermissionDialogIfGeolocationEnabled(
        requestCode: Int,
        isActivityOnLoad: Boolean
    ) {
        // On grant, location updates are requested through the fragment container, and the
        // returned location object is kept in mLocation. Denial is ignored.
        val appPermissionRequestCallback =
            object : AppPermissionRequestCallback {
                override fun onPermissionGranted() {
                    // The listener is created once and reused for later requests. mLocation stays
                    // null when there is no fragment container.
                    if (locationListenerInterface == null) {
                        initializeLocationListener()
                    }
                    this@MapReportFragment.mLocation =
                        fragmentContainer?.requestLocationUpdates(
                            locationListenerInterface!!, isActivityOnLoad
                        )
                }

                override fun onPermissionRequestDenied() {}
            }
        // Only on load may the container take over the permission request. checkAppPermission
        // returns true when permission is already granted; otherwise the callback fires later.
        if (isActivityOnLoad
            && fragmentContainer?.interceptAppPermissionRequest(
                102, requestCode,
                appPermissionRequestCallback
            ) == true
        ) {
            return
        }
        if (AppPermissionsUtil.checkAppPermission(
                mActivity, this@MapReportFragment, 102, requestCode, true, false, null,
                appPermissionRequestCallback
            )
        ) {
            appPermissionRequestCallback.onPermissionGranted()
        }
    }

    /**
     * Does nothing for a null location. Otherwise it plots the fix, animates there at zoom 13 over
     * 1000 ms and shows the spinner in the cancel slot until the reload.
     */
    open fun goToCurrentLocation(location: Location?) {
        if (location != null) {
            searchThisArea.visibility = View.GONE
            doNotConsiderMapMovement = true
            // Blocks repeat taps on the current-location button while the 1000 ms camera animation
            // runs. The reload is deferred so the map values it reads are those of the new
            // position.
            disableCurrentLoc = true
            searchCancelLay.visibility = View.VISIBLE
            searchProgress.visibility = View.VISIBLE
            searchCancelTxtView.visibility = View.GONE
            plotLocationOnMap(
                location.latitude,
                location.longitude, true
            )
            animateCameraToPosition(
                location.latitude, location.longitude, 13.0,
                1000
            )
            Handler()
                .postDelayed(
                    {
                        showPointersClickedAction()
                        disableCurrentLoc = false
                    },
                    1000L
                )
        }
    }

    /**
     * The listener is given this fragment.
     */
    private fun initializeLocationListener() {
        locationListenerInterface = MapReportLocationListener(this)
    }


    /**
     * Handling stops at the first taker. The fragment container gets the first chance, then script
     * actions in the report, and only then the request codes below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (fragmentContainer?.interceptOnActivityResult(
                requestCode,
                resultCode, data
            ) == true
        ) {
            return
        }
        if (ZCReportUIUtil.handleScriptActionsInReport(
                mActivity, this@MapReportFragment, requestCode, resultCode, data,
                viewModel
            )
        ) {
            return
        }
        when (requestCode) {
            10 ->
                if (resultCode == Activity.RESULT_OK) {
                    onReportDataChangeActionCompleted()
                    performActionsAfterRecordsUpdate()
                }

            13 -> if (resultCode == Activity.RESULT_OK) {
                initiateRecordsRefresh()
            }

            // Codes 10 and 13 redraw from current data or reload records. These codes also apply
            // the current map centre and radius before reloading.
            15, 16, 54, 55 ->
                if (resultCode == Activity.RESULT_OK) {
                    onReportDataChangeActionCompleted()
                    setMapValuesAndReloadRecords()
                }

            21, 25 -> {
                // The global current application, component and view are restored before
                // reloading. No reload happens when the open-URL action was cancelled.
                ZOHOCreator.setCurrentApplication(viewModel.getZcApp())
                ZOHOCreator
                    .setCurrentComponent(viewModel.getZcComponent())
                ZOHOCreator.setCurrentView(
                    viewModel.requireReportFromLiveData()
                        as? ZCReport
                )
                val isCanceledAction =
                    data?.getBooleanExtra("isCancelledOpenUrl", false) == true
                if (isCanceledAction.not()) {
                    onReportDataChangeActionCompleted()
                    setMapValuesAndReloadRecords()
                }
            }
        }
    }

    /**
     * Re-enables every menu item and asks the activity to rebuild the menu, which runs
     * onPrepareOptionsMenu.
     */
    private fun enableActions() {
        _menuEnableState = true
        mActivity.invalidateOptionsMenu()
    }

    /**
     * The action handler gets the first chance at the result. Otherwise the shared response
     * handling runs, with the record count passed only for multi-record actions. For example, 3
     * ids pass 3 and a single id passes 0.
     */
    private fun handleActionAfterExecutingZCAction(
        zcActionUIHolder: ListReportZCActionUIHolder,
        isNetworkRefreshNeeded: Boolean, properties: AsyncProperties
    ) {

        if (reportActionHandler!!.handleReportActionResult(zcActionUIHolder)) {
            return
        }
        val zcReport =
            viewModel.getReportFromLiveData()!! as ZCReport
        ZCReportUIUtil.handleActionResponse(
            mActivity, this@MapReportFragment,
            zcReport,
            zcActionUIHolder.action.type, if (zcActionUIHolder.recordIds.size > 1)
                zcActionUIHolder.recordIds.size
            else 0, zcActionUIHolder.actionResult!!,
            object :
              ZCReportUIUtil.HandleActionHandlingCallback {
                override fun onSuccessBtnClick(
                    isActionExecuted: Boolean,
                    isDeleteAction: Boolean
                ) {
                    // When the action was executed, only the menu is re-enabled. A delete
                    // refreshes nothing further, and a network refresh reloads with actionID 1000.
                    // Otherwise the returned records replace the local ones.
                    if (isActionExecuted) {
                        enableActions()
                        return
                    }
                    onReportDataChangeActionCompleted()
                    if (isDeleteAction) {
                        return
                    }
                    if (isNetworkRefreshNeeded) {
                        properties.actionID = 1000
                        properties.setDismissLoading(true)
                        viewModel.onReportActionsExecuted(properties)
                        return
                    }
                    if (zcActionUIHolder.refreshedRecords != null) {
                        viewModel.clearRecords()
                        zcReport.addRecords(
                            zcActionUIHolder.refreshedRecords!!
                        )
                    }
                    performActionsAfterRecordsUpdate()
                }

                override fun isFromHtmlView(): Boolean {
                    return false
                }

                override fun beforeExecutingOpenUrl() {}
            })
    }

    /**
     * The builder's properties are cast to MapReportCustomProperties?, so a builder returning
     * another non-null type throws ClassCastException. Without a builder result, default
     * properties for the activity are created.
     */
    open fun getCustomProperties(properties: ReportProperties?): MapReportCustomProperties {
        val customProperties = fragmentContainerUIBuilderImpl?.getReportCustomProperties(
            reportProperties
        ) as MapReportCustomProperties?
        return customProperties
            ?: MapReportCustomProperties(
                mActivity
            )
    }

    /**
     * Announces the data change only when a report is loaded.
     */
    protected open fun onReportDataChangeActionCompleted() {
        val zcReport = viewModel.getReportFromLiveData()
        if (zcReport != null) {
            dispatchReportDataChangeActionEvent(mActivity, zcReport)
        }
    }

    override fun interceptBackPressed(): Boolean {
        // The first back press collapses an open panel. The next one closes the search overlay,
        // restoring a collapsed panel if the search had hidden it.
        if (slidingLayout.panelState != SlidingUpPanelLayout.PanelState.COLLAPSED
            && slidingLayout.panelState != SlidingUpPanelLayout.PanelState.HIDDEN
        ) {
            slidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            return true
        }
        if (autoCompleteListLay.visibility == View.VISIBLE) {
            if (slidingLayout.panelState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                slidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
            hideKeyboard()
            locationText.isFocusable = false
            locationText.isClickable = true
            locationText.clearFocus()
            autoCompleteListLay.visibility = View.GONE
            mapViewContainer.visibility = View.VISIBLE
            animateLocationSearchBar(true)
            return true
        }
        return super.interceptBackPressed()
    }

    /**
     * Reloads around the current camera centre and radius with the default actionID 1005.
     */
    override fun reloadComponent() {
        setMapValuesAndReloadRecords()
    }

    /**
     * Called by revertSelectedMarker to restore the selected marker's icon before the selection is
     * cleared.
     */
    abstract fun revertMarkerIcon()

    /**
     * Clears the marker selection. The search-this-area button and revertSelectedMarker call it
     * before reloading or rebuilding the list.
     */
    abstract fun setSelectedMarkerAsNull()

    /**
     * A tap on the map ends any marker selection and drops an anchored panel back to collapsed. An
     * expanded panel is left as it is.
     */
    protected open fun mapClickAction() {
        revertSelectedMarker()
        if (slidingLayout.panelState == SlidingUpPanelLayout.PanelState.ANCHORED
            || slidingLayout.panelState == SlidingUpPanelLayout.PanelState.BELOW_ANCHORED
        ) {
            slidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }
    }

    protected open fun revertSelectedMarker() {
        // Does nothing when no marker is selected.
        if (selectedMarkerLoc != null) {
            val zcReport =
                viewModel.requireReportFromLiveData()
            revertMarkerIcon()
            zcReport.recInSpecificLocOFMap = false
            setSelectedMarkerAsNull()
            zcRecords = ZCViewUtil.getRecords(zcReport)
            updateAdapter(zcRecords)
            setRecordsFoundText()
        }
    }

    protected open fun animateLocationSearchBar(filterOpen: Boolean) {
        if (locationSearchLayoutWidth == 0) {
            locationSearchLayoutWidth = mapHeaderLayout.width
        }
        // filterOpen true shrinks the bar to the search icon's width, and the bar counts as
        // collapsed when the two widths match. Expanding saves the search-this-area visibility at
        // its start, and collapsing restores it.
        if (filterOpen) {
            val widthWithOutAnimation = searchIconLay.width
            if (widthWithOutAnimation != locationSearchLayout.width) {
                islocationTextvisible = false
                if (searchCancelLay.visibility == View.VISIBLE) {
                    searchCancelLay.visibility = View.GONE
                }
                currentLocationLay.visibility = View.VISIBLE
                mapTypeLayout.visibility = View.VISIBLE
                searchIconImg.setTextColor(
                    ZCBaseUtilKt.getThemeTextColor(mActivity)
                )
                val anim: Animation =
                    ResizeWidthAnimation(
                        locationSearchLayout, searchIconLay.width
                    )
                anim.duration = 300
                locationSearchLayout.startAnimation(anim)
                anim.setAnimationListener(object :
                    Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        searchThisArea.visibility =
                            searchThisAreaVisibility
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        // The text is cleared after the shrink finishes. With the bar marked
                        // collapsed and focus gone, the text watcher changes no visibility.
                        locationText.setText("")
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }
        } else {
            if (locationSearchLayoutWidth != locationSearchLayout.width) {
                islocationTextvisible = true
                currentLocationLay.visibility = View.GONE
                mapTypeLayout.visibility = View.GONE
                // On expansion the cancel button reappears if the field still holds text.
                if (searchCancelLay.visibility == View.GONE) {
                    if (locationText.text.isNotEmpty()) {
                        searchCancelLay.visibility = View.VISIBLE
                    }
                }
                searchIconImg
                    .setTextColor(
                        ContextCompat.getColor(
                            mActivity,
                            R.color.map_report_location_search_close_icon_color
                        )
                    )
                val anim: Animation =
                    ResizeWidthAnimation(
                        locationSearchLayout, locationSearchLayoutWidth
                    )
                anim.duration = 300
                locationSearchLayout.startAnimation(anim)
                anim.setAnimationListener(object :
                    Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        searchThisAreaVisibility =
                            searchThisArea.visibility
                        searchThisArea.visibility = View.INVISIBLE
                    }

                    override fun onAnimationEnd(animation: Animation) {}

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }
        }
    }

    /**
     * Stores the search-this-area visibility while the search bar is expanded, and
     * animateLocationSearchBar restores it on collapse. showSelectedLocation forces GONE so the
     * button stays hidden after a search.
     */
    protected var searchThisAreaVisibility: Int = View.GONE

    /**
     * Given to the container builder when the options menu is built. Menu taps run actions through
     * reportActionHandler and are ignored while it is null.
     */
    private inner class MapReportFragmentHelperImpl :
      ReportFragmentHelper {

        override fun onClickForActionExecution(action: ZCAction) {
            reportActionHandler?.executeAction(action)
        }

        // A map report has no bulk selection.
        override fun getBulkActionIfBulkAction(): ZCAction? = null

        override fun onClickForBulkActionExecutionAfterSelection(zcAction: ZCAction) {}
    }

}
