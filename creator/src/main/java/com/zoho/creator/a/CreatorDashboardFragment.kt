/*
 * Shows the signed-in user's applications as a tappable grid and handles the toolbar around it:
 * workspace switching, filtering, search, pinning launcher shortcuts and installing gallery apps.
 * onCreate picks the activity-scoped DashboardViewModel and the user, and onCreateView builds the
 * toolbar and the pull-to-refresh layout. onCreateView then calls registerObservers and, if no
 * list is cached yet, starts the first load. Every load runs with an AsyncProperties whose
 * actionID decides how the loading, success and error callbacks react; disableActions and
 * enableActions lock and unlock the menu, the title and pull-to-refresh around each load. List
 * emissions reach setAdapterForZohoBoxApps, and a tap loads the app's section list before the app
 * dashboard activity starts. The companion's static fields share the live fragment, the background
 * refresh thread, its running flag and the loader text thread with other classes, and onDestroy
 * clears them.
 */
package com.zoho.creator.a

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.database.SQLException
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zoho.creator.a.dashboard.adapters.WorkSpaceListAdapter
import com.zoho.creator.a.sectionlist.ApplicationDashboardActivityKt
import com.zoho.creator.a.viewmodel.DashboardViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCommonCoroutineCallbackHandling
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.common.observerEvent
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper

class CreatorDashboardFragment:ZCFragment() {

    /**
     * Read from the "DISABLE_PULL_TO_REFRESH" argument. When true, onCreateView, the scroll
     * listener, enableActions and pullToRefresh gating all keep the swipe layout disabled.
     */
    private var disablePullToRefresh = false
    private var welcomeLayout:RelativeLayout? = null
    private var fragmentView: View? = null
    /**
     * Set to true in onCreateOptionsMenu only for a user whose login name is non-empty and
     * contains no "@".
     */
    private var isUserHaveInstallGalleryAppPermission = false
    /**
     * Banner for offline or failed entries. It stays null until onCreateView, so
     * showLayoutForOfflineOrFailedEntriesIfEntryExists checks it before any use; that method is
     * public and may run earlier.
     */
    private var offlineEntriesCountLayout: RelativeLayout? = null
    private var offlineEntriesCountTextView: ZCCustomTextView? = null
    private lateinit var mActivity: ZCBaseActivity
    /**
     * Created on the first non-empty list and reused after that. It stays null while no apps have
     * been shown, which is why onResume and onConfigurationChanged test it first.
     */
    private var zohoCreatorDashBoardAdapter: ZohoCreatorDashBoardAdapter? = null
    /**
     * Scale-up animation taken from the tapped tile in checkAndLoadSectionList. The
     * sectionListLoaded observer passes it to startActivity when it opens the app dashboard.
     */
    private var activityOptionsCompat: ActivityOptionsCompat? = null
    internal lateinit var noAppsTextView: ZCCustomTextView
    internal lateinit var gridView: TouchyGridView
    private var searchUIClientHelper: SearchUIClientHelper? = null
    private var customToolbar: Toolbar? = null
    private var customToolbarTitleLayout: RelativeLayout? = null
    internal var actionBarTitleTextView: ZCCustomTextView? = null
    /**
     * Keys are the filter ids that the view model and the filter screen exchange; values are the
     * labels shown for them. It is filled once in onCreate.
     */
    private var zcApplicationFiltersHashMap = HashMap<Int,String>()
    /**
     * Bitmap cache handed to the adapter when it is created, so icons that are already decoded
     * survive later list updates.
     */
    private val iconsMap = HashMap<String, Bitmap>()
    /**
     * The pull-to-refresh enabled state to restore when an async action ends. disableActions saves
     * it before locking. The scroll listener updates it while a refresh is spinning, and
     * enableActions writes it back.
     */
    private var isSwipeRefreshLayoutEnabledBeforeAsyncTask = true
    /**
     * Turned off while the search UI covers the toolbar; onPrepareOptionsMenu then hides the
     * search and filter items. Closing search turns it back on.
     */
    private var isMenuShouldShown = true
    /**
     * False from an onLoading callback (other than pull-to-refresh) until enableActions runs;
     * onPrepareOptionsMenu applies it to every menu item and its action view.
     */
    private var isMenuItemEnabled = true
    /**
     * Comes from the "LOAD_APPS_FROM_CACHE" argument and is cleared in enableActions. The retry
     * lambda built in retainInstanceDuringLoadIfRequired reads it at retry time, so a retry after
     * the first action has finished goes to the network.
     */
    internal var isLoadAppsListFromCache = false
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Flipped by actionID 4 callbacks and by the first-load paths before
     * showPendingAppUpdateAlertIfAny is called.
     */
    private var showAppUpdateAlert = false

    /**
     * Scoped to the host activity, so it outlives this fragment's view and is shared with anything
     * else that asks the same activity for DashboardViewModel.
     */
    lateinit var viewModel: DashboardViewModel

    /**
     * The property already compiles to a JVM getter named getViewModel, so this function needs
     * another JVM name to avoid a clash; Java callers see getDashboardViewModel.
     */
    @JvmName("getDashboardViewModel")
    fun getViewModel() = viewModel

