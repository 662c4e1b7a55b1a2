/*
 * Hosts an application's section list: it works out which application, component or notification
 * to show from the launch intent or the saved bundle, then renders the sections through a layout
 * constructor chosen by the application's section list layout type. onCreate resolves the details,
 * builds the layout, registers observers and then starts the first load, in that order.
 * initialLoadLiveData drives the progress bar, the error pages and the end of the splash screen,
 * while sectionList feeds the constructor and opens the initial component once. The activity also
 * wires a profile popup on the toolbar, NFC foreground dispatch tied to resume, pause and focus,
 * and restores the application context's layout direction when it finishes.
 */
package com.zoho.creator.a.sectionlist

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.nfc.NfcAdapter
import android.nfc.tech.NfcF
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.zoho.creator.a.ApplicationDashboardUtil
import com.zoho.creator.a.CreatorJAnalyticsUtil
import com.zoho.creator.a.DashboardOptionsActivity
import com.zoho.creator.a.FeedbackActivity
import com.zoho.creator.a.InAppUpdateActivity
import com.zoho.creator.a.MobileUtil
import com.zoho.creator.a.R
import com.zoho.creator.a.SettingsActivity
import com.zoho.creator.a.ZCreatorApplication
import com.zoho.creator.a.openurl.ApplicationDashboardOpenUrlInterceptor
import com.zoho.creator.a.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.a.viewmodel.BookingsAppDashboardViewModel
import com.zoho.creator.a.viewmodel.WorkAppDashboardViewModel
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCNotificationRecordInfo
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CustomProgressBar
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.CustomTooltipArrowView
import com.zoho.creator.ui.base.ZCAppViewModelStoreOwners
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.openurl.OpenUrlInterceptor
import com.zoho.creator.ui.base.openurl.OpenUrlInterceptorProvider
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel
import com.zoho.creator.ui.form.FormFragment

import java.util.ArrayList

class ApplicationDashboardActivityKt : InAppUpdateActivity(), OpenUrlInterceptorProvider {

    /**
     * Stays null when the device has no NFC adapter or when NFC set-up throws; every NFC call
     * below sits in a try block.
     */
    private var mNfcAdapter: NfcAdapter? = null
    /**
     * Relaunches this same activity with FLAG_ACTIVITY_SINGLE_TOP, so a discovered tag reaches
     * onNewIntent instead of stacking a new instance.
     */
    private var pendingIntent: PendingIntent? = null
    /**
     * Points at the splash screen's progress bar while the splash is showing and is set back to
     * the main layout's one in showSectionListLayoutAfterSplash; the initial load observer shows
     * and hides whichever it holds.
     */
    private var progressBarLayout: RelativeLayout? = null
    private lateinit var mToolbar: CustomSupportToolbar
    /**
     * True until the section list observer has tried to open the initial component; it is set back
     * to true whenever the layout constructor is rebuilt for a changed layout type.
     */
    private var isInitialLoad: Boolean = true
    /**
     * Direction after translation is applied in onCreate; compared after setContentView to put the
     * direction back if inflation changed it.
     */
    private var isRTLEnabledOnCreate: Boolean = false
    private var sdkSplashLayout: LinearLayout? = null
    private var noComponentsAvailableTxtView: ZCCustomTextView? = null
    /**
     * Layout direction the application context had before this screen; onPause restores it when
     * the activity finishes, and onSaveInstanceState carries it across recreation.
     */
    private var isRTLEnabledForPreviousActivity: Boolean = false
    /**
     * System font scale captured at creation, 1 when the setting is absent.
     */
    private var activityFontScale = 0f
    /**
     * NFC technology list and intent filters handed to enableForegroundDispatch; both stay null if
     * NFC set-up fails.
     */
    private var techListsArray: Array<Array<String>>? = null
    private var intentFiltersArray: Array<IntentFilter>? = null
    /**
     * Assigned in onCreate after the view model exists; getOpenUrlInterceptor dereferences it with
     * !!, so it must be set before that call.
     */
    private var mOpenUrlInterceptor: OpenUrlInterceptor? = null

    /**
     * Kept so onBackPressed can tell the profile popup is open (view visible) and close it with
     * the same animated click handler.
     */
    private var transparentViewForProfilePic: View? = null

    /**
     * Set by executeTranslationChanges; while true the section list observer stops after applying
     * the translation, and the next successful initial load clears it and recreates the activity
     * after 150 ms.
     */
    private var isNeedToUpdateAndroidResource = false

    /**
     * Concrete class comes from getViewModelClass, so the Bookings and Work app branches below can
     * check its type.
     */
    lateinit var viewModel: ApplicationDashboardViewModel

    /**
     * Null when there is no application yet or the layout type is not one handled by
     * getSectionLayoutConstructor.
     */
    private var layoutConstructor: SectionListLayoutConstructor? = null
    /**
     * Switched to the splash screen's error layout while the splash is visible, like
     * progressBarLayout.
     */
    private var networkErrorLayout: RelativeLayout? = null

    companion object {
        /**
         * Bookings is checked before Work app, so an app for which both checks hold gets the
         * Bookings view model.
         */
        fun getViewModelClass(): Class<out ApplicationDashboardViewModel> {
            return when {
                MobileUtil.isBookingsService() -> BookingsAppDashboardViewModel::class.java

                MobileUtil.isWorkApp() -> WorkAppDashboardViewModel::class.java

                else -> ApplicationDashboardViewModel::class.java
            }
        }
    }

