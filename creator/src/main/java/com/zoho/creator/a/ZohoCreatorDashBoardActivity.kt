/*
 * Hosts the dashboard screen: a toolbar, one content container (main_Content_Layout) and a bottom
 * bar whose entries swap fragments into that container. onCreate binds the views, builds the bar's
 * bordered background and installs the first applications fragment. A tap goes through
 * setSelectedItemInBottomBarLayout, which restyles the old and new entries, stores the choice in
 * bottomBarLayout.tag and bottomBarSelectedOption, then calls selectOptionInDashboardOption to run
 * the fragment transaction. The chosen option is saved in onSaveInstanceState and read back in
 * onCreate. A soft-keyboard listener hides the bar while an EditText has focus, and back presses
 * return to the applications tab before leaving the screen.
 */
package com.zoho.creator.a

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.zoho.creator.a.dashboard.CreatorAppSettingsFragment
import com.zoho.creator.a.dashboard.FavoritesFragment
import com.zoho.creator.a.dashboard.NotificationListFragment
import com.zoho.creator.a.dashboard.RecentlyVisitedComponentsFragment
import com.zoho.creator.a.dashboard.container.DashboardFragmentContainerImpl
import com.zoho.creator.a.viewmodel.DashboardViewModel
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment

/**
 * Bottom-bar options are the Int ids in the companion object; they are used as the bar's tag, as
 * the saved-state value and as keys for view lookup and fragment choice.
 */
class ZohoCreatorDashBoardActivity : InAppUpdateActivity() {

    private lateinit var customToolbar: Toolbar
    /**
     * Its tag holds the currently selected option id, which setSelectedItemInBottomBarLayout reads
     * to find and restyle the previous entry.
     */
    private lateinit var bottomBarLayout: LinearLayout
    /**
     * Each entry layout is expected to hold an icon at child 0 and a label at child 1, both
     * ZCCustomTextView; the casts in onCreate and setSelectedItemInBottomBarLayout fail otherwise.
     */
    private lateinit var applicationsLayoutInBottomBar: LinearLayout
    private lateinit var favoritesLayoutInBottomBar: LinearLayout
    private lateinit var settingsLayoutInBottomBar: LinearLayout
    private lateinit var recentlyVisitedLayoutInBottomBar: LinearLayout
    private lateinit var notificationLayoutInBottomBar: LinearLayout
    /**
     * Nullable and used through ?. in toggleBottomBarVisibility, which onResume calls even when
     * onCreate returned before assigning it.
     */
    private var softKeyboardHandledLinearLayout: SoftKeyboardHandledLinearLayout? = null

    private var settingsIconTextView: ZCCustomTextView? = null
    private lateinit var viewModel: DashboardViewModel

    /**
     * Mirrors bottomBarLayout.tag; this copy is what onSaveInstanceState writes and what
     * onBackPressed checks.
     */
    private var bottomBarSelectedOption = BOTTOM_BAR_SELECTED_OPTION_APPLICATIONS
    /**
     * Handed to every ZCFragment as it attaches, in onAttachFragment.
     */
    private val fragmentContainerImpl = DashboardFragmentContainerImpl(this)
    @JvmField
    var isFileDownloadDialogShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setIsActivityCanChangeToOfflineMode(false)

        // Without this extra set to true, onCreate ends here: no view model, layout or views are
        // set up, and the lateinit fields stay unassigned, which is why toggleBottomBarVisibility
        // checks isInitialized.
        if (!intent.getBooleanExtra("IS_FROM_SDK_UTIL", false)) {
            return
        }

        viewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)
        setContentView(R.layout.activity_zoho_creator_dashboard)

        val recordDBHelper = ZOHOCreator.getRecordDBHelper()
        // A new RecordsDBHelper is registered when none exists or when the current one reports all
        // its tables deleted.
        if (recordDBHelper == null || recordDBHelper.isAllTablesDeleted()) {
            ZOHOCreator.setRecordsDBHelper(RecordsDBHelper(this))
        }

        customToolbar = findViewById(R.id.activityToolBar)
        setSupportActionBar(customToolbar)
        MobileUtil.setZCThemeForDashboardTheme()
        ZCBaseUtil.setTitleBarFromTheme(this, customToolbar, 0, "")
        AppShortcutsUtil.initializeAppShortcuts(this)

        fragmentContainerImpl.initViews()

        bottomBarLayout = findViewById(R.id.activity_Dashboard_Bottom_Bar_Layout)
        applicationsLayoutInBottomBar = findViewById(R.id.activity_Dashboard_Bottom_Bar_Applications_Layout)
        favoritesLayoutInBottomBar = findViewById(R.id.activity_Dashboard_Bottom_Bar_Favorites_Layout)
        settingsLayoutInBottomBar = findViewById(R.id.activity_Dashboard_Bottom_Bar_Settings_Layout)
        recentlyVisitedLayoutInBottomBar = findViewById(R.id.activity_Dashboard_Bottom_Bar_Recently_Visited_Layout)
        notificationLayoutInBottomBar = findViewById(R.id.activity_Dashboard_Bottom_Bar_Notification_Layout)
        softKeyboardHandledLinearLayout = findViewById<View>(R.id.activity_Dashboard_SoftKeyboardHandledLinearLayout) as SoftKeyboardHandledLinearLayout
        settingsIconTextView = findViewById(R.id.activity_Dashboard_Bottom_Bar_Settings_Icon_TextView)

        softKeyboardHandledLinearLayout!!.setOnSoftKeyboardVisibilityChangeListener(
            object : SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener {
                override fun onSoftKeyboardShow() {
                    // Reacts only when focus is on an EditText: the dashboard fragment's refresh
                    // loader is hidden while a background app refresh runs, and the bar is hidden
                    // so it does not sit above the keyboard.
                    if (currentFocus != null && currentFocus is EditText) {
                        val fragment = supportFragmentManager.findFragmentById(R.id.main_Content_Layout)
                        if (fragment is CreatorDashboardFragment
                            && CreatorDashboardFragment.isBackgroundAppRefreshRunning()
                        ) {
                            fragment.hideAppRefreshLoader()
                        }
                        toggleBottomBarVisibility(false)
                    }
                }

                override fun onSoftKeyboardHide() {
                    // The refresh loader is offered back whenever a background refresh is still
                    // running, whatever has focus; the bar itself is shown again only when an
                    // EditText still holds focus.
                    val fragment = supportFragmentManager.findFragmentById(R.id.main_Content_Layout)
                    if (fragment is CreatorDashboardFragment
                        && CreatorDashboardFragment.isBackgroundAppRefreshRunning()
                    ) {
                        fragment.checkAndShowAppRefreshLoader()
                    }
                    if (currentFocus != null && currentFocus is EditText) {
                        toggleBottomBarVisibility(true)
                    }
                }
            })

        // Until the offline setup flow has been marked notified, the settings icon carries a badge
        // drawable at its top-right; selectOptionInDashboardOption clears it on a later fragment
        // switch once the flag is set.
        if (!MobileUtil.isOfflineSetupFlowNotified(this)) {
            settingsIconTextView?.setSupportForegroundDrawable(
                ContextCompat.getDrawable(this, R.drawable.dashboard_settings_new_feature_notification_drawable),
                Gravity.TOP or Gravity.RIGHT
            )
        }

        applicationsLayoutInBottomBar.background = ZCBaseUtil.getRippleDrawable(null)
        recentlyVisitedLayoutInBottomBar.background = ZCBaseUtil.getRippleDrawable(null)
        favoritesLayoutInBottomBar.background = ZCBaseUtil.getRippleDrawable(null)
        notificationLayoutInBottomBar.background = ZCBaseUtil.getRippleDrawable(null)
        settingsLayoutInBottomBar.background = ZCBaseUtil.getRippleDrawable(null)

        // The bar background is two layers: a full-size border-colored GradientDrawable
        // underneath, and the tinted fill above it inset from the top by 1dp, so a 1dp strip of
        // border color shows along the top edge. With density 2.75 the inset is (1 * 2.75).toInt()
        // = 2 px, since toInt truncates.
        val backgroundShape = ShapeDrawable()
        backgroundShape.paint.color = ContextCompat.getColor(this, R.color.dashboard_bottom_bar_bg_color)
        val wrappedBackground = DrawableCompat.wrap(backgroundShape).apply {
            DrawableCompat.setTint(this, ContextCompat.getColor(this@ZohoCreatorDashBoardActivity, R.color.dashboard_bottom_bar_bg_tint_color))
            DrawableCompat.setTintMode(this, PorterDuff.Mode.SRC_OVER)
        }

        val topBorderDrawable = GradientDrawable().apply {
            setColor(ContextCompat.getColor(this@ZohoCreatorDashBoardActivity, R.color.dashboard_bottom_bar_top_stroke_color))
        }
        ZCBaseUtilKt.applyTintIfDarkMode(this, topBorderDrawable, R.color.dashboard_bottom_bar_bg_tint_color)

        val borderedBackground = LayerDrawable(arrayOf(topBorderDrawable, wrappedBackground)).apply {
            setLayerInset(1, 0, (1 * resources.displayMetrics.density).toInt(), 0, 0)
        }
        bottomBarLayout.background = borderedBackground

        applicationsLayoutInBottomBar.setOnClickListener {
            setSelectedItemInBottomBarLayout(BOTTOM_BAR_SELECTED_OPTION_APPLICATIONS)
        }
        favoritesLayoutInBottomBar.setOnClickListener {
            setSelectedItemInBottomBarLayout(BOTTOM_BAR_SELECTED_OPTION_FAVORITES)
        }
        settingsLayoutInBottomBar.setOnClickListener {
            setSelectedItemInBottomBarLayout(BOTTOM_BAR_SELECTED_OPTION_SETTINGS)
        }
        recentlyVisitedLayoutInBottomBar.setOnClickListener {
            ZOHOCreator.addJAnalyticsEvent(6009)
            setSelectedItemInBottomBarLayout(BOTTOM_BAR_SELECTED_OPTION_RECENTLY_VISITED)
        }
        notificationLayoutInBottomBar.setOnClickListener {
            ZOHOCreator.addJAnalyticsEvent(6011)
            setSelectedItemInBottomBarLayout(BOTTOM_BAR_SELECTED_OPTION_NOTIFICATION)
        }

        // Starts hidden; onResume runs after onCreate and calls toggleBottomBarVisibility(true),
        // which makes it visible.
        bottomBarLayout.visibility = View.GONE

        // On a fresh start the dashboard fragment is added with LOAD_APPS_FROM_CACHE false. On
        // recreation the fragment manager restores the fragments itself, so only the selected
        // option is read back, defaulting to applications.
        if (savedInstanceState == null) {
            val creatorDashboardFragment = CreatorDashboardFragment()
            val bundle = Bundle()
            bundle.putBoolean("LOAD_APPS_FROM_CACHE", false)
            creatorDashboardFragment.arguments = bundle
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.main_Content_Layout, creatorDashboardFragment)
                commit()
            }
        } else {
            bottomBarSelectedOption = savedInstanceState.getInt(BOTTOM_BAR_SELECTED_OPTION, BOTTOM_BAR_SELECTED_OPTION_APPLICATIONS)
        }

        // The tag is seeded so the first tap has an old entry to restyle; the selected entry is
        // styled here directly rather than through setSelectedItemInBottomBarLayout, so no
        // fragment transaction runs.
        bottomBarLayout.tag = bottomBarSelectedOption
        // The !! requires the option to map to a bar entry; SIGN_OUT or an unknown id would make
        // getViewGroupForBottomBarLayout return null and throw.
        val bottomBarViewGroup = getViewGroupForBottomBarLayout(bottomBarSelectedOption)!!
        val iconView = bottomBarViewGroup.getChildAt(0) as ZCCustomTextView
        val labelView = bottomBarViewGroup.getChildAt(1) as ZCCustomTextView
        iconView.setTextColor(ContextCompat.getColor(this, R.color.default_creator_theme_color))
        labelView.setTextColor(ContextCompat.getColor(this, R.color.default_creator_theme_color))
        labelView.visibility = View.VISIBLE
    }

    /**
     * Does nothing when applications is already selected, because setSelectedItemInBottomBarLayout
     * returns early on an unchanged option.
     */
    fun openApplicationsList() {
        setSelectedItemInBottomBarLayout(BOTTOM_BAR_SELECTED_OPTION_APPLICATIONS)
    }

    /**
     * Picks the fragment and arguments for an option, then runs a transaction whose shape depends
     * on whether the dashboard fragment is leaving, returning or not involved. SIGN_OUT and
     * unknown ids produce no fragment, so no transaction runs for them.
     */
    private fun selectOptionInDashboardOption(selectedOption: Int) {
        val fragmentToOpen: Fragment?
        val fragmentBundle: Bundle?

        when (selectedOption) {
            BOTTOM_BAR_SELECTED_OPTION_APPLICATIONS -> {
                fragmentToOpen = CreatorDashboardFragment()
                fragmentBundle = Bundle()
                // Reselecting applications from the bar asks for cached apps, unlike the first
                // load in onCreate, which passes false.
                fragmentBundle.putBoolean("LOAD_APPS_FROM_CACHE", true)
            }

            BOTTOM_BAR_SELECTED_OPTION_FAVORITES -> {
                fragmentToOpen = FavoritesFragment()
                fragmentBundle = null
            }

            BOTTOM_BAR_SELECTED_OPTION_SETTINGS -> {
                fragmentToOpen = CreatorAppSettingsFragment()
                fragmentBundle = null
            }

            BOTTOM_BAR_SELECTED_OPTION_RECENTLY_VISITED -> {
                fragmentToOpen = RecentlyVisitedComponentsFragment()
                fragmentBundle = null
            }

            BOTTOM_BAR_SELECTED_OPTION_NOTIFICATION -> {
                fragmentToOpen = NotificationListFragment()
                fragmentBundle = Bundle()
                // Here the same key carries the view model's notification-accessed state instead
                // of a fixed value.
                fragmentBundle.putBoolean(
                    "LOAD_APPS_FROM_CACHE",
                    viewModel.isNotificationAccessed()
                )
            }

            BOTTOM_BAR_SELECTED_OPTION_SIGN_OUT -> {
                // Signs out only when the LiveData value is exactly false; a null value counts as
                // disabled. The post defers signOut until after the current message has finished.
                if (viewModel.isActionsAreDisabled().value == false) {
                    Handler().post { MobileUtil.signOut(this, false) }
                }
                fragmentToOpen = null
                fragmentBundle = null
            }

            else -> {
                fragmentToOpen = null
                fragmentBundle = null
            }
        }

        if (fragmentToOpen != null) {
            // Once the offline setup flow is notified, any fragment switch removes the settings
            // badge.
            if (MobileUtil.isOfflineSetupFlowNotified(this)) {
                settingsIconTextView?.setSupportForegroundDrawable(null, 0)
            }

            fragmentToOpen.arguments = fragmentBundle
            val fragmentManager = supportFragmentManager
            val existingFragment = fragmentManager.findFragmentById(R.id.main_Content_Layout)
            val transaction = fragmentManager.beginTransaction()

            // Leaving the dashboard: its views are cleared, it is hidden but kept, and the new
            // fragment is added over it in a back-stack transaction, so popping that entry brings
            // the dashboard back.
            if (existingFragment is CreatorDashboardFragment) {
                existingFragment.clearAllViews()
                transaction
                    .add(R.id.main_Content_Layout, fragmentToOpen)
                    .hide(existingFragment)
                    .addToBackStack("creatorDashboardFragment")
                    .commit()
            } else {
                if (fragmentToOpen is CreatorDashboardFragment) {
                    // Returning to applications from another tab while a back-stack entry exists:
                    // the current fragment is removed synchronously, then the pop restores the
                    // hidden dashboard.
                    if (fragmentManager.backStackEntryCount > 0) {
                        transaction.remove(existingFragment!!)
                        transaction.commitNowAllowingStateLoss()
                        // If the pop throws IllegalStateException, the error is printed and logged
                        // as a nonfatal event, and the code goes on to the check below.
                        try {
                            fragmentManager.popBackStackImmediate()
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                            MobileUtil.addJAnalyticsNonFatalException(
                                "selectOptionInDashboardOption Old Fragment which is to be replaced$existingFragment",
                                e
                            )
                        }

                        val customToolBarRef = findViewById<View>(R.id.activityToolBar) as Toolbar
                        val currentFragment = fragmentManager.findFragmentById(R.id.main_Content_Layout)
                        // When the pop revealed an added dashboard, it is reused: its toolbar is
                        // rebuilt, the menu refreshed, any pending update alert shown and the app
                        // list refreshed; the newly built fragmentToOpen is discarded.
                        if (currentFragment is CreatorDashboardFragment && currentFragment.isAdded) {
                            currentFragment.constructLayoutForToolbar(customToolBarRef)
                            invalidateOptionsMenu()
                            showPendingAppUpdateAlertIfAny()
                            currentFragment.refreshAppListIfNecessary()
                            return
                        }

                        // The pop did not yield a usable dashboard, so the new one replaces
                        // whatever is in the container.
                        transaction.replace(R.id.main_Content_Layout, fragmentToOpen)
                        transaction.commitNowAllowingStateLoss()
                    } else {
                        transaction.replace(R.id.main_Content_Layout, fragmentToOpen)
                        transaction.commitNowAllowingStateLoss()
                    }
                } else {
                    // Switching between two non-dashboard tabs swaps fragments in one synchronous
                    // commit that adds no back-stack entry. The !! needs a fragment to already be
                    // in the container.
                    transaction.remove(existingFragment!!)
                    transaction.add(R.id.main_Content_Layout, fragmentToOpen)
                    transaction.commitNowAllowingStateLoss()
                }
            }
        }
    }

    /**
     * Runs for every attach, including fragments the fragment manager restores after recreation,
     * so each ZCFragment gets the container before it is used.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is ZCFragment) {
            fragment.fragmentContainer = fragmentContainerImpl
        }
    }

    private fun setSelectedItemInBottomBarLayout(newSelectedOption: Int) {
        // Null means no previous selection, and restyling of the old entry is skipped.
        val oldSelectedOption = bottomBarLayout.tag as Int?
        if (oldSelectedOption != null) {
            if (oldSelectedOption == newSelectedOption) {
                // Re-tapping the current entry does nothing, so no fragment is rebuilt.
                return
            }
            val oldViewGroup = getViewGroupForBottomBarLayout(oldSelectedOption)
            if (oldViewGroup != null) {
                val oldIconView = oldViewGroup.getChildAt(0) as ZCCustomTextView
                val oldLabelView = oldViewGroup.getChildAt(1) as ZCCustomTextView
                val unselectedColor = ContextCompat.getColor(this, R.color.dashboard_bottom_bar_unselected_item_color)
                oldIconView.setTextColor(unselectedColor)
                oldLabelView.setTextColor(unselectedColor)
                oldLabelView.visibility = View.GONE
            }
        }

        // State is updated before the transaction so the tag, saved state and back handling
        // already see the new option while fragments change.
        bottomBarLayout.tag = newSelectedOption
        bottomBarSelectedOption = newSelectedOption
        selectOptionInDashboardOption(newSelectedOption)

        val newViewGroup = getViewGroupForBottomBarLayout(newSelectedOption)
        if (newViewGroup != null) {
            val newIconView = newViewGroup.getChildAt(0) as ZCCustomTextView
            val newLabelView = newViewGroup.getChildAt(1) as ZCCustomTextView
            val selectedColor = ContextCompat.getColor(this, R.color.default_creator_theme_color)
            newIconView.setTextColor(selectedColor)
            newLabelView.setTextColor(selectedColor)
            newLabelView.visibility = View.VISIBLE
        }
    }

    /**
     * Returns null for SIGN_OUT and unknown ids, which have no bar entry.
     */
    private fun getViewGroupForBottomBarLayout(selectedOption: Int): ViewGroup? {
        return when (selectedOption) {
            BOTTOM_BAR_SELECTED_OPTION_APPLICATIONS -> applicationsLayoutInBottomBar
            BOTTOM_BAR_SELECTED_OPTION_FAVORITES -> favoritesLayoutInBottomBar
            BOTTOM_BAR_SELECTED_OPTION_SETTINGS -> settingsLayoutInBottomBar
            BOTTOM_BAR_SELECTED_OPTION_RECENTLY_VISITED -> recentlyVisitedLayoutInBottomBar
            BOTTOM_BAR_SELECTED_OPTION_NOTIFICATION -> notificationLayoutInBottomBar
            else -> null
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.main_Content_Layout)
        // The visible ZCFragment gets the first chance to consume the press.
        if (fragment is ZCFragment && fragment.interceptBackPressed()) {
            return
        }
        // From any other tab, back goes to applications; only from applications does the
        // activity's normal back handling run.
        if (bottomBarSelectedOption != BOTTOM_BAR_SELECTED_OPTION_APPLICATIONS) {
            openApplicationsList()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        // The current application is cleared and the dashboard theme reapplied before
        // super.onResume.
        ZOHOCreator.setCurrentApplication(null)
        MobileUtil.setZCThemeForDashboardTheme()
        super.onResume()
        toggleBottomBarVisibility(true)
        // One branch passes the system locale as language_country, for example "en_US"; the other
        // passes only the device locale's language, for example "en". The options menu is then
        // invalidated so it is rebuilt.
        if (MobileUtil.isBaihui(this)) {
            MobileUtil.changeLang(
                "${Resources.getSystem().configuration.locale.language}_${Resources.getSystem().configuration.locale.country}",
                this
            )
        } else {
            MobileUtil.changeLang(ZOHOCreator.getDeviceLocale().language, this)
        }
        invalidateOptionsMenu()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    fun showLayoutForOfflineOrFailedEntriesIfEntryExists() {
        // Forwards only when the dashboard fragment is the one in the container; otherwise the
        // call does nothing.
        val dashboardFragment = supportFragmentManager.findFragmentById(R.id.main_Content_Layout)
        if (dashboardFragment is CreatorDashboardFragment) {
            dashboardFragment.showLayoutForOfflineOrFailedEntriesIfEntryExists()
        }
    }

    /**
     * True makes the bar visible and false sets it to GONE; the visibility change is skipped when
     * onCreate never bound the bar. The layout's keyboard-shown flag is reset to false on every
     * call.
     */
    fun toggleBottomBarVisibility(isKeyboardEnabled: Boolean) {
        if (::bottomBarLayout.isInitialized) bottomBarLayout.visibility = if (isKeyboardEnabled) View.VISIBLE else View.GONE
        softKeyboardHandledLinearLayout?.setKeyboardShown(false)

    }

    fun touchEventEmptyOnSpaceGridView() {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate to restore the tab after recreation.
        outState.putInt(BOTTOM_BAR_SELECTED_OPTION, bottomBarSelectedOption)
    }

    /**
     * Gives fragments and this class internal access to the inherited showPendingAppUpdateAlert;
     * it is called after a back-stack pop restores the dashboard.
     */
    internal fun showPendingAppUpdateAlertIfAny() {
        showPendingAppUpdateAlert()
    }

    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {
    }

    companion object {
        /**
         * Bundle key for the saved option; the Int constants below are option ids, and SIGN_OUT
         * (5) has no bar entry.
         */
        const val BOTTOM_BAR_SELECTED_OPTION = "BOTTOM_BAR_SELECTED_OPTION"
        const val BOTTOM_BAR_SELECTED_OPTION_APPLICATIONS = 1
        const val BOTTOM_BAR_SELECTED_OPTION_FAVORITES = 2
        const val BOTTOM_BAR_SELECTED_OPTION_NOTIFICATION = 3
        const val BOTTOM_BAR_SELECTED_OPTION_SETTINGS = 4
        const val BOTTOM_BAR_SELECTED_OPTION_SIGN_OUT = 5
        const val BOTTOM_BAR_SELECTED_OPTION_RECENTLY_VISITED = 6
    }
}