    /**
     * Lets the host decide whether the search and filter items may show; the value takes effect
     * the next time the options menu is prepared.
     */
    fun setMenuShouldShown(isMenuShouldShown: Boolean) {
        this.isMenuShouldShown = isMenuShouldShown
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu callbacks are
        // never invoked.
        setHasOptionsMenu(true)
        // The host must be a ZCBaseActivity; any other host makes this cast throw.
        mActivity = activity as ZCBaseActivity
        // Uses the activity as owner, so a recreated fragment gets the same view model and its
        // already loaded lists.
        viewModel = ViewModelProviders.of(mActivity!!).get(DashboardViewModel::class.java)
        // Labels are resolved here because getString needs the fragment attached, which it is by
        // onCreate.
        zcApplicationFiltersHashMap[1] = getString(R.string.creatordashboard_label_allmyapplications)
        zcApplicationFiltersHashMap[2] = getString(R.string.creatordashboard_label_ownedbyme)
        zcApplicationFiltersHashMap[3] = getString(R.string.creatordashboard_label_sharedwithme)
        zcApplicationFiltersHashMap[4] = getString(R.string.creatordashboard_label_sharedwithmygroupes)
        zcApplicationFiltersHashMap[6] = getString(R.string.creatordashboard_label_createdbyme)
        // A user passed in the launching intent takes precedence; the cached framework user is
        // only a fallback when none was given.
        val bundle = mActivity!!.intent.extras
        if(bundle != null && bundle.containsKey("ZOHOUSER")){
            viewModel.zohoUser.value = bundle.get("ZOHOUSER") as ZOHOUser
        }
        // A workspace name in the intent starts the dashboard on that workspace, built with the id
        // "-1" and the given name.
        if (bundle != null && !bundle.getString("WORKSPACE_NAME").isNullOrEmpty()) {
            viewModel.currentWorkSpace = ZCWorkSpace("-1", bundle.getString("WORKSPACE_NAME")!!)
        }
        // The current flag is the default, so a missing extra leaves any value the view model
        // already holds.
        viewModel.isInitialAppListRefreshed = mActivity!!.intent.getBooleanExtra("isAppListFetched",viewModel.isInitialAppListRefreshed)
        // Fallback to the framework's stored user. Any exception is only printed, which leaves the
        // user null, and the menu and intents below must cope with that.
        if (viewModel.zohoUser.value == null) {
            try {
                viewModel.zohoUser.value = ZOHOCreator.getZohoUser(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Publishes this instance through the companion so outside code can reach the live
        // dashboard; onDestroy clears it again.
        fragmentInstance = this
        val arguments = arguments
        if (arguments != null) {
            isLoadAppsListFromCache = arguments.getBoolean("LOAD_APPS_FROM_CACHE")
            disablePullToRefresh = arguments.getBoolean("DISABLE_PULL_TO_REFRESH")
        }
        val refreshThread = appBackgroundRefreshThread
        // Entering from the splash or login screen always counts as not refreshing. Otherwise the
        // flag mirrors whether the static refresh thread from an earlier instance is still
        // running.
        isBackgroundAppRefreshRunning = !MobileUtil.isFromSplash() && !MobileUtil.isFromLogin() && refreshThread != null && refreshThread.isAppBackgroundRefreshThreadRunning()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_zoho_creator_dashboard, container, false)
        // The toolbar belongs to the activity, not to this layout, so it is looked up on the
        // activity and filled in by constructLayoutForToolbar.
        customToolbar = mActivity!!.findViewById(R.id.activityToolBar)
        constructLayoutForToolbar(customToolbar)
        swipeRefreshLayout = view.findViewById(R.id.creatorDashboard_SwipeRefreshLayout)
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mActivity!!, R.color.default_creator_theme_color))
        // Pull-to-refresh first interrupts a running background refresh and dismisses its loader,
        // so only the new fetch updates the list.
        swipeRefreshLayout.setOnRefreshListener {

            val refreshThread = appBackgroundRefreshThread
            if (refreshThread != null && refreshThread.isAppBackgroundRefreshThreadRunning()) {
                refreshThread.interrupt()
                stopAppRefresh()
            }
            pullToRefreshAction()
        }

        noAppsTextView = view.findViewById(R.id.creator_Dashboard_No_Apps_TextView)
        welcomeLayout = view.findViewById(R.id.creatorDashBoard_Welcome_Layout)
        val countLayout = view.findViewById<RelativeLayout>(R.id.creatorDashboard_OfflineEntriesCountLayout)
        offlineEntriesCountLayout = countLayout
        // Picks between the two colour resources depending on dark mode.
        countLayout.background = ZCBaseUtilKt.getColorDrawableWithDarkModeSupport(mActivity!!, R.color.dashboard_offline_entries_layout_bg_color, R.color.seven_percent_white)
        offlineEntriesCountTextView = view.findViewById(R.id.creatorDashboard_OfflineEntriesCountLayout_TextView)

        // Tapping the banner opens the options activity with POSITION 2 and LOAD_SCREEN 4,
        // carrying the user in a bundle.
        countLayout.setOnClickListener {
            val dashboardOptionsIntent = Intent(mActivity, DashboardOptionsActivity::class.java)
            dashboardOptionsIntent.putExtra("POSITION", 2)
            val bundle = Bundle()
            bundle.putParcelable("ZOHOUSER", viewModel.zohoUser.value)
            dashboardOptionsIntent.putExtras(bundle)
            dashboardOptionsIntent.putExtra("LOAD_SCREEN", 4)
            startActivity(dashboardOptionsIntent)
        }

        gridView = view.findViewById(R.id.gridView1)
        // Pull-to-refresh may start only when the grid is scrolled fully to the top. For example,
        // if the first row is visible but its top is at -12 px, the gesture is disabled until the
        // row reaches 0.
        gridView.setOnScrollListener(object:AbsListView.OnScrollListener{
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                val firstVisiblePosition = view.firstVisiblePosition
                if(firstVisiblePosition == 0) {
                    val topRowVerticalPosition = if (view.childCount == 0) 0 else view.getChildAt(0).top
                    // While a refresh is spinning, the widget itself is left alone and only the
                    // state enableActions should restore later is recorded.
                    if (swipeRefreshLayout.isRefreshing) {
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = topRowVerticalPosition >= 0
                    } else {
                        swipeRefreshLayout.isEnabled = !disablePullToRefresh && topRowVerticalPosition >= 0
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = swipeRefreshLayout.isEnabled
                    }
                }
                else{
                    if (swipeRefreshLayout.isRefreshing) {
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = false
                    } else {
                        swipeRefreshLayout.isEnabled = false
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = swipeRefreshLayout.isEnabled
                    }
                }
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

            }
        })
        // Must be assigned before registerObservers, because initViewModel and the observers
        // dereference fragmentView with !!.
        fragmentView = view
        registerObservers()
        initViews()
        if (disablePullToRefresh) {
            swipeRefreshLayout.isEnabled = false
        }
        // Starts the first list load; it is skipped when the view model already holds a list, such
        // as after the view is recreated.
        retainInstanceDuringLoadIfRequired()
        // Request code 2004 comes back to onActivityResult, where a cancelled consent finishes the
        // activity.
        val showConsentPage = ZOHOCreator.showConsentForInvalidSSLCertificateForDomain(mActivity!!, this, ZCBaseUtil.getCreatorServerDomainWithPrefix(), 2004)
        if (showConsentPage) {
            // Suppresses the activity transition so the consent screen appears without animation.
            mActivity!!.overridePendingTransition(0, 0)
        }
        return view
    }

    /**
     * Loads the app list only when the view model has none, so a recreated view reuses the list it
     * still holds instead of fetching it again. actionID 3 marks an app list load for the error
     * callback.
     */
    private fun retainInstanceDuringLoadIfRequired() {
        if (viewModel.dashboardAppList.value == null) {
            val asyncProperties = asyncProperties(viewModel){
                progressbarId = R.id.relativelayout_progressbar
                networkErrorId = R.id.networkerrorlayout
                actionID = 3
                // The lambda reads isLoadAppsListFromCache when the retry happens, not when it is
                // built.
                retryFun = { retryAppListLoad(viewModel.currentWorkSpace, isLoadAppsListFromCache) }
            }
            if(isLoadAppsListFromCache){
                viewModel.fetchApplicationListFromCacheIfAvailable(viewModel.currentWorkSpace,asyncProperties)
            }
            else {
                viewModel.fetchApplicationListFromNetwork(viewModel.currentWorkSpace,asyncProperties)
            }
        }
    }

    /**
     * Reshapes the shared async progress dialog for the gallery install message: 270 dp wide, at
     * least 130 dp high, with a 5 dp top margin on the text. At density 2 that is 540 px wide and
     * 260 px high with a 10 px margin.
     */
    private fun showProgressBarForInstallingGalleryApplication() {
        try {
            val progressDialog = ZCBaseUtil.getAsyncTaskProgressBar()
            if (progressDialog != null) {
                val relLayoutActionLoader = progressDialog.findViewById<RelativeLayout>(R.id.relLayoutActionLoader)
                val textViewLoadingProgressBar = progressDialog.findViewById<ZCCustomTextView>(R.id.textViewLoadingProgressBar)
                val context = context
                if (relLayoutActionLoader != null && context != null && textViewLoadingProgressBar != null) {
                    val densityScale = context.resources.displayMetrics.density
                    relLayoutActionLoader.minimumHeight = (130 * densityScale).toInt()
                    val layoutParams = relLayoutActionLoader.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.width = (270 * densityScale).toInt()
                    relLayoutActionLoader.layoutParams = layoutParams
                    val params = textViewLoadingProgressBar.layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin = (5 * densityScale).toInt()
                    // The dialog window width is set as well, because widening only the inner
                    // layout would leave the window at its old width.
                    val windowAttributes = progressDialog.window!!.attributes
                    windowAttributes.width = (270 * densityScale).toInt()
                    progressDialog.window!!.attributes = windowAttributes
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            val appAddtn = HashMap<String, String>(3)
            appAddtn.put("Error Occurred Place", "Gallery app install loader")
            appAddtn.put("Error Message", if (e.message != null) e.message!! else "")
            appAddtn.put("Module", "Dashboard")
            ZOHOCreator.addJAnalyticsEvent(12006, appAddtn)
        }

    }

    private fun initViews() {
        // Long presses on the grid go to the same shortcut-pinning handler that the adapter's own
        // long-click listener uses.
        gridView.setOnItemLongClickListener { parent, view, position, _ ->
            gridItemLongClickAction(parent, position)
        }
    }

    /**
     * Pins the app at position i to the launcher when the launcher supports pinned shortcuts. It
     * always returns true, so the long press is consumed either way.
     */
    private fun gridItemLongClickAction(view:View, i:Int): Boolean {
        val currentApplication = zohoCreatorDashBoardAdapter!!.getItem(i)

        if (ShortcutManagerCompat.isRequestPinShortcutSupported(mActivity!!)) {

            val density = mActivity!!.resources.displayMetrics.density
            // The icon is a 72 dp square; at density 3 that gives a 216 × 216 px bitmap filled
            // with the app's theme colour.
            val width = (72*density).toInt()
            val bitmap = Bitmap.createBitmap(width,width, Bitmap.Config.ARGB_4444)
            bitmap.eraseColor(ZCBaseUtil.getThemeColor(currentApplication!!.themeColorFromResponse, mActivity, true))

            val canvas = Canvas(bitmap)
            var fontIcon = currentApplication.appIconText
            var fontFamilyType = 12
            // For icon type 1, the icon text with "-" turned into "_" is looked up as a string
            // resource. If it is found, that string is drawn with font family type 22; otherwise
            // the raw text is drawn with type 12.
            if (currentApplication.appIconType == 1) {
                val identifier = fontIcon!!.replace("-", "_")
                val resources = mActivity!!.resources
                val id = resources.getIdentifier(identifier, "string", mActivity!!.packageName)
                if (id != 0) {
                    try {
                        fontIcon = mActivity!!.resources.getString(id)
                        fontFamilyType = 22
                    } catch (e: Exception) {
                        Log.e("Dashboard screen", "App icon resource not found")
                    }

                }

            }

            // The glyph is drawn in white across the whole bitmap before the bitmap is handed to
            // the pinning helper.
            val drawable = FontIconDrawable(mActivity, "zc-app-brand-icons.ttf", fontIcon, fontFamilyType, Color.WHITE)
            drawable.setBounds(0, 0, width, width)
            drawable.draw(canvas)

            AppShortcutsUtil.pinApplicationToLauncher(mActivity,currentApplication,bitmap,view)
            return true
        }
        return true
    }

    /**
     * Opens the app at position i by loading its section list. The sectionListLoaded observer then
     * launches the app dashboard.
     */
    private fun checkAndLoadSectionList(view: View,i:Int) {
        // If search had the keyboard open, the bottom bar is shown again after 300 ms instead of
        // at once.
        if (searchUIClientHelper != null && searchUIClientHelper!!.hideKeyboardIfShowing(this)) {
            val bottomBarLayout = mActivity!!.findViewById<LinearLayout>(R.id.activity_Dashboard_Bottom_Bar_Layout)
            Handler().postDelayed({bottomBarLayout?.visibility = View.VISIBLE},300)
        }
        val application = zohoCreatorDashBoardAdapter!!.getItem(i)
        // Tiles whose installationTaskId is set do nothing on tap.
        if(application.installationTaskId != null) return
        val linkName = application.appLinkName!!
        val appOwner = application.appOwner!!
        // Stored globally before the fetch, because the error path for status 4590 reads it back
        // to open the not-accessible screen.
        ZOHOCreator.currentApplication = application

        // The animation grows from the centre of the tapped tile.
        activityOptionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(view, view.width / 2, view.height / 2, 0, 0)

        val asyncProperties = asyncProperties(viewModel){
            // actionID 5 sets no progress or error layouts; on error the callback dismisses the
            // loading bar.
            actionID = 5
        }

        // A language the user chose earlier for this app is applied before its section list is
        // requested.
        val userSelectedLanguageFromSharedPreferences = MobileUtil.getUserSelectedLanguageFromSharedPreferences(mActivity, application)
        if (userSelectedLanguageFromSharedPreferences != null) {
            ZOHOCreator.setSelectedLanguageForApplication(linkName,
                    appOwner, userSelectedLanguageFromSharedPreferences)
        }

        // Online, the section list always comes from the network. Offline, it loads only if its
        // meta file exists and the app supports offline use; otherwise the no-network alert is
        // shown.
        if (ZCBaseUtil.isNetworkAvailable(mActivity)) {
            viewModel.fetchSectionList(application,false,asyncProperties)
        } else if (ZCFileUtil.isSectionListMetaFileExists(appOwner, linkName) && application.isOfflineSupported) {
            viewModel.fetchSectionList(application,true,asyncProperties)
        } else {
            ZCBaseUtil.showAlertDialog(mActivity, resources.getString(R.string.commonerror_nonetwork), "")
        }
    }

    private fun registerObservers() {
        // One callback handles every async action of the view model and branches on actionID: 1
        // pull-to-refresh, 2 gallery install, 3 app list load, 5 section list.
        ZCBaseUtilKt.initViewModel(mActivity!!, viewModel, fragmentView!!, object : ZCCommonCoroutineCallbackHandling {
            override fun onLoading(asyncProperties: AsyncProperties) {
                // Pull-to-refresh (actionID 1) skips disableActions, so the menu and the title
                // stay usable while its spinner runs.
                if(asyncProperties.actionID != 1) {
                    disableActions()
                }
                if(asyncProperties.actionID == 2){
                    showProgressBarForInstallingGalleryApplication()
                }
                if (asyncProperties.actionID == 4) {
                    showAppUpdateAlert = false
                }
            }

            // Success and error both unlock the UI and stop the swipe spinner, whichever action
            // finished.
            override fun onSuccess(asyncProperties: AsyncProperties) {
                enableActions()
                swipeRefreshLayout.isRefreshing = false

                if (asyncProperties.actionID == 4) {
                    showAppUpdateAlert = true
                }
            }

            override fun onError(asyncProperties: AsyncProperties, zcException: ZCException?) {
                enableActions()
                swipeRefreshLayout.isRefreshing = false

                if (asyncProperties.actionID == 4) {
                    showAppUpdateAlert = true
                }
                if (asyncProperties.actionID == 5) {
                    dismissLoadingBar()
                }
                // The first app list load that fails still goes on to the pending update alert,
                // which doFirstLoadCasesOnly would otherwise trigger.
                if(!viewModel.isInitialLoadingDone && asyncProperties.actionID == 3) {
                    showAppUpdateAlert = true
                    showPendingAppUpdateAlertIfAny()
                }
            }
        })
        // Each list emission updates the grid. Until the initial refresh is marked done, the
        // observer either dismisses the loader (when a background refresh thread is already
        // running) or starts a new refresh.
        viewModel.dashboardAppList.observe(viewLifecycleOwner,Observer {applications ->
            setAdapterForZohoBoxApps(applications)
            if(!viewModel.isInitialAppListRefreshed) {
                val refreshThread = Companion.appBackgroundRefreshThread
                if (refreshThread != null && refreshThread.isAppBackgroundRefreshThreadRunning()) {
                    dismissLoadingBar()
                } else {
                    refreshAppList()
                }
            }
            // This branch covers the case where the refresh finished before this view was created
            // but the running flag is still set.
            if(viewModel.isInitialAppListRefreshed && isBackgroundAppRefreshRunning)
                dismissLoadingBar()
            // Runs on every emission, but returns at once after the first, because the view
            // model's isInitialLoadingDone flag guards it.
            doFirstLoadCasesOnly()
        })

        viewModel.sectionListLoaded.observerEvent(viewLifecycleOwner) { result ->
            if (result == null) return@observerEvent
            if(result.status == ResourceStatus.ERROR){
                // API status 4590 opens the not-accessible screen for the app stored in
                // checkAndLoadSectionList; every other error goes to the shared default handling
                // with the network error layout.
                if (result.zcException!!.apiStatusCode == 4590) {
                    val intent = Intent(mActivity,ApplicationNotAccessibleErrorScreenActivity::class.java)
                    intent.putExtra("ZC_APPLICATION",ZOHOCreator.currentApplication)
                    startActivity(intent)
                }
                else {
                    ZCBaseUtilKt.doDefaultHandlingForError(mActivity!!, fragmentView!!, result.zcException!!, fragmentView!!.findViewById(R.id.networkerrorlayout),result.asyncProperties)
                }
                return@observerEvent
            }

            val application = result.data!!
            // Translation, the current section list and layout type 1 are all set before the app
            // dashboard activity starts, since that activity reads them.
            ApplicationDashboardUtil.applyTranslation(mActivity!!,application)
            ZOHOCreator.setCurrentSectionList(viewModel.currentSectionList)
            ZCTheme.setLayoutType(1)
            val dbIntent = Intent(mActivity, ApplicationDashboardActivityKt::class.java)
            val sectionBundle = Bundle()
            sectionBundle.putParcelable("ZOHOUSER", viewModel.zohoUser.value)
            dbIntent.putExtra("ISCACHED", true)
            dbIntent.putExtra("ISFROMDASHBOARD",true)
            dbIntent.putExtra("ZCAPPLICATION",application)
            dbIntent.putExtra("IS_SECTION_LIST_LOADED_IN_OFFLINE_MODE", viewModel.isOfflineSectionListLoaded)
            dbIntent.putExtras(sectionBundle)
            if (activityOptionsCompat != null) {
                startActivity(dbIntent, activityOptionsCompat!!.toBundle())
            } else {
                startActivity(dbIntent)
            }
        }

        viewModel.toastMessage.observerEvent(viewLifecycleOwner) {
            Toast.makeText(mActivity,it,Toast.LENGTH_SHORT).show()
        }

        viewModel.zcApplicationFilters.observe(viewLifecycleOwner,Observer {
            if(!isHidden){
            }
        })

        // Title decoration follows the workspace list. With more than one workspace, or no default
        // workspace, the title shows a dropdown arrow and is clickable; a single workspace with a
        // default gives a plain title that cannot be tapped.
        viewModel.workSpaceListLiveData.observe(viewLifecycleOwner,Observer {
            if(!isHidden) {
                val defaultWorkSpace = viewModel.defaultWorkSpace
                val isScreenOf = defaultWorkSpace?.isSuperAdmin ?: false
                if (it?.size ?: 0 > 1 || defaultWorkSpace == null) {
                    val uiColor = if (ZCTheme.getTitleTextColor().startsWith("#")) Color.parseColor(ZCTheme.getTitleTextColor()) else ZCBaseUtil.getThemeColor(1, mActivity)
                    val dropDownFontIcon = FontIconDrawable(mActivity, resources.getString(R.string.icon_dropdown), 6, uiColor)
                    dropDownFontIcon.setPadding(ZCBaseUtil.dp2px(5, mActivity), ZCBaseUtil.dp2px(5, mActivity), 0, 0)
                    actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, dropDownFontIcon, null)
                    customToolbarTitleLayout?.isClickable = true
                } else {
                    actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    customToolbarTitleLayout?.isClickable = false
                }
                // An empty or null list leaves the current title text unchanged.
                if(!it.isNullOrEmpty()){
                    actionBarTitleTextView?.text = viewModel.currentWorkSpace?.let { it.name } ?: getString(R.string.creatordashboard_label_allmyapplications)
                }
            }
        })

        viewModel.appFilterModifiedEvent.observerEvent(viewLifecycleOwner) {
            // Rebuilding the menu redraws the filter icon's badge for the new filter.
            mActivity?.invalidateOptionsMenu()
        }

        viewModel.installAppLiveData.observerEvent(viewLifecycleOwner) {
            if (it.status == ResourceStatus.ERROR) {
                ZCBaseUtil.showAlertDialog(mActivity, it.zcException?.message ?: mActivity!!.resources.getString(R.string.commonerror_erroroccured), "")
            }
        }

        // With no cached app list, the first list comes from the network, so it is marked as
        // already refreshed and the list observer starts no background refresh.
        if(!ZOHOCreator.zcAppRepository.isAppListCacheAvailable(null)){
            viewModel.isInitialAppListRefreshed = true
        }
    }

    /**
     * Compares the system "always finish activities" setting with the value stored in the "Login"
     * preferences. When they differ, it stores the new value and reports a non-fatal event if the
     * setting is on now or was on before.
     */
    private fun addEventForDontKeepActivitiesIfRequired() {
        if (!isLoadAppsListFromCache) {
            val sharedPreferences = mActivity!!.getSharedPreferences("Login", Context.MODE_PRIVATE)
            val contentResolver = mActivity!!.contentResolver
            val changeLevel = Settings.System.getInt(contentResolver, Settings.System.ALWAYS_FINISH_ACTIVITIES, -1)
            // The -2 default never equals the setting, so the first run always stores it; a
            // missing setting reads as -1. Example: stored 1, now 0 gets reported, because the old
            // value is above zero, and then 0 is stored.
            if (sharedPreferences.getInt("DONT_KEEP_ACTIVITIES_PROPERTY_VALUE", -2) != changeLevel) {
                if (changeLevel > 0 || sharedPreferences.getInt("DONT_KEEP_ACTIVITIES_PROPERTY_VALUE", -1) > 0) {
                    MobileUtil.addJAnalyticsNonFatalException("Dont Keep Activities: $changeLevel", null)
                }
                sharedPreferences.edit().putInt("DONT_KEEP_ACTIVITIES_PROPERTY_VALUE", changeLevel).apply()
            }
        }
    }

    /**
     * Runs the one-time startup work after the first list emission. The flag lives in the view
     * model, so recreating the view does not repeat it.
     */
    private fun doFirstLoadCasesOnly(){
        if(viewModel.isInitialLoadingDone) return

        addEventForDontKeepActivitiesIfRequired()
        // When the analytics call returns false, the last-session crash dialog and the pending
        // update alert are shown.
        if (!CreatorJAnalyticsUtil.setUserInstanceAndShowConsentDialog(mActivity!!, viewModel.zohoUser.value, null)) {
            CreatorJAnalyticsUtil.showLastSessionCrashedDialog(mActivity!!)
            showAppUpdateAlert = true
            showPendingAppUpdateAlertIfAny()
        }
        showAlertDialogForTLSVersionIfRequired()
        // The save-offline resume dialog is limited to once per activity by the activity's own
        // flag.
        Companion.showDialogForSaveOfflineResumeIfRequired(mActivity)
        showLayoutForOfflineOrFailedEntriesIfEntryExists()

        MobileUtilNew.getInAppRatingHelper()?.checkAndShowRatingDialog(mActivity!!)
        viewModel.isInitialLoadingDone = true
    }

    /**
     * Fills the activity's toolbar with the workspace title, its switcher popup and the search UI.
     * Any toolbar that is not a CustomSupportToolbar is left untouched.
     */
    fun constructLayoutForToolbar(toolbar: Toolbar?) {
        if (toolbar == null || toolbar !is CustomSupportToolbar) return

        val density = resources.displayMetrics.density
        customToolbarTitleLayout = toolbar.findViewById(R.id.customToolbarTitleLayout)
        actionBarTitleTextView = toolbar.findViewById(R.id.actionBarTitle)
        toolbar.findViewById<ZCCustomTextView>(R.id.dropdown)?.visibility = View.GONE


        // A theme title colour starting with "#" is parsed as a colour; anything else falls back
        // to theme colour 1.
        val uiColor = if (ZCTheme.getTitleTextColor().startsWith("#")) Color.parseColor(ZCTheme.getTitleTextColor()) else ZCBaseUtil.getThemeColor(1, mActivity)

        actionBarTitleTextView!!.setPadding(0, 0, (5 * density).toInt(), 0)
        val applicationsList = viewModel.workSpaceListLiveData.value

        // The dropdown arrow is added here whenever the workspace list is non-empty; the workspace
        // observer later applies its stricter rule of more than one workspace or no default.
        if (!applicationsList.isNullOrEmpty()) {
            val defaultWorkSpace = viewModel.defaultWorkSpace
            val isScreenOf = defaultWorkSpace?.isSuperAdmin ?: false
            val dropDownFontIcon = FontIconDrawable(mActivity, resources.getString(R.string.icon_dropdown), 6, uiColor)
            dropDownFontIcon.setPadding(ZCBaseUtil.dp2px(5, mActivity), (5 * density).toInt(), 0, 0)
            actionBarTitleTextView!!.setCompoundDrawablesWithIntrinsicBounds(null, null, dropDownFontIcon, null)
            actionBarTitleTextView!!.compoundDrawablePadding = (7 * density).toInt()
        }

        actionBarTitleTextView!!.text = viewModel.currentWorkSpace?.let { it.name } ?: getString(R.string.creatordashboard_label_allmyapplications)

        customToolbarTitleLayout!!.setOnClickListener(View.OnClickListener { v ->
            val listOfWorkSpaces = viewModel.workSpaceListLiveData.value ?: return@OnClickListener
            val popupWindow = getPopUpWindowForWorkSpaceSwitcher(v as RelativeLayout, listOfWorkSpaces, viewModel.currentWorkSpace)
            val recyclerView = popupWindow.contentView.findViewById<RecyclerView>(R.id.spinner_recyclerview)
            val adapter = recyclerView.adapter

            if (adapter is WorkSpaceListAdapter) {
                adapter.setOnItemClickListener(object : WorkSpaceListAdapter.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        // Picking a workspace checks it in the popup, closes the popup, resets the
                        // app filter to id 1 and reloads the list for that workspace, preferring
                        // the cache.
                        val selectedWorkSpace = adapter.getItem(position)
                        adapter.setCurrentWorkSpace(selectedWorkSpace)
                        adapter.updateCheckState(position)
                        popupWindow.dismiss()

                        var asyncProperties: AsyncProperties? = null
                        // Progress and retry settings are used only when the activity has the
                        // progress layout; otherwise an empty AsyncProperties is passed.
                        if (mActivity!!.findViewById<View>(R.id.relativelayout_progressbar) != null) {
                            asyncProperties = asyncProperties(viewModel){
                                progressbarId = R.id.relativelayout_progressbar
                                networkErrorId = R.id.networkerrorlayout
                                actionID = 3
                                retryFun = { retryAppListLoad(selectedWorkSpace, true) }
                            }
                        }

                        // The grid and the empty text are hidden so the old workspace's apps do
                        // not show while the new list loads.
                        gridView.visibility = View.GONE
                        noAppsTextView.visibility = View.GONE
                        viewModel.currentAppsFilterId = 1
                        viewModel.fetchApplicationListFromCacheIfAvailable(selectedWorkSpace,asyncProperties ?: asyncProperties(viewModel) {})
                    }
                })
            }
        })

        val searchUICallback = object: SearchUICallback {
            // Each keystroke filters the list through the view model, which emits the filtered
            // list to the same list observer.
            override fun onTextChanged(searchString: String) {
                viewModel.performSearch(searchString)
            }

            // Leaving search brings back the menu items and the bottom bar.
            override fun onBackIconPressed() {
                isMenuShouldShown = true
                mActivity!!.invalidateOptionsMenu()
                if (mActivity is ZohoCreatorDashBoardActivity) {
                    (mActivity as ZohoCreatorDashBoardActivity).toggleBottomBarVisibility(true)
                }
            }

            override fun onEditorActionPerformed() {
                if (mActivity is ZohoCreatorDashBoardActivity) {
                    (mActivity as ZohoCreatorDashBoardActivity).toggleBottomBarVisibility(true)
                }
            }
        }

        val hintForSearchEditText = getString(R.string.sectionlist_toolbarsearch_message_searchby)
        searchUIClientHelper = CustomToolbarUtil.configureAndGetSearchLayoutInToolbar(mActivity!!, this, toolbar, searchUICallback, hintForSearchEditText)

        // Re-opens search with the query the view model kept, so a recreated view shows the same
        // filtered state.
        retainSearch(viewModel.searchString)
    }

    /**
     * Shows the grid for a non-empty list and the empty message otherwise. The adapter is built
     * only once; later lists replace its data in place.
     */
    private fun setAdapterForZohoBoxApps(listOfApplications: List<ZCApplication>) {
        if (listOfApplications.isNotEmpty()) {
            noAppsTextView.visibility = View.GONE
            welcomeLayout!!.visibility = View.GONE
            gridView.visibility = View.VISIBLE
            val tempAdapter = zohoCreatorDashBoardAdapter
            if(tempAdapter != null){
                tempAdapter.set(listOfApplications)
                tempAdapter.notifyDataSetChanged()
            }
            else{
                val dashBoardAdapter = ZohoCreatorDashBoardAdapter(mActivity, listOfApplications, iconsMap)
                zohoCreatorDashBoardAdapter = dashBoardAdapter
                // Taps and long taps on tiles come through this listener, and long taps reach the
                // same pinning handler as the grid's own listener.
                dashBoardAdapter.mItemClickListener = object:
                    ZohoCreatorDashBoardAdapter.OnItemClickListener {
                    override fun onItemClick(view: View, i: Int) {
                        checkAndLoadSectionList(view,i)
                    }

                    override fun onItemLongClick(view: View, i: Int): Boolean {
                        return gridItemLongClickAction(gridView,i)
                    }
                }
                // The column count comes from the adapter, which works it out from the screen
                // width.
                gridView.numColumns = dashBoardAdapter.noOfColumns
                gridView.adapter = zohoCreatorDashBoardAdapter
            }
        } else {
            // When viewModel.isAppListEmpty() is false, the "no apps found" text appears;
            // otherwise the "no apps" text appears and pull-to-refresh is marked to come back once
            // the action ends.
            if(!viewModel.isAppListEmpty()){
                noAppsTextView.text = resources.getString(R.string.creatordashboard_message_noappsfound)
                noAppsTextView.visibility = View.VISIBLE
            }
            else {
                isSwipeRefreshLayoutEnabledBeforeAsyncTask = true
                noAppsTextView.text = getString(R.string.creatordashboard_message_noapps)
                noAppsTextView.visibility = View.VISIBLE
            }
            gridView.visibility = View.GONE
        }
    }

    /**
     * Replaces the filter, search and add items with custom font-icon views 48 dp wide. The menu
     * colour comes from the theme when it starts with "#".
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.add_and_search_menu, menu)
        val density = resources.displayMetrics.density
        val addAppItem: MenuItem? = menu.findItem(R.id.action_create_app_menu_item)
        val searchAppItem: MenuItem? = menu.findItem(R.id.action_search_app_menu_item)
        val filterAppItem: MenuItem? = menu.findItem(R.id.action_application_filter_item)
        val uiColor = if (ZCTheme.getMenuIconColor().startsWith("#")) Color.parseColor(ZCTheme.getMenuIconColor()) else ZCBaseUtilKt.getThemeColorForMenuIcon(mActivity!!, 1)

        val filterLayout = LayoutInflater.from(context).inflate(R.layout.creator_dashboard_filter_icon_layout, null, false) as LinearLayout
        val filterTextView = filterLayout.getChildAt(0) as ZCCustomTextView
        val fontPadding = (4.5 * density).toInt()
        filterTextView.setPadding(fontPadding, fontPadding, fontPadding, fontPadding)

        val layoutParams = ActionBar.LayoutParams((ACTION_BAR_ICON_WIDTH * density).toInt(), ActionBar.LayoutParams.MATCH_PARENT)
        filterTextView.text = resources.getString(R.string.icon_filter)
        filterTextView.setTextColor(uiColor)
        filterLayout.layoutParams = layoutParams
        // The filter badge shows when a filter other than id 1 is active. It is suppressed when at
        // most one filter exists and no workspace filter is set. Example: filter 2 with filters
        // [1, 2] shows the badge; filter 2 with only [2] and no workspace id shows none.
        var showFilterNotication = viewModel.currentAppsFilterId != 1
        if(showFilterNotication){
            showFilterNotication = !(viewModel.zcApplicationFilters.value?.size ?: 0 <=1 && viewModel.currentAppsFilteredWorkSpaceId == null)
        }
        if (showFilterNotication) {
            filterTextView.setSupportForegroundDrawable(ContextCompat.getDrawable(mActivity!!, R.drawable.dashboard_apps_filtered_notification_drawable), 0)
        }
        filterAppItem!!.actionView = filterLayout
        filterLayout.setOnClickListener { onClickForFilterMenuItem() }

        val searchFontIcon = this.getString(R.string.icon_search)
        val searchTextView = getTextViewForFontIconInMenu(searchFontIcon)
        val searchLayoutParams = ActionBar.LayoutParams((ACTION_BAR_ICON_WIDTH * density).toInt(), ActionBar.LayoutParams.MATCH_PARENT)
        searchTextView.gravity = Gravity.CENTER
        searchTextView.layoutParams = searchLayoutParams
        searchAppItem!!.actionView = searchTextView
        searchTextView.setOnClickListener { onClickForSearchMenuItem() }

        val iconValue = this.getString(R.string.icon_add_dashboard)
        val addIconTextView = getTextViewForFontIconInMenu(iconValue)
        val addLayoutParams = ActionBar.LayoutParams((ACTION_BAR_ICON_WIDTH * density).toInt(), ActionBar.LayoutParams.MATCH_PARENT)
        addIconTextView.gravity = Gravity.CENTER
        addIconTextView.setPadding(0, 0, (5 * density + 0.5).toInt(), 0)
        addIconTextView.layoutParams = addLayoutParams
        addAppItem?.actionView = addIconTextView
        addIconTextView.setOnClickListener {
            val dashboardIntent = Intent(mActivity, DashboardOptionsActivity::class.java)
            dashboardIntent.putExtra("ZOHOUSER", viewModel.zohoUser.value)
            dashboardIntent.putExtra("LOAD_SCREEN", 3)
            // Request code 2000 returns the chosen gallery app to onActivityResult, which starts
            // its install.
            startActivityForResult(dashboardIntent, 2000)
        }
        var userToTest = viewModel.zohoUser.value
        // The add item stays only for a user who is not on the work app, has the gallery install
        // permission, and has a non-empty login name without "@". With a null user nothing is
        // removed.
        if (userToTest != null) {
            if (!MobileUtil.isWorkApp() && userToTest.isUserHaveInstallGalleryAppPermission) {
                if (!userToTest.loginName.isNullOrEmpty()) {
                    if(!userToTest.loginName!!.contains("@"))
                        isUserHaveInstallGalleryAppPermission = true
                    else
                        menu.removeItem(R.id.action_create_app_menu_item)
                } else {
                    menu.removeItem(R.id.action_create_app_menu_item)
                }
            } else {
                menu.removeItem(R.id.action_create_app_menu_item)
            }
        }
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    /**
     * Builds a centred 16 sp font-icon text view in the menu icon colour; the companion has a
     * static copy for other activities.
     */
    private fun getTextViewForFontIconInMenu(iconValue: String): ZCCustomTextView {
        val iconTextView = ZCCustomTextView(mActivity, null)
        iconTextView.setFontIcon(true)
        iconTextView.gravity = Gravity.CENTER
        iconTextView.text = iconValue
        val uiColor = if (ZCTheme.getMenuIconColor().startsWith("#")) Color.parseColor(ZCTheme.getMenuIconColor()) else ZCBaseUtilKt.getThemeColorForMenuIcon(mActivity!!, 1)
        iconTextView.setTextColor(uiColor)
        iconTextView.textSize = 16f
        return iconTextView
    }

    /**
     * Builds the workspace switcher popup with the plain list view hidden and a recycler shown
     * instead. Its height is capped at 60 % of the screen, so a 2000 px tall display allows at
     * most 1200 px.
     */
    private fun getPopUpWindowForWorkSpaceSwitcher(layout: RelativeLayout, listOfWorkSpaces:List<ZCWorkSpace>, currentWorkSpace: ZCWorkSpace?): PopupWindow {
        val display = mActivity!!.windowManager.defaultDisplay
        display.width
        val screenHeight = display.height
        val inflater = mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val popupContentLayout = inflater.inflate(R.layout.spinnerlayout, null)
        popupContentLayout.findViewById<View>(R.id.spinnerlistView).visibility = View.GONE
        val recyclerView = popupContentLayout.findViewById<CustomRecyclerView>(R.id.spinner_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(mActivity, LinearLayout.VERTICAL, false)
        recyclerView.visibility = View.VISIBLE
        recyclerView.setMaxHeight((screenHeight * .60).toInt())
        recyclerView.adapter = WorkSpaceListAdapter(mActivity!! , listOfWorkSpaces , currentWorkSpace)

        return ZCBaseUtilKt.showDefaultPopupWindow(mActivity!!, popupContentLayout, layout, com.zoho.creator.ui.base.R.drawable.popupwindow_bg_bottom_corners_only)
    }

    /**
     * The menu items are hidden and the bottom bar is removed only if the helper actually showed
     * the search UI.
     */
    private fun onClickForSearchMenuItem() {
        val helper = searchUIClientHelper
        val isSearchUIDisplaySuccess = helper?.showSearchUI(this, "") ?: false
        if (isSearchUIDisplaySuccess) {
            isMenuShouldShown = false
            mActivity!!.invalidateOptionsMenu()
            if (mActivity is ZohoCreatorDashBoardActivity) {
                (mActivity as ZohoCreatorDashBoardActivity).toggleBottomBarVisibility(false)
            }
        }
    }

    /**
     * Opens the filter screen with the current filter, the name of the filtered workspace and the
     * available filters. The filter list must already be loaded, since it is dereferenced with !!.
     * The result comes back as request 2003.
     */
    private fun onClickForFilterMenuItem() {
        val filterIntent = Intent(mActivity!!, DashboardOptionsActivity::class.java)
        filterIntent.putExtra("LOAD_APPLICATION_FILTER_SCREEN", true)
        filterIntent.putExtra("Selected_Option", viewModel.currentAppsFilterId)
        filterIntent.putExtra("Selected_Workspace_Name", viewModel.listOfWorkSpaceMapInApplications[viewModel.currentAppsFilteredWorkSpaceId])

        filterIntent.putIntegerArrayListExtra("Available_Filters", ArrayList(viewModel.zcApplicationFilters.value!!))
        filterIntent.putStringArrayListExtra("WorkspaceNameList", ArrayList(viewModel.listOfWorkSpaceMapInApplications.values))
        startActivityForResult(filterIntent, 2003)
    }

    /**
     * Does nothing for a null or empty query, so only an earlier search gets restored.
     */
    private fun retainSearch(currentSearchString: String?) {
        if (currentSearchString.isNullOrEmpty()) return
        val helper = searchUIClientHelper
        val isSearchUIDisplaySuccess = helper?.showSearchUI(this, viewModel.searchString, false) ?: false
        if (isSearchUIDisplaySuccess) {
            isMenuShouldShown = false
            mActivity!!.invalidateOptionsMenu()
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Handle item selection
        return when (menuItem.itemId) {
            R.id.action_search_app_menu_item -> {
                onClickForSearchMenuItem()
                true
            }
            R.id.action_application_filter_item -> {
                onClickForFilterMenuItem()
                true
            }
            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    /**
     * Search and filter follow isMenuShouldShown, and every other item is hidden. Then every item
     * and its action view get the current enabled state.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        for (index in 0 until menu.size()) {
            val menuItem = menu.getItem(index)
            if (menuItem.itemId == R.id.action_search_app_menu_item || menuItem.itemId == R.id.action_application_filter_item) {
                menuItem.isVisible = isMenuShouldShown
            } else {
                menuItem.isVisible = false
            }
            if (menuItem.itemId == R.id.action_application_filter_item) {
                val checkForWorkSpace = viewModel.currentWorkSpace != null && !viewModel.currentWorkSpace!!.isSuperAdmin
                // The filter is hidden when at most one filter exists. When no workspace is
                // current, or the current one is super-admin, a non-empty workspace map keeps it
                // visible: one filter, a super-admin workspace and two mapped workspaces still
                // show it.
                var shouldHide = viewModel.zcApplicationFilters.value?.size ?: 0 <=1
                if(shouldHide && !checkForWorkSpace){
                    // Only a workspace that is not administered by the user keeps the filter hidden here
                    val isNotSuperAdminWorkSpace = viewModel.currentWorkSpace != null && viewModel.currentWorkSpace?.isSuperAdmin != true
                    if(!isNotSuperAdminWorkSpace && viewModel.listOfWorkSpaceMapInApplications.isNotEmpty()) {
                        shouldHide = false
                    }
                }
                if (shouldHide) {
                    menuItem.isVisible = false
                }
            }
            if (menuItem.actionView != null) {
                // Action views are custom layouts, so the enabled state is pushed down their view
                // tree as well; setting it on the item alone would not disable them.
                setEnabledPropertyForView(menuItem.actionView, isMenuItemEnabled)
            }
            menuItem.isEnabled = isMenuItemEnabled
        }
    }

    /**
     * Undoes disableActions. While a background refresh runs, pull-to-refresh stays as
     * refreshAppList left it; otherwise its saved state returns, unless the argument disabled it.
     */
    private fun enableActions() {
        if (!isBackgroundAppRefreshRunning) {
            swipeRefreshLayout.isRefreshing = false
            swipeRefreshLayout.isEnabled = !disablePullToRefresh && isSwipeRefreshLayoutEnabledBeforeAsyncTask
        }
        isMenuItemEnabled = true
        mActivity!!.invalidateOptionsMenu()
        // After the first action ends, later retries from retainInstanceDuringLoadIfRequired load
        // from the network.
        isLoadAppsListFromCache = false
        customToolbarTitleLayout?.isEnabled = true
        viewModel.isActionsAreDisabled().value = false
    }

    /**
     * Saves the swipe state before locking. While a refresh is spinning the layout stays enabled,
     * so the spinner keeps running; the menu and the title are locked either way.
     */
    private fun disableActions() {
        isSwipeRefreshLayoutEnabledBeforeAsyncTask = swipeRefreshLayout.isEnabled
        if (!swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isEnabled = false
        }
        isMenuItemEnabled = false
        mActivity!!.invalidateOptionsMenu()
        customToolbarTitleLayout?.isEnabled = false
        viewModel.isActionsAreDisabled().value = true
    }

    /**
     * Starts a pull-to-refresh as actionID 1 with loaderType 1000. Online it reloads the current
     * workspace from the network, offline from the cache; its retry simply runs it again.
     */
    private fun pullToRefreshAction() {
        swipeRefreshLayout.isRefreshing = true

        val asyncProperties = asyncProperties(viewModel){
            progressbarId = R.id.relativelayout_progressbar
            networkErrorId = R.id.networkerrorlayout
            loaderType = 1000
            actionID = 1
            retryFun = { pullToRefreshAction() }
        }
        if (ZCBaseUtil.isNetworkAvailable(context)) {
            viewModel.fetchApplicationListFromNetwork(viewModel.currentWorkSpace,asyncProperties)
        } else {
            viewModel.fetchApplicationListFromCacheIfAvailable(viewModel.currentWorkSpace,asyncProperties)
        }
    }

    /**
     * Shows the count of failed entries when online, or of unsynced offline entries when offline.
     * It returns early if the views or the "offline_action" table are absent, or if the count
     * query throws.
     */
    fun showLayoutForOfflineOrFailedEntriesIfEntryExists() {
        val recordDBHelper = ZOHOCreator.recordDBHelper
        if (offlineEntriesCountLayout == null || offlineEntriesCountTextView == null || recordDBHelper == null || !recordDBHelper.isTableAvailable("offline_action"))
            return

        var offlineCount: Int
        val isNetworkAvailable = ZCBaseUtil.isNetworkAvailable(mActivity)
        try {
            offlineCount = if (isNetworkAvailable) recordDBHelper.allFailedEntriesCount else recordDBHelper
                    .offlineUnsyncedEntriesCount
        } catch (e: SQLException) {
            e.printStackTrace()
            return
        }

        // The list switches between its online and offline forms whenever there are pending
        // entries, or the banner was visible before, so clearing the last entry also toggles it.
        if (offlineEntriesCountLayout!!.visibility == View.VISIBLE || offlineCount > 0) {
            viewModel.toggleOnlineAndOfflineAppListIfRequired(!isNetworkAvailable)
        }
        // isAdded guards the getString calls below; a detached fragment would throw there.
        if (offlineCount > 0 && isAdded) {
            offlineEntriesCountLayout!!.visibility = View.VISIBLE

            // Example: online with 3 failed entries gives "3 " plus the failed-entries label on
            // the failed colour; exactly 1 uses the singular string.
            if (isNetworkAvailable) {
                if (offlineCount == 1) {
                    offlineEntriesCountTextView!!.text = getString(R.string.one_failed_entry)
                } else {
                    offlineEntriesCountTextView!!.text = offlineCount.toString() + " " +
                            getString(R.string.ui_label_failedentries)
                }
                offlineEntriesCountLayout!!.setBackgroundColor(
                        ContextCompat.getColor(mActivity!!, R.color.dashboard_failed_entries_layout_bg_color))
            } else {
                if (offlineCount == 1) {
                    offlineEntriesCountTextView!!.text = getString(R.string.one_offline_entry)
                } else {
                    offlineEntriesCountTextView!!.text = offlineCount.toString() + " " +
                            getString(R.string.applicationlist_label_offlineentries)
                }
                offlineEntriesCountLayout!!.setBackgroundColor(
                        ContextCompat.getColor(mActivity!!, R.color.dashboard_offline_entries_layout_bg_color))
            }
        } else {
            offlineEntriesCountLayout!!.visibility = View.GONE
        }
    }

    /**
     * Back closes search first. Otherwise it finishes the activity, so the back press is always
     * consumed.
     */
    override fun interceptBackPressed(): Boolean {
        if (hideSearchUIIfShowing()) return true
        finish()
        return true
    }

    private fun finish() {
        // The app-started flag is cleared before the activity finishes.
        ZCBaseUtil.setAppStarted(false)
        mActivity!!.finish()
    }

    override fun onResume() {
        super.onResume()
        if(canShowAppUpdateAlert()){
            showPendingAppUpdateAlertIfAny()
        }
        // The grid is looked up through the activity, so the column update below is skipped when
        // this view is not attached.
        val curView = mActivity!!.findViewById<TouchyGridView>(R.id.gridView1)
        if (curView != null && zohoCreatorDashBoardAdapter != null) {
            val display = mActivity!!.windowManager.defaultDisplay
            // Columns are recomputed only when the display width differs from what the adapter
            // measured last, such as after a rotation in another activity: 5 in landscape, 3 in
            // portrait.
            if (display.width != zohoCreatorDashBoardAdapter!!.screenWidth) {
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    zohoCreatorDashBoardAdapter!!.setScreenWidthValue(
                            display.width, 5.toShort())
                    curView.numColumns = 5
                } else {
                    zohoCreatorDashBoardAdapter!!.setScreenWidthValue(
                            display.width, 3.toShort())
                    curView.numColumns = 3
                }
            }
        }

        if(curView != null){
            showLayoutForOfflineOrFailedEntriesIfEntryExists()
        }

        // The list switches on every resume to match the current network state.
        viewModel.toggleOnlineAndOfflineAppListIfRequired(!ZCBaseUtil.isNetworkAvailable(mActivity))
    }

    /**
     * Handles rotation while the fragment is visible: the column count changes, the adapter is
     * attached again so tiles are measured for the new width, and the grid scrolls back to the
     * first tile that was visible.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val display = mActivity!!.windowManager.defaultDisplay
        val curView = mActivity!!.findViewById<TouchyGridView>(R.id.gridView1)
        if (curView != null && zohoCreatorDashBoardAdapter != null) {
            val firstPosition = curView.firstVisiblePosition
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                zohoCreatorDashBoardAdapter!!.setScreenWidthValue(
                        display.width, 5.toShort())
                curView.numColumns = 5
            } else {
                zohoCreatorDashBoardAdapter!!.setScreenWidthValue(
                        display.width, 3.toShort())
                curView.numColumns = 3
            }
            curView.adapter = zohoCreatorDashBoardAdapter
            if (firstPosition >= 0) {
                curView.smoothScrollToPositionFromTop(firstPosition, 0, 0)
            }
        }
    }

    /**
     * Returns true only when the helper really hid the search UI; it also brings the menu items
     * back.
     */
    private fun hideSearchUIIfShowing(): Boolean {
        val helper = searchUIClientHelper
        val isSearchUIRemovedSuccess = helper?.hideSearchUI(this) ?: false
        if (isSearchUIRemovedSuccess) {
            isMenuShouldShown = true
            mActivity!!.invalidateOptionsMenu()
            return true
        }
        return false
    }

    /**
     * The toolbar outlives this view, so the search UI, the title click listener and the dropdown
     * icon are removed, and the title's maximum width is reset.
     */
    override fun onDestroyView() {
        hideSearchUIIfShowing()
        searchUIClientHelper?.removeSearchUI(this)
        if (customToolbar != null) {
            customToolbarTitleLayout?.setOnClickListener(null)
            actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            actionBarTitleTextView?.maxWidth = Integer.MAX_VALUE
        }
        super.onDestroyView()
    }

    /**
     * The background refresh is interrupted and the static fields are cleared, so the companion
     * does not keep a destroyed fragment or thread.
     */
    override fun onDestroy() {
        Companion.appBackgroundRefreshThread?.interrupt()
        super.onDestroy()
        Companion.appBackgroundRefreshThread = null
        fragmentInstance = null
    }

    override fun getFragmentView(): View? {
        return fragmentView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request 2004 is the SSL consent screen: cancelling it finishes the dashboard, and any
        // other result is ignored.
        if(requestCode == 2004){
            if(resultCode == Activity.RESULT_CANCELED){
                finish()
            }
            return
        }

        if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            val applicationToInstall = data?.getSerializableExtra("TO_INSTALL_APP") as ZCGalleryApplication?

            if (applicationToInstall != null) {

                // A gallery install runs as actionID 2 with loaderType 999 and a setup message. On
                // loading it resizes the progress dialog; on failure it shows a crouton and an
                // alert.
                val asyncProperties = asyncProperties(viewModel){
                    progressbarId = R.id.relativelayout_progressbar
                    networkErrorId = R.id.networkerrorlayout
                    loaderType = 999
                    loaderText = mActivity!!.resources.getString(R.string.creatordashboard_galleryinstall_message_settingupapplication)
                    showCrouton = true
                    showAlertDialogForErrorOccurredCase = true
                    actionID = 2
                }
                viewModel.installGalleryApp(applicationToInstall,asyncProperties)
            }
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2003) {
                // Request 2003 is the filter screen. A missing Intent falls back to filter 1, and
                // the workspace name maps to an id through the workspace repository, or null when
                // no name came back.
                var selectedFilter = 1
                if (data != null) {
                    selectedFilter = data.getIntExtra("Selected_Option", 1)
                }
                val workSpaceName = data?.getStringExtra("Selected_Workspace_Name")
                val workSpaceId = workSpaceName?.run { ZOHOCreator.getWorkSpaceRepository().getWorkSpaceId(workSpaceName) }
                viewModel.setFilter(selectedFilter,workSpaceId)
            }
        }
    }

    private fun showPendingAppUpdateAlertIfAny() {
        if(mActivity is ZohoCreatorDashBoardActivity){
            (mActivity as ZohoCreatorDashBoardActivity).showPendingAppUpdateAlertIfAny()
        }
    }

    internal fun canShowAppUpdateAlert():Boolean{
        return false
    }

    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {
        super.onToggleOfflineAndOnlineMode(isOfflineMode, isNetworkAvailable)
        showLayoutForOfflineOrFailedEntriesIfEntryExists()
    }

    /**
     * Slides in the refresh loader and starts a new text thread with the "updating" label. The
     * thread is kept statically so dismissLoadingBar can stop it; an animation failure does not
     * stop the loader from showing.
     */
    fun showLoadingBar() {
        val loaderBarLayout = fragmentView!!.findViewById<LinearLayout>(R.id.appRefreshLoader)
        try {
            loaderBarLayout.startAnimation(AnimationUtils.loadAnimation(mActivity,
                    R.anim.slide_up))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        loaderBarLayout.visibility = View.VISIBLE
        val textToDisplay = mActivity!!.resources.getString(R.string.ui_label_updating)
        loadingTextViewThread = LoadingTextViewThread(textToDisplay)
        loadingTextViewThread!!.start()
    }

    fun setTextToLoading(textToDisplay: String?) {
        // Posted to the UI thread, so callers on any thread may use it.
        mActivity?.runOnUiThread { (fragmentView!!.findViewById<View>(R.id.loadingTextView) as ZCCustomTextView).text = textToDisplay }
    }

    /**
     * Ends the background refresh state. It clears the running flag, stops the text thread, slides
     * the loader out only if it is visible, and always unlocks the UI.
     */
    fun dismissLoadingBar() {
        isBackgroundAppRefreshRunning = false
        loadingTextViewThread?.stopThread()
        val loadingLayout = fragmentView!!.findViewById<LinearLayout>(R.id.appRefreshLoader)
        if (loadingLayout.visibility == View.VISIBLE) {
            try {
                loadingLayout.startAnimation(
                        AnimationUtils.loadAnimation(mActivity,
                                R.anim.slide_down))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            loadingLayout.visibility = View.GONE
        }
        enableActions()
    }

    /**
     * Brings the loader back on a recreated view when a refresh is still marked as running.
     */
    fun checkAndShowAppRefreshLoader() {
        if (isBackgroundAppRefreshRunning) {
            fragmentView!!.findViewById<LinearLayout>(R.id.appRefreshLoader).visibility = View.VISIBLE
        }
    }

    fun hideAppRefreshLoader() {
        fragmentView?.findViewById<LinearLayout>(R.id.appRefreshLoader)?.visibility = View.GONE
    }

    private fun refreshAppList() {
        // The flag is set before the thread starts, so enableActions leaves pull-to-refresh
        // disabled until dismissLoadingBar clears it.
        isBackgroundAppRefreshRunning = true
        swipeRefreshLayout.isEnabled = false
        Companion.appBackgroundRefreshThread = AppBackgroundRefreshThread().apply {
            start()
        }
    }

    /**
     * Interrupts the thread and dismisses the loader; dismissLoadingBar also clears the running
     * flag and unlocks the UI.
     */
    private fun stopAppRefresh() {
        Companion.appBackgroundRefreshThread?.interrupt()
        dismissLoadingBar()
    }

    /**
     * Reloads the list for the repository's current default workspace when its id differs from
     * viewModel.defaultWorkspace, resetting the filter to id 1. Two null ids count as equal, so
     * nothing reloads.
     */
    fun refreshAppListIfNecessary() {
        val nowDefaultWorkSpace = ZOHOCreator.getWorkSpaceRepository().defaultWorkSpace
        var isToRefreshAppList = !(viewModel.defaultWorkspace?.workSpaceId == nowDefaultWorkSpace?.workSpaceId)
        if(isToRefreshAppList) {
            val asyncProperties = asyncProperties(viewModel){
                progressbarId = R.id.relativelayout_progressbar
                networkErrorId = R.id.networkerrorlayout
                actionID = 3
                retryFun = { retryAppListLoad(nowDefaultWorkSpace, true) }
            }
            gridView.visibility = View.GONE
            noAppsTextView.visibility = View.GONE
            viewModel.currentAppsFilterId = 1
            viewModel.fetchApplicationListFromCacheIfAvailable(nowDefaultWorkSpace, asyncProperties)
        }
        else if(viewModel.defaultWorkSpace?.isSuperAdmin == true && customToolbarTitleLayout?.isClickable != true){
        }
    }

    /**
     * Loads the app list for the given workspace from the cache or the network as actionID 3. The
     * retry captures the same arguments, so repeated failures keep retrying the same request.
     */
    internal fun retryAppListLoad(workSpace:ZCWorkSpace?,isLoadFromLocal:Boolean){
        val asyncProperties = asyncProperties(viewModel){
            progressbarId = R.id.relativelayout_progressbar
            networkErrorId = R.id.networkerrorlayout
            actionID = 3
            retryFun = { retryAppListLoad(workSpace, isLoadFromLocal) }
            }
        gridView.visibility = View.GONE
        if(isLoadFromLocal){
            viewModel.fetchApplicationListFromCacheIfAvailable(workSpace,asyncProperties)
        }
        else{
            viewModel.fetchApplicationListFromNetwork(workSpace,asyncProperties)
        }
    }

    /**
     * Removes the search UI and resets both menu flags; the menu is not invalidated here.
     */
    fun clearAllViews(){
        searchUIClientHelper?.removeSearchUI(this)
        isMenuShouldShown = true
        isMenuItemEnabled = true
    }

    override fun reloadComponent(){
    }

    /**
     * When the "Login" preferences record a lower SSL version, it shows an alert. The positive
     * button opens the help page in a custom tab, and the negative button, relabelled close,
     * dismisses the alert.
     */
    private fun showAlertDialogForTLSVersionIfRequired(){
        val context = mActivity!!
        if(context.getSharedPreferences("Login", Context.MODE_PRIVATE).getBoolean("IS_LOWER_SSL_VERSION_REPORTED",false)){
            val message = context.resources.getString(R.string.creatordashboard_message_lowertlsversion, context.resources.getString(R.string.ui_label_appname))
            val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(context, "", message, context.resources.getString(R.string.ui_label_knowmore))
            val closeButton = ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEGATIVE) as TextView
            closeButton.text = context.resources.getString(R.string.ui_label_close)
            val okButton = ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_POSITIVE)
            okButton.setOnClickListener {
                ZCBaseUtil.loadURLInChromeTab(mActivity,this,"https://help.example/portal/community/topic/tls-v1-2-upgrade",null,false,-1)
                alertDialog.dismiss()
            }
            val cancelButton = ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEGATIVE)
            cancelButton.setOnClickListener { alertDialog.dismiss() }
        }
    }

    /**
     * Static state is shared with other classes and outlives any one fragment; onDestroy clears
     * the thread and instance references.
     */
    companion object{
        /**
         * Readable from anywhere but settable only here; onCreate sets it and onDestroy clears it.
         */
        var fragmentInstance: CreatorDashboardFragment? = null
            private set
        private const val ACTION_BAR_ICON_WIDTH = 48
        /**
         * The loader text thread started by showLoadingBar; stopThread is called on it in
         * dismissLoadingBar.
         */
        var loadingTextViewThread: LoadingTextViewThread? = null
            private set
        /**
         * Read and written by the fragment's lifecycle, the refresh methods and outside callers;
         * it decides whether enableActions may touch pull-to-refresh.
         */
        var isBackgroundAppRefreshRunning = false

        /**
         * The JVM names keep these accessors from clashing with the property's own generated
         * getter and setter.
         */
        @JvmName("isBackgroundAppRefreshRunningNow")
        fun isBackgroundAppRefreshRunning() = isBackgroundAppRefreshRunning

        @JvmName("setBackgroundAppRefreshRunningNow")
        fun setBackgroundAppRefreshRunning(isRunning: Boolean) {
            isBackgroundAppRefreshRunning = isRunning
        }

        private var appBackgroundRefreshThread: AppBackgroundRefreshThread? = null

        /**
         * Applies the enabled state to a view and, for groups, to all children, recursing through
         * nested groups.
         */
        private fun setEnabledPropertyForView(view: View?, newState: Boolean) {
            if (view != null) {
                if (view is ViewGroup) {
                    view.isEnabled = newState
                    var index = 0
                    val length = view.childCount
                    while (index < length) {
                        val currentChild = view.getChildAt(index)
                        setEnabledPropertyForView(currentChild, newState)
                        index++
                    }
                } else {
                    view.isEnabled = newState
                }
            }
        }

        /**
         * Shows at most once per dashboard activity which views' file downloads were paused.
         * Several view names are joined with ", ", so views "A" and "B" become "A, B".
         */
        fun showDialogForSaveOfflineResumeIfRequired(activity: ZCBaseActivity?) {
            if(activity !is ZohoCreatorDashBoardActivity || activity.isFileDownloadDialogShown) return
            val helper = ZOHOCreator.recordDBHelper!!
            val listOfView = helper.fileDownloadPausedViewTableNamesInfo ?: return
            if(listOfView.isNotEmpty()) {
                var message:String
                if (listOfView.size > 1) {
                    val stringBuilder = StringBuilder()
                    for (eachView in listOfView) {
                        if (stringBuilder.isNotEmpty()) {
                            stringBuilder.append(", ")
                        }
                        stringBuilder.append(eachView["VIEW_DISP_NAME"])
                    }
                    message = activity.resources.getString(R.string.offline_report_files_download_resume_message_multiplereport, stringBuilder.toString())
                } else {
                    val reportName = listOfView[0]["VIEW_DISP_NAME"]
                    message = activity.resources.getString(R.string.offline_report_files_download_resume_message_forfiles, reportName)
                    val sharedPreference = activity.getSharedPreferences("FileDownloadService", Context.MODE_PRIVATE)

                    // For a single view, the stored type for its table picks the wording: 0 images
                    // and files, 1 images, 2 files; any other value keeps the files message.
                    message = when (sharedPreference.getInt("F_TYPES_${listOfView[0]["TABLE_NAME"]}",-1)) {
                        0 -> {
                            activity.resources.getString(R.string.offline_report_files_download_resume_message_forimagesandfiles, reportName)
                        }
                        1 -> {
                            activity.resources.getString(R.string.offline_report_files_download_resume_message_forimages, reportName)
                        }
                        2 -> {
                            activity.resources.getString(R.string.offline_report_files_download_resume_message_forfiles, reportName)
                        }
                        else -> message
                    }
                }

                // Each listed table gets FILES_DOWNLOAD_STATUS "1" in view_details before the
                // alert appears.
                for (eachViewItem in listOfView) {
                    val viewTableName = eachViewItem["TABLE_NAME"]!!
                    helper.updateValuesInOfflineViewsDetailTable("view_details","1","FILES_DOWNLOAD_STATUS",viewTableName)
                }
                ZCBaseUtil.showAlertDialogWithOneButton(activity, message, "")
                activity.isFileDownloadDialogShown = true
            }
        }

        /**
         * Hides the keyboard using the focused view's window token, or the given view's token when
         * nothing has focus. With neither it returns without doing anything, and it clears focus
         * only when asked.
         */
        fun hideKeyboardAndClearFocus(mActivity: AppCompatActivity, view: View?, clearFocus: Boolean = true) {
            val inputMethodManager = mActivity.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val windowToken: IBinder? = if (mActivity.currentFocus != null) mActivity.currentFocus?.windowToken else view?.windowToken
            if (windowToken == null) {
                return
            }
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
            if (clearFocus) {
                mActivity.currentFocus?.clearFocus()
            }
        }

        /**
         * Static copy of the menu icon builder for activities without a fragment instance; it uses
         * the same colour rule and a 16 sp size.
         */
        fun getTextViewForFontIconInMenu(mActivity: AppCompatActivity, iconValue: String): ZCCustomTextView {
            val iconTextView = ZCCustomTextView(mActivity, null)
            iconTextView.setFontIcon(true)
            iconTextView.gravity = Gravity.CENTER
            iconTextView.text = iconValue
            val uiColor = if (ZCTheme.getMenuIconColor().startsWith("#")) Color.parseColor(ZCTheme.getMenuIconColor()) else ZCBaseUtilKt.getThemeColorForMenuIcon(mActivity)
            iconTextView.setTextColor(uiColor)
            iconTextView.textSize = 16f
            return iconTextView
        }
    }
}