    /**
     * Order matters: details must be resolved before the layout is built, because the constructor
     * choice depends on viewModel.zcApp; observers are registered before the first load is
     * started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        // Restores the saved direction on the application context before super.onCreate, so
        // restored views are inflated with the direction the app had when it was saved.
        if (savedInstanceState != null) {
            ZCBaseUtil.setLayoutDirectionInContext(
                applicationContext, savedInstanceState.getBoolean("IS_RTL_ENABLED_FOR_APP")
            )
        }
        super.onCreate(savedInstanceState)

        // ViewModelProvider hands back the retained instance across a configuration change, so
        // isViewModelInitialized can already be true below.
        viewModel = ViewModelProvider(this).get(getViewModelClass())
        // When the splash restart takes over, only the default theme 1 is set and the rest of
        // set-up, including the interceptor, is skipped.
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) {
            ZCBaseUtil.setTheme(1, this)
            return
        }
        // After process death the view model is new and empty, so it is rebuilt from the keys
        // onSaveInstanceState wrote; with no saved application nothing is restored and the intent
        // is used instead.
        if (null != savedInstanceState) {
            if (!viewModel.isViewModelInitialized()) {
                val zcApplication = savedInstanceState.getParcelable<ZCApplication>("ZC_APPLICATION")
                val zcSections = savedInstanceState.getParcelableArrayList<ZCSection>("ZC_SECTION_LIST")
                val zohoUser = savedInstanceState.getParcelable<ZOHOUser>("ZOHO_USER")

                if (null != zcApplication) {
                    viewModel.initWithDetails(zcApplication, zcSections)
                    viewModel.zohoUser = zohoUser

                    savedInstanceState.getParcelable<ZCComponent>("LOADED_COMPONENT")?.let {
                        viewModel.loadedComponentReference = it
                    }
                }
            }
        }
        mOpenUrlInterceptor = ApplicationDashboardOpenUrlInterceptor(this, viewModel)
        isRTLEnabledOnCreate = ZCBaseUtil.isRTL(this)
        // Without a saved value the current direction is used, so onPause then finds nothing to
        // restore.
        isRTLEnabledForPreviousActivity = savedInstanceState?.getBoolean("IS_RTL_ENABLED_PREVIOUSLY") ?: isRTLEnabledOnCreate
        activityFontScale = Settings.System.getFloat(contentResolver, Settings.System.FONT_SCALE, 1f)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // Both branches force layout type 1 when the dashboard theme is on or another type is set;
        // only the notification launch also marks app memory as not cleared.
        if (intent.getBooleanExtra("notification", false)) {
            ZOHOCreator.setIsAppMemoryNotCleared(true)
            if (ZCTheme.isDashBoardTheme() || ZCTheme.getLayoutType() != 1) {
                ZCTheme.setLayoutType(1)
            }
        } else {
            if (ZCTheme.isDashBoardTheme() || ZCTheme.getLayoutType() != 1) {
                ZCTheme.setLayoutType(1)
            }
        }
        // A false result means neither an application nor notification parameters could be
        // resolved, so there is nothing to display.
        if (!initializeBasicDetailsFromIntent()) {
            finish()
            return
        }

        // Creates the application-scoped ZCAppViewModel once the application is known;
        // initObservers later asks ZCAppViewModelStoreOwners for it again without the third
        // argument.
        viewModel.zcApp?.let { ZCAppViewModelStoreOwners.of(this, it, true).get(ZCAppViewModel::class.java) }

        ApplicationDashboardUtil.applyTranslation(this, viewModel.zcApp)
        // Read again because applyTranslation can change the layout direction.
        isRTLEnabledOnCreate = ZCBaseUtil.isRTL(this)

        // Falls back to theme color 1 when there is no application.
        ZCBaseUtil.setTheme(viewModel.zcApp?.themeColor ?: 1, this)

        setContentView(R.layout.sections_layout_new)
        // If inflating the layout left a different direction than the one computed after
        // translation, that direction is put back on the activity.
        if (ZCBaseUtil.isRTL(this) != isRTLEnabledOnCreate) {
            ZCBaseUtil.setLayoutDirectionInContext(this, isRTLEnabledOnCreate)
        }
        noComponentsAvailableTxtView = findViewById(R.id.textview_to_display_no_components_available)
        progressBarLayout = findViewById<RelativeLayout>(R.id.relativelayout_progressbar)
        networkErrorLayout = findViewById<RelativeLayout>(R.id.networkerrorlayout)
        // Set-up failures are swallowed, leaving the NFC fields null, so resume, pause and focus
        // handling turn into no-ops or caught exceptions.
        try {
            val intent = Intent(this, ApplicationDashboardActivityKt::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // FLAG_MUTABLE lets the system add the tag data to this intent when it fires.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE)
            val filter = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
            filter.addDataType("*/*")
            intentFiltersArray = arrayOf(filter)
            techListsArray = arrayOf(arrayOf(NfcF::class.java.name))
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this)
        } catch (e: Exception) {
        }
        mToolbar = findViewById(R.id.toolBarStartScreen)
        setSupportActionBar(mToolbar)
        // Locked closed, so the drawer cannot be opened by a swipe here.
        findViewById<DrawerLayout>(R.id.startup_drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        constructionLayoutUI()
        initObservers()
        // The splash must be set up before the first load so its progress and error views are the
        // ones the load observer uses.
        showSplashScreenIfRequired()
        initiateInitialLoad()

        // Request code 999 is the one onActivityResult handles, where a cancelled consent closes
        // this screen; when the consent screen is shown the transition animation is suppressed.
        if (ZOHOCreator.showConsentForInvalidSSLCertificateForDomain(
                this, null, ZCBaseUtil.getCreatorServerDomainWithPrefix(), 999
            )
        ) {
            overridePendingTransition(0,0)
        }
    }

    /**
     * Resolves what to show, in this precedence: application from an external notification, then
     * an explicit or open-url application, then notification parameters, then the current global
     * application. Returns false only when nothing was resolved and the Work app "none installed"
     * case does not apply.
     */
    private fun initializeBasicDetailsFromIntent(): Boolean {
        // These flags are applied even when the view model is already initialized, so they follow
        // the intent of every creation.
        if (MobileUtil.isWorkApp()) {
            viewModel.setSingleCreatorWorkApp(
                intent.getBooleanExtra("isSingleCreatorWorkApp", false)
            )
        }

        viewModel.setShouldNavigateToFirstComponentBeforeExit(
            intent.getBooleanExtra("SHOULD_NAVIGATE_TO_FIRST_COMPONENT_BEFORE_EXIT", false)
        )

        // A retained or bundle-restored view model already holds its application, so the intent is
        // not parsed again.
        if (viewModel.isViewModelInitialized()) {
            return true
        }
        var zcApp: ZCApplication? = null
        var notificationParameters: String? = null
        var component: ZCComponent? = null
        var compLinkName: String? = null

        // An external notification either carries a full record, from which the application and
        // component link name are built, or raw RFIDCONTENT; with neither, the screen finishes.
        val fromExternalNotification = intent.getBooleanExtra("EXTERNAL_NOTIFICATION", false)
        if (fromExternalNotification) {
            val zcNotificationRecordInfo = intent.getParcelableExtra<ZCNotificationRecordInfo>("ZC_NOTIFICATION_DETAIL")
            if (zcNotificationRecordInfo != null) {
                zcApp = ZCApplication(
                    zcNotificationRecordInfo.appOwnerName, zcNotificationRecordInfo.appDisplayName,
                    zcNotificationRecordInfo.appLinkName, false, null
                )
                zcApp.setCurrentEnvironment(zcNotificationRecordInfo.appEnvironment)
                compLinkName = zcNotificationRecordInfo.compLinkName
            } else {
                notificationParameters = intent.getStringExtra("RFIDCONTENT")
                if (notificationParameters == null || notificationParameters.isEmpty()) {
                    finish()
                    return false
                }
            }
        } else if (intent.getBooleanExtra("notificationList", false)) {
            // Parameters become the content and owner joined by a comma, for example "abc" and
            // "owner" give "abc,owner".
            notificationParameters = intent.getStringExtra("RFIDCONTENT") +
                    "," + intent.getStringExtra("APP_OWNER")
        }
        viewModel.setSectionListFetchedFromOffline(
            intent.getBooleanExtra("IS_SECTION_LIST_LOADED_IN_OFFLINE_MODE", false)
        )
        if (zcApp == null) {
            // ZCAPPLICATION wins when both extras are present.
            if (intent.hasExtra("ZCAPPLICATION") || intent.hasExtra("OPENURL_ZCAPPLICATION")) {
                if (intent.hasExtra("ZCAPPLICATION")) {
                    zcApp = intent.getParcelableExtra("ZCAPPLICATION")
                } else if (intent.hasExtra("OPENURL_ZCAPPLICATION")) {
                    zcApp = intent.getParcelableExtra("OPENURL_ZCAPPLICATION")
                }
                val currentApplication = ZOHOCreator.getCurrentApplication()
                // When the passed application matches the current one by owner, link name and
                // environment, it is dropped, so the current global instance is reused below and
                // setCurrentApplication is not called again.
                if (currentApplication != null && zcApp != null && currentApplication.appOwner.equals(zcApp.appOwner) &&
                    currentApplication.appLinkName.equals(zcApp.appLinkName) &&
                    currentApplication.currentEnvironment == zcApp.currentEnvironment
                ) {
                    zcApp = null
                }
            }
        }
        // An open-url from another application reuses the global current component as the
        // component to open.
        if (intent.getBooleanExtra("OTHERAPPLICATION_OPENURL", false)) {
            component = ZOHOCreator.getCurrentComponent()
        }
        if (intent.hasExtra("NOTIFICATION_COMP_LINKNAME")) {
            compLinkName = intent.getStringExtra("NOTIFICATION_COMP_LINKNAME")
        }
        // A deep-link component overrides a notification component, and it also forces navigation
        // to the first component before exit.
        if (intent.hasExtra("DEEPLINKING_COMPONENT_LINK_NAME")) {
            compLinkName = intent.getStringExtra("DEEPLINKING_COMPONENT_LINK_NAME")
            viewModel.setShouldNavigateToFirstComponentBeforeExit(true)
        }
        var queryString: String? = null
        if (intent.hasExtra("DEEPLINKING_QUERY_STRING")) {
            queryString = intent.getStringExtra("DEEPLINKING_QUERY_STRING")
        }
        // Paired with resetOldZCObjects in onDestroy, which runs only when this screen finishes.
        if (intent.getBooleanExtra("IS_STORE_EXISTING_APP", false)) {
            storeOldZCObjects()
        }
        // An explicit application takes priority over notification parameters; when neither is
        // present the global current application is used, which may still be null.
        if (null != zcApp) {
            ZOHOCreator.setCurrentApplication(zcApp)
        } else if (null != notificationParameters) {
            viewModel.initWithNotificationDetails(notificationParameters)
        } else {
            zcApp = ZOHOCreator.getCurrentApplication()
        }

        // The placeholder component has type UNKNOWN and uses the link name as its display name
        // too; it is only built when an application exists.
        if (component == null && compLinkName != null && zcApp != null) {
            component = ZCComponent(zcApp, ZCComponentType.UNKNOWN, compLinkName, compLinkName, -1, queryString)
        }
        var zcSections: MutableList<ZCSection>? = null
        if (zcApp != null) {
            // The cached global section list is reused only when no extra asks for a fresh fetch
            // and the list belongs to this application; otherwise zcSections stays null and the
            // list is loaded later.
            if ((!intent.getBooleanExtra("IS_SECTION_LIST_FETCH_NEEDED", false) &&
                        !intent.getBooleanExtra("IS_FROM_NOTIFICATION_BACKPRESS", false) &&
                        !intent.getBooleanExtra("IS_PORTAL_SECTION_LIST_FETCH_NEEDED", false) &&
                        !intent.hasExtra("OPENURL_ZCAPPLICATION") && !intent.getBooleanExtra("notification", false) &&
                        !intent.getBooleanExtra("LOAD_SECTIONLIST_FROM_CACHE", false)) &&
                ApplicationDashboardUtil.isSectionListIsSectionListOfApplication(zcApp, ZOHOCreator.getCurrentSectionList() as? MutableList<ZCSection>)
            ) {
                zcSections = ZOHOCreator.getCurrentSectionList() as? MutableList<ZCSection>
            }
            viewModel.initWithDetails(zcApp, zcSections, component)
        }

        // With no application and no notification parameters this returns false, except for the
        // Work app "no app installed" launch, which continues so showErrorPageIfRequired can show
        // its message.
        if (zcApp == null && notificationParameters == null) {
            if (intent.getBooleanExtra("isNoCreatorWorkAppInstalled", false)) {
                return true
            }
            return false
        }
        return true
    }

    private fun initObservers() {
        val appViewModel = viewModel.zcApp?.let { ZCAppViewModelStoreOwners.of(this, it).get(ZCAppViewModel::class.java) }
        // The progress bar is hidden on any non-loading status and shown only for loading states
        // that ask for it.
        viewModel.initialLoadLiveData.observe(this, Observer {
            if (it.status != ResourceStatus.LOADING) {
                ZCBaseUtil.dismissProgressBar(progressBarLayout)
            }
            if (it.status == ResourceStatus.LOADING && it.asyncProperties.showLoading) {
                ZCBaseUtil.showProgressBar(this, progressBarLayout)
            }

            if (it.status == ResourceStatus.ERROR) {
                // Exceptions of type 5 go to the message display layout; all others go to
                // networkErrorLayout, which is the splash error layout while the splash is up.
                if (it.zcException != null && it.zcException!!.getType() == 5) {
                    ZCBaseUtil.showReloadPageForKotlinCoroutine(this, findViewById(R.id.relativelayoutformessagedisplay), it.zcException, it.asyncProperties)
                } else {
                    ZCBaseUtil.showReloadPageForKotlinCoroutine(this, networkErrorLayout, it.zcException, it.asyncProperties)
                }
            }
            if (it.status == ResourceStatus.SUCCESS) {
                showSectionListLayoutAfterSplash()
            }
            // After a translation change the first success recreates the activity after 150 ms so
            // the new resources are loaded; the flag is cleared first so later successes in this
            // instance do not recreate again.
            if (it.status == ResourceStatus.SUCCESS && isNeedToUpdateAndroidResource) {
                isNeedToUpdateAndroidResource = false
                Handler().postDelayed({
                    recreate()
                }, 150)
            }
        })
        // Each section list emission first checks that the constructor still matches the
        // application's layout type, since a refetch can change it; a mismatch rebuilds the layout
        // and treats the data as a new initial load.
        viewModel.sectionList.observe(this, Observer { zcSections ->

            val zcApp = viewModel.zcApp!!
            if (!isValidLayoutConstructor(
                    zcApp.sectionListLayoutType,
                    layoutConstructor!!
                )
            ) {
                constructionLayoutUI()
                isInitialLoad = true
            } else {
                if (layoutConstructor != null) {
                    if (!layoutConstructor!!.configureToolbar(mToolbar)) {
                        configureToolbar()
                    }
                } else {
                    configureToolbar()
                }
            }

            val applicationDashboardUtil = ApplicationDashboardUtil
            applicationDashboardUtil.applyTranslation(this, viewModel.zcApp)
            // While a recreate is pending nothing is rendered, because the recreated activity
            // renders again.
            if (isNeedToUpdateAndroidResource) {
                return@Observer
            }

            // Extra sections are appended only once per view model, guarded by
            // isOtherSectionAdded.
            if (zcSections != null && !viewModel.isOtherSectionAdded()) {
                applicationDashboardUtil.addOtherSectionsToZCSections(this, viewModel.zcApp!!, zcSections)
            }
            // The one-column constructor receives the data even when it is empty; other layouts
            // toggle the "no components" text, and for an empty list they also forget the loaded
            // component.
            if (layoutConstructor != null && layoutConstructor!! is SectionListOneColumnLayoutConstructor) {

                val sectionsToTreeStructure = zcSections ?: ArrayList<ZCSection>()
                (layoutConstructor as SectionListOneColumnLayoutConstructor).setOrRefreshData(sectionsToTreeStructure, isInitialLoad)

            } else {
                if (zcSections == null || zcSections.isEmpty()) {
                    noComponentsAvailableTxtView?.visibility = View.VISIBLE
                    layoutConstructor?.setOrRefreshData(zcSections ?: ArrayList<ZCSection>(), isInitialLoad)
                    viewModel.loadedComponentReference = null
                } else {
                    noComponentsAvailableTxtView?.visibility = View.GONE
                    layoutConstructor?.setOrRefreshData(zcSections, isInitialLoad)
                }
            }
            // The initial component is taken from the remembered loaded component, then from the
            // view model's pending initial component, then from a default derived from the
            // sections and layout type. It is looked up in the current sections, and the loaded
            // flag is set only if one was found; isInitialLoad is cleared either way.
            if (isInitialLoad || !viewModel.isInitialComponentLoaded()) {
                val component = viewModel.loadedComponentReference ?: if (!viewModel.isInitialComponentLoaded()) {
                    viewModel.getToLoadInitialComponent()
                } else {
                    null
                }
                val zcComponentToLoad: ZCComponent? = if (component != null) {
                    applicationDashboardUtil.getComponentFromSectionList(zcSections, component)
                } else {
                    applicationDashboardUtil.getInitialComponentToLoad(
                        applicationContext, viewModel.zcApp!!,
                        zcSections, viewModel.zcApp!!.sectionListLayoutType
                    )
                }
                if (zcComponentToLoad != null) {
                    viewModel.setInitialComponentLoaded(true)
                    layoutConstructor?.loadComponent(zcComponentToLoad, true)
                }
                isInitialLoad = false
            }
        })
        // A demo user change clears the initial-component flag and mirrors loading and error into
        // initialLoadLiveData. On success the remembered component is looked up by link name in
        // the new sections (null if it no longer exists) before the list is reloaded.
        appViewModel?.demoUserChangeRefreshNotifier?.observe(this) {
            viewModel.setInitialComponentLoaded(false)
            when (it.status) {
                ResourceStatus.LOADING -> viewModel.initialLoadLiveData.postValue(Resource.loading(asyncProperties = it.asyncProperties))
                ResourceStatus.SUCCESS -> {
                    if (viewModel.loadedComponentReference != null) {
                        viewModel.loadedComponentReference = ApplicationDashboardUtil
                            .getComponentFromSectionListOnlyIfExists(it.data as List<ZCSection>, viewModel.loadedComponentReference!!.getComponentLinkName())
                    }
                    viewModel.reLoadInitialSectionList(it.data as List<ZCSection>)
                }

                ResourceStatus.ERROR -> viewModel.initialLoadLiveData.postValue(Resource.failure(it.zcException!!, asyncProperties = it.asyncProperties))
                else -> {}
            }
        }
        appViewModel?.componentNotFoundNotifier?.observe(
            this
        ) { zcComponent: ZCComponent -> showComponentNotAccessibleToast(zcComponent.getComponentName()) }

        // Bookings app info replaces the application both in the view model and globally, and
        // posting its sections triggers the section list observer above.
        if (viewModel is BookingsAppDashboardViewModel) {
            val bookingsViewModel = viewModel as BookingsAppDashboardViewModel
            bookingsViewModel.bookingsAppInfo.observe(this) {
                viewModel.zcApp = it.zcApplication
                ZOHOCreator.setCurrentApplication(viewModel.zcApp)
                viewModel.sectionList.postValue(it.zcSetions)
            }
        }
    }
    /**
     * Runs only for a fresh screen; isInitialLoad is true at construction, so after onCreate it is
     * false only if the section list observer has already run.
     */
    private fun initiateInitialLoad() {
        if (!isInitialLoad) {
            return
        }
        // Work app: waits for the setup status; true loads the section list if none is held, false
        // hides the progress bar and shows the incomplete-setup error.
        if (viewModel is WorkAppDashboardViewModel) {
            if (viewModel.zcApp != null) {
                (viewModel as WorkAppDashboardViewModel).workAppStatusLiveData.observe(this) {
                    if (it) {
                        if (viewModel.sectionList.value == null) {
                            viewModel.loadInitialSectionList()
                        }
                    } else {
                        ZCBaseUtil.dismissProgressBar(progressBarLayout)
                        layoutConstructor?.handleError(WorkAppSetupInCompleteError())
                    }
                }
            }

        } else if(viewModel is BookingsAppDashboardViewModel){
            // Bookings details are refetched in the background only when the app came from cache
            // and the fetch state is 1.
            val isBookingsAppLoadedFromCache = intent.getBooleanExtra("isBookingsAppLoadedFromCache",false)
            val bookingsViewModel = viewModel as BookingsAppDashboardViewModel
            if(isBookingsAppLoadedFromCache && bookingsViewModel.getBookingsAppDetailsFetchState() == 1){
                bookingsViewModel.fetchBookingsAppDetailsInBackground(viewModel.zcApp!!)
            }
        }
        // An error message passed in the intent replaces the normal load.
        val errorCaseObject = getErrorCaseObjectFromIntent()
        if (errorCaseObject != null) {
            layoutConstructor?.handleError(errorCaseObject)
        } else {
            // True only when offline and the caller asked to load from cache; its negation is what
            // loadInitialSectionList receives.
            val shouldAddNoInternetError = !ZCBaseUtil.isNetworkAvailable(this) &&
                    intent.getBooleanExtra("LOAD_SECTIONLIST_FROM_CACHE", false)
            // Skipped when a section list is already held, for example one restored from the
            // bundle, or when there is no application yet (the error page below tells why).
            if (viewModel.sectionList.value == null && viewModel.zcApp != null) {
                viewModel.loadInitialSectionList(!shouldAddNoInternetError)
            }
        }
        // Runs after the load is started, so an error page can still cover the screen, for example
        // when there is no application.
        showErrorPageIfRequired()
        viewModel.setInitiallyLoaded(true)
        showDialogForZAnalytics()
    }

    /**
     * A missing or empty message gives null, which lets the normal load run.
     */
    private fun getErrorCaseObjectFromIntent(): ErrorData? {
        if (intent.hasExtra("ERROR_MESSAGE_INDIVIDUAL_APP")) {
            val errorMessage = intent.getStringExtra("ERROR_MESSAGE_INDIVIDUAL_APP")
            if (errorMessage != null && errorMessage.isNotEmpty()) {
                return GenericError(errorMessage)
            }
        }
        return null
    }

    /**
     * Order: default handler, then layout, then the toolbar; a constructor that configures the
     * toolbar itself (returns true) skips the default toolbar.
     */
    private fun constructionLayoutUI() {
        layoutConstructor = getSectionLayoutConstructor()
        layoutConstructor?.initDefaultHandler()
        layoutConstructor?.constructLayoutUI()
        if (layoutConstructor?.configureToolbar(mToolbar) == true) {
            return
        }
        configureToolbar()
    }

    /**
     * Types 1 and 6 share the one-column layout; any other type, or no application, yields null
     * and no layout is built.
     */
    private fun getSectionLayoutConstructor(): SectionListLayoutConstructor? {
        val zcApp = viewModel.zcApp ?: return null
        when (zcApp.sectionListLayoutType) {
            1, 6 ->
                return SectionListOneColumnLayoutConstructor(this, viewModel, zcApp)
            3 ->
                return SectionListBottomBarWithScrollLayoutConstructor(this, viewModel, zcApp)
            4 ->
                return SectionListBottomBarWithoutScrollConstructor(this, viewModel, zcApp)
            5 ->
                return SectionListHamburgerLayoutConstructor(this, viewModel, zcApp)
            else -> return null
        }
    }

    /**
     * Mirrors getSectionLayoutConstructor; for any type outside that table it returns false, so
     * the section list observer rebuilds the layout on each emission.
     */
    private fun isValidLayoutConstructor(layoutType: Int, constructor: SectionListLayoutConstructor): Boolean {
        when (layoutType) {
            1, 6 ->
                return constructor is SectionListOneColumnLayoutConstructor
            3 ->
                return constructor is SectionListBottomBarWithScrollLayoutConstructor
            4 ->
                return constructor is SectionListBottomBarWithoutScrollConstructor
            5 ->
                return constructor is SectionListHamburgerLayoutConstructor
            else -> return false
        }
    }

    private fun configureToolbar() {
        // Code-signed, Bookings and single Creator Work apps are treated as portal apps: they get
        // the profile navigation, and every other app passes title mode 1 instead of 0.
        val isCreatorPortalApp = (ZCreatorApplication.isCodeSignedApp || MobileUtil.isBookingsService() || viewModel.isSingleCreatorWorkApp())
        val isOtherAppLinkName = !isCreatorPortalApp
        val isSingleWorkApp = viewModel.isSingleCreatorWorkApp()
        // A single Work app shows the app name resource; otherwise the title is the loaded
        // component's name, then the application name, then an empty string.
        val actionBarTitle = if (isSingleWorkApp) {
            getResources().getString(R.string.ui_label_appname)
        } else {
            viewModel.loadedComponentReference?.getComponentName() ?: viewModel.zcApp?.appName ?: ""
        }
        ZCBaseUtil.setTitleBarFromTheme(this, mToolbar, if (isOtherAppLinkName) 1 else 0, actionBarTitle)
        mToolbar.findViewById<RelativeLayout>(R.id.backCancelActionLayout)
                .setOnClickListener { this@ApplicationDashboardActivityKt.onBackPressed() }
        if (isCreatorPortalApp) {
            val navigationLayout = mToolbar.findViewById<LinearLayout>(R.id.navigationLayout)
            navigationLayout.setVisibility(View.VISIBLE)
            val profileLayout = findViewById<RelativeLayout>(R.id.activityProfileViewLayout)
            setListenerForProfileViewLayout(viewModel.zohoUser, navigationLayout, profileLayout)
        }
    }

    /**
     * The splash is driven by the SHOW_SPLASH_LAYOUT extra; it inflates the stub, tints it with
     * the theme color, makes its texts white and hides the toolbar.
     */
    private fun showSplashScreenIfRequired() {
        if (intent.getBooleanExtra("SHOW_SPLASH_LAYOUT", false)) {
            run {
                findViewById<ViewStub>(R.id.sdk_splash_viewstub).setVisibility(View.VISIBLE)
                val splashLayout = findViewById<LinearLayout>(R.id.sdk_Section_Splash_Layout)

                val zcApplication = viewModel.zcApp
                val primaryColor = ZCBaseUtil.getThemeColor(
                    zcApplication?.getThemeColorFromResponse() ?: 1, this, true
                )
                splashLayout.setBackgroundColor(primaryColor)
                splashLayout.setVisibility(View.VISIBLE)
                val errorLayout = findViewById<RelativeLayout>(R.id.sdk_Section_Splash_Error_Layout)
                errorLayout.setBackground(null)
                errorLayout.findViewById<ZCCustomTextView>(R.id.imageViewReloadForNetwork).apply {
                    textSize = 26f
                    setTextColor(Color.WHITE)
                }
                errorLayout.findViewById<ZCCustomTextView>(R.id.networkerrormessage).setTextColor(Color.WHITE)
                errorLayout.findViewById<ZCCustomTextView>(R.id.exception_msgs).setTextColor(Color.WHITE)

                findViewById<ZCCustomTextView>(R.id.sdk_Section_Splash_App_Name_Display_TextView).setText(viewModel.zcApp?.appName)

                val splashLayoutProgressBar = findViewById<CustomProgressBar>(R.id.sdk_Section_Splash_Progress_Bar)
                splashLayoutProgressBar.setZCAppSpecificProgressBar(false)

                // mutate gives this bar its own drawable state, so the white filter does not tint
                // other users of the same drawable.
                val progressDrawable = splashLayoutProgressBar.getIndeterminateDrawable().mutate()
                progressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                splashLayoutProgressBar.setIndeterminateDrawable(progressDrawable)
                mToolbar.setVisibility(View.GONE)

                sdkSplashLayout = splashLayout
                // From here until showSectionListLayoutAfterSplash, loading and errors are shown
                // inside the splash.
                progressBarLayout = findViewById(R.id.sdk_Section_Splash_Progress_Bar_Layout)
                networkErrorLayout = errorLayout
            }
        }
    }

    /**
     * Wires the toolbar avatar and the profile popup: filling in user details, hiding entries by
     * app kind, and the open and close animations. The transparent view is stored so the back key
     * can close the popup.
     */
    private fun setListenerForProfileViewLayout(user: ZOHOUser?, navigationLayout: LinearLayout, profileLayout: RelativeLayout) {
        val profileView = profileLayout.findViewById<LinearLayout>(R.id.profileView)
        val userDisplayNameTxtView = profileLayout.findViewById<ZCCustomTextView>(R.id.userDisplayName)
        val userEmailIdTxtView = profileLayout.findViewById<ZCCustomTextView>(R.id.userEmailId)
        val signOutTxtView = profileLayout.findViewById<ZCCustomTextView>(R.id.signOutView)
        val privacySettings = profileLayout.findViewById<ZCCustomTextView>(R.id.privacySettingsView)
        val feedbackView = profileLayout.findViewById<ZCCustomTextView>(R.id.feedbackView)
        val settingLayout = profileLayout.findViewById<LinearLayout>(R.id.settingsLayout)
        val settingsTextView = profileLayout.findViewById<ZCCustomTextView>(R.id.settingsTextView)
        val profileImageViewLayout = profileLayout.findViewById<LinearLayout>(R.id.profileImageView)
        val transparentView = profileLayout.findViewById<LinearLayout>(R.id.transparentView)
        val userProfilePicImageView = profileLayout.findViewById<ImageView>(R.id.userProfilePicImageView)
        transparentViewForProfilePic = transparentView
        val profilePicLayoutInToolbar = navigationLayout.findViewById<RelativeLayout>(R.id.profilePicLayoutInToolbar)
        val profilePicImageViewInToolbar = navigationLayout.findViewById<ImageView>(R.id.toolbarProfilePicThumbnail)
        val settingsNavigationIcon = navigationLayout.findViewById<ZCCustomTextView>(R.id.navigationIcon)

        val density = resources.displayMetrics.density
        profileView.setBackground(ZCBaseUtilKt.getDrawableWithDarkModeSupport(this, R.drawable.new_profileview_bg, R.color.seven_percent_white))
        // Padding is given in dp and converted by density; at density 2 that is 30 px at the start
        // and 20 px at the end.
        navigationLayout.setPaddingRelative((density * 15).toInt(), 0, (density * 10).toInt(), 0)
        settingsNavigationIcon?.visibility = View.GONE
        profilePicLayoutInToolbar?.visibility = View.VISIBLE

        // A new-feature marker stays on Settings until the offline setup flow is marked notified;
        // tapping Settings removes it after 500 ms.
        if (!MobileUtil.isOfflineSetupFlowNotified(this)) {
            val offlineSetupNewDrawable = ContextCompat.getDrawable(this,
                R.drawable.dashboard_settings_new_feature_notification_drawable
            )
            settingsTextView.setCompoundDrawablesWithIntrinsicBounds(offlineSetupNewDrawable, null, null, null)
            settingsTextView.setCompoundDrawablePadding((resources.displayMetrics.density * 10).toInt())
        }

        // Privacy and feedback are hidden for customer portal apps that are not customized, single
        // Creator Work apps, Bookings, individual mobile Creator apps and customized portal apps.
        if (ZCBaseUtil.isCustomerPortalApp(this)) {
            if (!ZCreatorApplication.isCustomizedPortalApp) {
                privacySettings.visibility = View.GONE
                feedbackView.visibility = View.GONE
                profileLayout.findViewById<View>(R.id.privacy_divider).visibility = View.GONE
                profileLayout.findViewById<View>(R.id.feedback_divider).visibility = View.GONE
            }
        }

        if (viewModel.isSingleCreatorWorkApp() || MobileUtil.isBookingsService()) {
            feedbackView.visibility = View.GONE
            profileLayout.findViewById<View>(R.id.feedback_divider).visibility = View.GONE
            privacySettings.visibility = View.GONE
            profileLayout.findViewById<View>(R.id.privacy_divider).visibility = View.GONE
        } else if (ZCBaseUtil.isIndividualMobileCreatorApp(this) || ZCreatorApplication.isCustomizedPortalApp) {
            privacySettings.visibility = View.GONE
            feedbackView.visibility = View.GONE
            profileLayout.findViewById<View>(R.id.privacy_divider).visibility = View.GONE
            profileLayout.findViewById<View>(R.id.feedback_divider).visibility = View.GONE
        }

        // The notifications entry appears only for single Creator Work apps, customer portal apps,
        // and individual Creator apps outside Bookings; it opens the options screen with
        // LOAD_SCREEN 1.
        if (viewModel.isSingleCreatorWorkApp() ||
            ZCBaseUtil.isCustomerPortalApp(this) ||
            (!MobileUtil.isBookingsService() && ZCBaseUtil.isIndividualMobileCreatorApp(this))
        ) {
            val notificationParentLayout = profileLayout.findViewById<LinearLayout>(R.id.notificationParentLayout)
            val notificationLayoutDivider = profileLayout.findViewById<View>(R.id.notification_divider)
            notificationLayoutDivider.visibility = View.VISIBLE
            notificationParentLayout.visibility = View.VISIBLE
            notificationParentLayout.setOnClickListener {
                ZOHOCreator.addJAnalyticsEvent(6011)
                val dashboardOptionIntent = Intent(this, DashboardOptionsActivity::class.java)
                dashboardOptionIntent.putExtra("LOAD_SCREEN", 1)
                dashboardOptionIntent.putExtra("FROM_COMPONENTS", true)
                startActivity(dashboardOptionIntent)
                dismissProfileLayout(profileLayout, transparentView, profileImageViewLayout, profileView)
            }
        }
        // Shows the first email address when the user has any; the avatar falls back to the dummy
        // image when no profile picture is cached or there is no user.
        if (user != null) {
            userDisplayNameTxtView.text = user.getDisplayName()
            if (user.getEmailAddresses().size > 0) {
                userEmailIdTxtView.text = user.getEmailAddresses()[0]
            }
            val profilePicImage = ZOHOUser.getProfilePicImage()
            if (profilePicImage != null) {
                userProfilePicImageView.setImageBitmap(profilePicImage)
                profilePicImageViewInToolbar?.setImageBitmap(profilePicImage)
            } else {
                userProfilePicImageView.setImageResource(R.drawable.ic_dummy_profile)
                profilePicImageViewInToolbar?.setImageResource(R.drawable.ic_dummy_profile)
            }
        } else {
            userProfilePicImageView.setImageResource(R.drawable.ic_dummy_profile)
            profilePicImageViewInToolbar?.setImageResource(R.drawable.ic_dummy_profile)
        }

        // Opens only from the hidden state. In RTL the scale pivot must sit at the right edge,
        // which is the measured width, so the animation waits for the next layout pass and removes
        // its listener so it runs once; in LTR the pivot is the left edge, 0.
        navigationLayout.setOnClickListener(View.OnClickListener {
            if (profileView.getVisibility() == View.GONE) {
                profileLayout.setVisibility(View.VISIBLE)
                profileView.setVisibility(View.VISIBLE)
                profileImageViewLayout.setVisibility(View.GONE)
                transparentView.setVisibility(View.VISIBLE)
                if (ZCBaseUtil.isRTL(profileView)) {
                    // In RTL the pivots depend on the measured widths, so the animation starts after layout
                    val onLayoutChangeListener = object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View?, left: Int, top: Int, right: Int, bottom: Int,
                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                        ) {
                            profileImageViewLayout.removeOnLayoutChangeListener(this)
                            startProfileLayoutAnimate(
                                profileView, profileImageViewLayout,
                                profileView.width.toFloat(), profileImageViewLayout.width.toFloat()
                            )
                        }
                    }
                    profileImageViewLayout.addOnLayoutChangeListener(onLayoutChangeListener)
                    profileImageViewLayout.setVisibility(View.VISIBLE)
                } else {
                    profileImageViewLayout.setVisibility(View.VISIBLE)
                    startProfileLayoutAnimate(profileView, profileImageViewLayout, 0f, 0f)
                }
            }
        })
        // Closing shrinks the card and avatar over 300 ms and hides everything after a matching
        // 300 ms delay; the reduced scale is left as is, and the next open animates from a small
        // scale back to 1 anyway.
        transparentView.setOnClickListener(View.OnClickListener {
            val scaleXAnim = ObjectAnimator.ofFloat(profileView, View.SCALE_X, 1.0f, 0.26f)
            val scaleYAnim = ObjectAnimator.ofFloat(profileView, View.SCALE_Y, 1.0f, 0.26f)
            val scaleUpImageX = ObjectAnimator.ofFloat(profileImageViewLayout, View.SCALE_X, 1.0f, 0.30f)
            val scaleUpImageY = ObjectAnimator.ofFloat(profileImageViewLayout, View.SCALE_Y, 1.0f, 0.30f)
            val set = AnimatorSet()
            set.playTogether(scaleUpImageX, scaleUpImageY, scaleXAnim, scaleYAnim)
            set.setDuration(300)
            set.start()
            transparentView.handler.postDelayed({
                profileLayout.setVisibility(View.GONE)
                transparentView.setVisibility(View.GONE)
                profileImageViewLayout.visibility = View.GONE
                profileView.visibility = View.GONE
            }, 300)
        })
        // Settings opens the options screen with LOAD_SCREEN 2 and closes the popup without
        // animation.
        settingLayout.setOnClickListener(View.OnClickListener {
            if (!MobileUtil.isOfflineSetupFlowNotified(this)) {
                settingsTextView.postDelayed({ settingsTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null) }, 500)
            }
            val settingIntent = Intent(this, DashboardOptionsActivity::class.java)
            settingIntent.putExtra("LOAD_SCREEN", 2)
            settingIntent.putExtra("FROM_COMPONENTS", true)
            settingIntent.putExtra("FROM_PROFILE_POPUP", true)
            startActivity(settingIntent)
            dismissProfileLayout(profileLayout, transparentView, profileImageViewLayout, profileView)
        })
        feedbackView.setOnClickListener {
            val intent = Intent(this, FeedbackActivity::class.java)
            startActivity(intent)
            dismissProfileLayout(profileLayout, transparentView, profileImageViewLayout, profileView)
        }
        signOutTxtView.setOnClickListener(View.OnClickListener {
            MobileUtil.signOut(this, false)
            dismissProfileLayout(profileLayout, transparentView, profileImageViewLayout, profileView)
        })
        // Privacy opens the settings screen on the "settings_privacy" screen key.
        privacySettings.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            intent.putExtra("LOAD_SCREEN", "settings_privacy")
            startActivity(intent)
            dismissProfileLayout(profileLayout, transparentView, profileImageViewLayout, profileView)
        }
    }

    /**
     * The view argument is ignored; this closes the popup at once, without the animation.
     */
    fun handleLayoutClick(profileLayout: RelativeLayout, transparentView: LinearLayout, imageLayout: LinearLayout, profileView: LinearLayout, view: View?) =
        dismissProfileLayout(profileLayout, transparentView, imageLayout, profileView)

    /**
     * Hides all four views immediately and leaves their scale untouched.
     */
    private fun dismissProfileLayout(parentProfileLayout: RelativeLayout, transparentView: LinearLayout, profileImageViewLayout: LinearLayout, profileView: LinearLayout) {
        parentProfileLayout.visibility = View.GONE
        transparentView.visibility = View.GONE
        profileImageViewLayout.visibility = View.GONE
        profileView.visibility = View.GONE
    }

    /**
     * The card grows from its top edge (pivot Y 0) from 0.26 to full size, and the avatar from
     * 0.35 around a pivot 16 dp down, which is 48 px at density 3, both over 300 ms.
     */
    fun startProfileLayoutAnimate(profileView: View, profileImageViewLayout: View, profileViewPivotX: Float, profileImageViewPivotX: Float) {
        val density = resources.displayMetrics.density
        profileView.setPivotX(profileViewPivotX)
        profileImageViewLayout.setPivotX(profileImageViewPivotX)
        profileImageViewLayout.setPivotY(16 * density)
        profileView.setPivotY(0f)
        val scaleXAnim = ObjectAnimator.ofFloat(profileView, View.SCALE_X, 0.26f, 1.0f)
        val scaleYAnim = ObjectAnimator.ofFloat(profileView, View.SCALE_Y, 0.26f, 1.0f)
        val scaleUpImageX = ObjectAnimator.ofFloat(profileImageViewLayout, View.SCALE_X, 0.35f, 1.0f)
        val scaleUpImageY = ObjectAnimator.ofFloat(profileImageViewLayout, View.SCALE_Y, 0.35f, 1.0f)
        val set = AnimatorSet()
        set.playTogether(scaleUpImageX, scaleUpImageY, scaleXAnim, scaleYAnim)
        set.setDuration(300)
        set.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A confirmed settings change reloads with the new translation; declining the consent
        // started with code 999 in onCreate closes this screen.
        when (requestCode) {
            ApplicationDashboardUtil.APP_SETTINGS_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    executeTranslationChanges()
                }
            }
            999 -> {
                if (resultCode == Activity.RESULT_CANCELED) {
                    finish()
                }
            }
        }
    }

    /**
     * Back first closes an open profile popup with its animation, then lets the layout constructor
     * consume it, and only then falls through to the default behaviour.
     */
    override fun onBackPressed() {
        if (transparentViewForProfilePic?.visibility == View.VISIBLE) {
            transparentViewForProfilePic?.callOnClick()
            return
        }
        if (layoutConstructor?.interceptBackPress() == true) {
            return
        }
        val isOpenDashboardOnBackPress = intent.getBooleanExtra("IS_OPEN_DASHBOARD_ON_BACK_PRESS", false)

        if (MobileUtil.isWorkApp()) {
        } else if (ZCBaseUtil.isCustomerPortalApp(this)) {
        } else if (ZCBaseUtil.isIndividualMobileCreatorApp(this)) {
        }
        super.onBackPressed()

    }

    /**
     * An exception passed in the intent is looked up under the key in ExceptionToHandle and
     * removed, so it is shown only once. The Work app message takes precedence; without an
     * exception but also without an application, a generic exception of type 2 is shown.
     */
    private fun showErrorPageIfRequired() {
        val code = intent.getStringExtra("ExceptionToHandle")
        var fragmentException: ZCException? = null
        if (null != code && ZCBaseUtil.getUserObject(code) is ZCException) {
            fragmentException = ZCBaseUtil.getUserObject(code) as ZCException
            ZCBaseUtil.removeUserObject(code)
        }
        if (handleWorkAppErrorMessageIfExists()) {
            return
        }
        if (fragmentException != null || viewModel.zcApp == null) {
            if (fragmentException == null) {
                fragmentException = ZCException(
                    ZOHOCreator.getResourceString().getString("an_error_has_occured"),
                    2,
                    "ZCApplication not found."
                )
            }
            val asyncProperties = viewModel.asyncProperties {}

            if (fragmentException.getType() == 5) {
                ZCBaseUtil.showReloadPageForKotlinCoroutine(this, findViewById(R.id.relativelayoutformessagedisplay), fragmentException, asyncProperties)
            } else {
                ZCBaseUtil.showReloadPageForKotlinCoroutine(this, findViewById(R.id.networkerrorlayout), fragmentException, asyncProperties)
            }
        }
    }

    /**
     * Returns true once it has shown the incomplete-setup message, which stops the error page from
     * being drawn over it.
     */
    private fun handleWorkAppErrorMessageIfExists(): Boolean {
        if (MobileUtil.isWorkApp() && intent.getBooleanExtra("isNoCreatorWorkAppInstalled", false)) {
            val viewStub = findViewById<ViewStub>(R.id.message_layout_container)
            viewStub.visibility = View.VISIBLE
            val titleMsgTextview = findViewById<ZCCustomTextView>(R.id.title_msg_textview)
            val descriptionMsgTextview = findViewById<ZCCustomTextView>(R.id.description_msg_textview)
            titleMsgTextview.setText(R.string.sectionlist_workapp_incompletesetup_titlemsg)
            descriptionMsgTextview.setText(R.string.sectionlist_workapp_incompletesetup_errormsg)
            return true
        }
        return false
    }

    /**
     * The update alert and the last-crash dialog are shown only when the consent call returns
     * false.
     */
    private fun showDialogForZAnalytics() {
        val util = CreatorJAnalyticsUtil
        if (!util.setUserInstanceAndShowConsentDialog(this, viewModel.zohoUser, null)) {
            checkAndShowAppUpdateAlert()
            util.showLastSessionCrashedDialog(this)
        }
    }

    /**
     * When finishing, the application context gets back the direction it had before this screen,
     * in case translation changed it.
     */
    override fun onPause() {
        super.onPause()
        try {
            mNfcAdapter?.disableForegroundDispatch(this)
        } catch (e: Exception) {
        }
        if (isFinishing) {
            if (ZCBaseUtil.isRTL(applicationContext) != isRTLEnabledForPreviousActivity) {
                ZCBaseUtil.setLayoutDirectionInContext(applicationContext, isRTLEnabledForPreviousActivity)
            }
        }
    }

    /**
     * A null adapter makes !! throw, and the catch absorbs it like any other NFC failure.
     */
    override fun onResume() {
        super.onResume()
        try {
            mNfcAdapter!!.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techListsArray)
        } catch (e: Exception) {
        }

        // Re-checks the network on every resume; the toggle only acts when the shown list's source
        // no longer matches the network state.
        if (layoutConstructor?.isShowOfflineLayout(this) == true) {
            viewModel.updateOfflineEntry()
        }
        if (!viewModel.disableOfflineToggle) {
            val isNetworkAvailable = ZCBaseUtil.isNetworkAvailable(this)
            toggleOfflineAndOnlineSectionList(isNetworkAvailable)
        }
    }

    /**
     * Dispatch also follows window focus, so a dialog or another window over this screen stops tag
     * delivery here.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        try {
            if (hasFocus) {
                mNfcAdapter?.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techListsArray)
            } else {
                mNfcAdapter?.disableForegroundDispatch(this)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Writes the keys onCreate reads after process death; the application data is saved only when
     * an application exists.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("IS_RTL_ENABLED_PREVIOUSLY", isRTLEnabledForPreviousActivity)
        val zcApp = viewModel.zcApp
        if (zcApp != null) {
            val isRTL = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
            outState.putBoolean("IS_RTL_ENABLED_FOR_APP", isRTL)
            outState.putParcelable("ZC_APPLICATION", zcApp)
            val list: List<ZCSection>? = viewModel.sectionList.value
            if (null != list) {
                // putParcelableArrayList needs an ArrayList, so any other list type is copied into
                // one.
                if (list is ArrayList<*>) {
                    outState.putParcelableArrayList("ZC_SECTION_LIST", list as ArrayList<ZCSection>)
                } else {
                    outState.putParcelableArrayList("ZC_SECTION_LIST", ArrayList(list))
                }
            }
            outState.putParcelable("ZOHO_USER", viewModel.zohoUser)
            outState.putParcelable("LOADED_COMPONENT", viewModel.loadedComponentReference)
        }
    }

    /**
     * Refetches into initialLoadLiveData and sets the flag, so the initial load observer recreates
     * the activity once the fetch succeeds.
     */
    fun executeTranslationChanges() {
        viewModel.fetchSectionList(
            ZCBaseUtil.isNetworkAvailable(this), viewModel.asyncProperties {},
            viewModel.initialLoadLiveData
        )
        isNeedToUpdateAndroidResource = true
    }

    /**
     * Only replaces the intent, so later getIntent reads see the newest one; nothing is reloaded
     * here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * Matches on owner and link name only, not environment; an application missing either value
     * matches nothing.
     */
    fun isSameApplicationComponent(zcComponent: ZCComponent?): Boolean {
        if (viewModel.zcApp != null && zcComponent != null) {
            if (viewModel.zcApp!!.getAppOwner().isNullOrEmpty() || viewModel.zcApp!!.getAppLinkName().isNullOrEmpty()) {
                return false
            }
            if (viewModel.zcApp!!.getAppOwner() == zcComponent.getAppOwner() &&
                viewModel.zcApp!!.getAppLinkName() == zcComponent.getAppLinkName()
            ) {
                return true
            }
        }
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Permission results are forwarded only to a FormFragment in fragment_place.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (supportFragmentManager.findFragmentById(R.id.fragment_place) is FormFragment) {
            val fragment: FormFragment? = supportFragmentManager.findFragmentById(R.id.fragment_place) as FormFragment?
            fragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Undoes storeOldZCObjects only when the screen is finishing and was launched with
     * IS_STORE_EXISTING_APP.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            if (intent.getBooleanExtra("IS_STORE_EXISTING_APP", false)) {
                resetOldZCObjects()
            }
        }
    }

    /**
     * Only the scrolling bottom-bar layout supports this; for other layouts the call does nothing.
     */
    fun showOrHideBottomBar(shouldShow: Boolean) {
        if (layoutConstructor is SectionListBottomBarWithScrollLayoutConstructor) {
            (layoutConstructor as SectionListBottomBarWithScrollLayoutConstructor).showOrHideBottomBar(shouldShow)
        }
    }

    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {
        toggleOfflineAndOnlineSectionList(isNetworkAvailable)
    }

    /**
     * Acts only when the list's source disagrees with the network: an offline list with network
     * back (true, true) refetches online, and an online list with no network (false, false)
     * refetches offline.
     */
    fun toggleOfflineAndOnlineSectionList(isNetworkAvailable: Boolean) {
        if (!viewModel.disableOfflineToggle && viewModel.isSectionListFetchedFromOffline() == isNetworkAvailable) {
            super.toggleOfflineAndOnlineModeOnNetworkChange(isNetworkAvailable)
            layoutConstructor?.onToggleOfflineAndOnlineSectionList(isNetworkAvailable)
            viewModel.fetchSectionList(isNetworkAvailable)
        }
    }

    /**
     * Passes false where the initial load passes true.
     */
    fun loadComponent(componentToLoad: ZCComponent) {
        layoutConstructor?.loadComponent(componentToLoad, false)
    }

    /**
     * Only acts while the splash is visible: it brings back the toolbar, points progress and error
     * views at the main layout, and cross-fades for 400 ms, hiding the splash when the animation
     * ends.
     */
    private fun showSectionListLayoutAfterSplash() {
        if(sdkSplashLayout?.visibility == View.VISIBLE) {
            mToolbar.setVisibility(View.VISIBLE)
            progressBarLayout = findViewById<RelativeLayout>(R.id.relativelayout_progressbar)
            networkErrorLayout = findViewById<RelativeLayout>(R.id.networkerrorlayout)

            val anim1 = ObjectAnimator.ofFloat(sdkSplashLayout, "alpha", 1f, 0.3f)
            val anim2 = ObjectAnimator.ofFloat(mToolbar, "alpha", 0.3f, 1f)
            val anim3 = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.bottomBarContainer), "alpha", 0.3f, 1f)
            val anim4 = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.fragment_place), "alpha", 0.3f, 1f)
            val animatorSet = AnimatorSet()
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    sdkSplashLayout?.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            animatorSet.duration = 400
            animatorSet.playTogether(anim1, anim2, anim3, anim4)
            animatorSet.start()
        }
    }

    /**
     * Shows a 3-second popup above the environment layout's user name view; without that anchor it
     * shows nothing.
     */
    private fun showComponentNotAccessibleToast(componentName: String){
        val inflater = LayoutInflater.from(this)
        val toastView = inflater.inflate(R.layout.layout_for_component_not_accessible_toast,null)

        val toastTextView = toastView.findViewById<ZCCustomTextView>(R.id.component_not_accessible_toast_textview)
        val dropDownArrow = toastView.findViewById<CustomTooltipArrowView>(R.id.component_not_accessible_toast_dropdown_arrow)

        val message = getString(R.string.sectionlist_component_not_available_toast_message,componentName)
        val toastMessage = SpannableString(message)
        // Bolds the first componentName.length characters, which covers the name only when the
        // formatted message starts with it.
        toastMessage.setSpan(StyleSpan(Typeface.BOLD),
            0,
            componentName.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val backgroundColor = Color.parseColor("#616161")
        val shape = GradientDrawable()
        shape.setColor(backgroundColor) // Set the background color
        shape.cornerRadius = 4 * resources.displayMetrics.density

        toastTextView.background = shape
        toastTextView.text = toastMessage

        dropDownArrow.setFillColorArrow(backgroundColor)
        dropDownArrow.setStrokeWidth(0.0)
        dropDownArrow.setDisableArrowShadowLayer(true)


        val anchorView = layoutConstructor?.getEnvironmentConfigureLayout()?.getUserNameTextView() ?: return
        // Measured with AT_MOST of the root size so its height is known before showing.
        toastView.measure(
            View.MeasureSpec.makeMeasureSpec(anchorView.rootView.width, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(anchorView.rootView.height, View.MeasureSpec.AT_MOST)
        )

        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)

        val popupWindow: PopupWindow = PopupWindow(toastView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.isOutsideTouchable = true
        // The popup's bottom meets the anchor's top, for example an anchor at y 400 and a popup
        // 120 px tall give y 280.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1]-toastView.measuredHeight)

        // Dismissed after 3000 ms unless the user already closed it.
        anchorView.postDelayed({
            if (popupWindow.isShowing) popupWindow.dismiss()
        }, 3000)

    }

    /**
     * Throws if onCreate returned before creating the interceptor.
     */
    override fun getOpenUrlInterceptor(): OpenUrlInterceptor {
        return mOpenUrlInterceptor!!
    }
}
