/*
 * Hosts one settings screen in a single fragment slot, chosen by the "LOAD_SCREEN" extra, after
 * picking a dashboard or app theme from the intent extras. The offline setup and default workspace
 * screens show and title the activity toolbar and get their own activity-scoped view model.
 * Offline setup also registers this activity with the offline syncing binding helper, and
 * onDestroy unregisters it. As each fragment attaches it gets this activity as its listener, so
 * title changes, download stops and back handling come through here. Offline job callbacks go to
 * the offline view model, which is null on every other screen, so they are then dropped.
 */
package com.zoho.creator.a

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.zoho.creator.a.dashboard.DefaultWorkSpaceChooserFragment
import com.zoho.creator.a.viewmodel.DashboardOptionViewModel
import com.zoho.creator.a.viewmodel.OfflineSetupViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.OfflineServiceClientCallback
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.interfaces.ZCFragmentListener

class SettingsActivity : ZCBaseActivity(), OfflineSyncingFragmentListener, ZCFragmentListener, OfflineServiceClientCallback {

    /**
     * Set first thing in onCreate and also passed on to the fragment as LOAD_SCREEN.
     */
    private lateinit var screenType: String
    /**
     * Stays null except on the offline setup and default workspace screens, so setTitleInToolbar
     * does nothing elsewhere.
     */
    private var mToolbar: Toolbar? = null
    /**
     * Created only for "settings_offline_setup"; the job callbacks use ?. and ignore events while
     * it is null.
     */
    private var offlineViewModel :OfflineSetupViewModel? = null
    private var dashboardOptionViewModel: DashboardOptionViewModel? = null
    private var isDashBoardTheme: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both a missing extras bundle and a missing key fall back to "settings_privacy", which
        // reaches the else branch and SettingsFragment.
        screenType = intent?.extras?.getString("LOAD_SCREEN", "settings_privacy") ?: "settings_privacy"
        isDashBoardTheme = intent?.extras?.getBoolean("IS_DASHBOARD_THEME") ?: false
        // FROM_COMPONENTS, when present, overrides IS_DASHBOARD_THEME inversely:
        // IS_DASHBOARD_THEME=true with FROM_COMPONENTS=true ends with isDashBoardTheme false.
        if (intent != null && intent.hasExtra("FROM_COMPONENTS")) {
            isDashBoardTheme = !(intent?.extras?.getBoolean("FROM_COMPONENTS") ?: false)
        }
        val shortcutActionKey = intent?.extras?.getString("SHORTCUT_ACTION_KEY")
        // The theme must be set before setContentView below so the layout inflates with it.
        if (isDashBoardTheme) {
            setTheme(R.style.ZohoCreatorDashboardActivityTheme)
            setIsActivityCanChangeToOfflineMode(false)
            if (!ZCTheme.isDashBoardTheme) {
                MobileUtil.setZCThemeForDashboardTheme()
            }
        } else {
            if (ZCTheme.isDashBoardTheme) {
                ZCTheme.layoutType = 1
            }
            ZCBaseUtil.setTheme(MobileUtil.getThemeColorType(), this)
        }
        setContentView(R.layout.activity_settings)
        val bundle = Bundle()
        bundle.putString("LOAD_SCREEN", screenType)
        // Every screen gets LOAD_SCREEN in its arguments; the shortcut screens also get
        // SHORTCUT_ACTION_KEY, which may be null.
        val fragment: Fragment = when (screenType) {
            "settings_offline_setup" -> {
                mToolbar = findViewById(R.id.activityToolBar)
                mToolbar!!.visibility = View.VISIBLE
                // Scoped to this activity, so it lives across configuration changes and can be
                // shared with fragments that ask the activity for it.
                offlineViewModel = ViewModelProviders.of(this).get(OfflineSetupViewModel::class.java)

                val titleText = resources.getString(R.string.creatordashboard_settings_label_offlinesetup)
                configureToolbar(mToolbar!!, titleText)
                // Without this registration, onInitializedFromDB, onJobFinished and onJobCancelled
                // would not reach this activity.
                OfflineComponentSyncingServiceApplicationBindingHelper.registerCallback(this)
                OfflineSetupInitialFragment()
            }
            "settings_shortcuts_default" ,"settings_shortcuts_actionmapping" ->{
                bundle.putString("SHORTCUT_ACTION_KEY",shortcutActionKey)
                ShortcutSettingsFragment()
            }
            "settings_default_workspace" -> {
                mToolbar = findViewById(R.id.activityToolBar)
                mToolbar!!.visibility = View.VISIBLE

                dashboardOptionViewModel = ViewModelProviders.of(this).get(DashboardOptionViewModel::class.java)
                val titleText = resources.getString(R.string.creatordashboard_settings_label_defaultworkspace)
                ZCBaseUtil.setTitleBarFromTheme(this, mToolbar, 4, titleText)
                setSupportActionBar(mToolbar)
                setListenerForToolbarButtons(mToolbar)

                DefaultWorkSpaceChooserFragment()
            }
            else -> SettingsFragment()
        }
        // Arguments are attached before the commit so the fragment can read them when it is
        // created.
        fragment.arguments = bundle
        // This runs on every onCreate, including recreation, so a new fragment replaces any
        // restored one in fragment_place.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_place, fragment)
                .commit()
    }

    private fun configureToolbar(toolbar: Toolbar, titleText: String) {
        ZCBaseUtil.setTitleBarFromTheme(this, toolbar, 1, titleText)
        setListenerForToolbarButtons(toolbar)
        setSupportActionBar(toolbar)
    }

    /**
     * A null toolbar is ignored. The back/cancel area calls onBackPressed, so the current fragment
     * can still intercept it.
     */
    private fun setListenerForToolbarButtons(toolbar: Toolbar?) {
        if (toolbar != null) {
            val backCancelActionLayout = toolbar.findViewById<RelativeLayout>(R.id.backCancelActionLayout)
            backCancelActionLayout.setOnClickListener { onBackPressed() }
        }
    }

    /**
     * If the ZCFragment in fragment_place returns true from interceptBackPressed, the press is
     * consumed and the default back handling is skipped.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_place)
        if (fragment is ZCFragment) {
            if (fragment.interceptBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        OfflineComponentSyncingServiceApplicationBindingHelper.unRegisterCallback(this)
    }
    /**
     * Runs for every attach, including fragments restored by the fragment manager, so restored
     * fragments are wired to this activity too.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if(fragment is ZCFragment){
            fragment.zcFragmentListener = this
        }
        // Both offline setup fragments report through this activity as their
        // OfflineSyncingFragmentListener.
        if(fragment is OfflineSetupInitialFragment){
            fragment.mActivityListener = this
        }else if(fragment is OfflineSetupComponentListFragment){
            fragment.mActivityListener = this
        }
    }
    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {

    }

    /**
     * Only the toolbar's actionBarTitle view changes; without a toolbar the call does nothing.
     */
    override fun setTitleInToolbar(titleText: String) {
            mToolbar?.let { (it.findViewById<View>(R.id.actionBarTitle) as ZCCustomTextView).setText(titleText) }

    }

    override fun stopDownload(zcApplication: ZCApplication, zcComponent: ZCComponent) {
        // The job is identified by app owner, app link name and component link name; both app
        // values are asserted non-null.
        OfflineComponentSyncingServiceApplicationBindingHelper.stopJob(zcApplication.getAppOwner()!!,zcApplication.getAppLinkName()!!,zcComponent.getComponentLinkName())
    }

    override fun onInitializedFromDB() {
        // Once the helper has loaded from its database, every job it returns is added to the
        // in-progress list.
        offlineViewModel?.addToInProgressList(OfflineComponentSyncingServiceApplicationBindingHelper.getAllJobs())
    }

    override fun onJobFinished(zcApp: ZCApplication, zcComp: ZCComponent, e: Exception?) {
            // The exception, null or not, is passed through as is; the component type is asserted
            // non-null.
            offlineViewModel?.markAsCompleted(zcApp, zcComp.getComponentLinkName(), zcComp.getComponentName(), zcComp.type!!, e)
    }
    override fun onJobCancelled(zcApp: ZCApplication, zcComp: ZCComponent) {
        offlineViewModel?.markAsCancelled(zcApp,zcComp)
    }

    companion object
}
