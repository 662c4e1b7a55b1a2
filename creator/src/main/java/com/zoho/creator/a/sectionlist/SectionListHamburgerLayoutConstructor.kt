/*
 * Builds and drives the navigation-drawer form of the application dashboard. It wires the drawer,
 * its header, settings footer and notification icon, fills a RecyclerView of sections and
 * components, and swaps the chosen component's fragment into the fragment_place container.
 * constructLayoutUI must run first, because it assigns the lateinit list and empty-state views
 * that setOrRefreshData and loadComponent read. The sectionList field is shared state:
 * setOrRefreshData replaces it, and loadComponent reads it to build the fragment. Drawer events
 * refresh the offline-entry count through the view model, and back presses close the drawer first,
 * then may return to the initial component, then defer to the content fragment.
 */
package com.zoho.creator.a.sectionlist

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.zoho.creator.a.ApplicationDashboardUtil
import com.zoho.creator.a.DashboardOptionsActivity
import com.zoho.creator.a.MobileUtil
import com.zoho.creator.a.R
import com.zoho.creator.a.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomLinearLayoutManager
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.EnvironmentConfigureLayout
import com.zoho.creator.ui.base.ZCAppViewModelStoreOwners
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel

/**
 * zcApp supplies the drawer title, the theme color for the header and icons, and the key for the
 * app-scoped view model handed to the environment layout.
 */
class SectionListHamburgerLayoutConstructor(activity: ZCBaseActivity, viewModel: ApplicationDashboardViewModel, private val zcApp: ZCApplication): SectionListLayoutConstructor(activity, viewModel) {

    /**
     * Stays null until constructLayoutUI runs, and every use goes through a safe call, so drawer
     * calls made before construction do nothing.
     */
    private var mSlideHolder: DrawerLayout? = null
    /**
     * Assigned in internalConfigureToolbar; while it is null, the title updates in
     * setOrRefreshData and loadComponent are skipped.
     */
    private var actionBarTextView: ZCCustomTextView? = null
    private lateinit var hamburgerListView: CustomRecyclerView
    private lateinit var noComponentsAvailableTxtView: ZCCustomTextView
    private var actionBarNotificationTextView: ZCCustomTextView? = null
    /**
     * Holds the last list given to setOrRefreshData and starts empty. It is read when the adapter
     * is first built and when loadComponent resolves a component's fragment.
     */
    private var sectionList: List<ZCSection> = listOf()

    override fun constructLayoutUI() {
        mSlideHolder = activity.findViewById<View>(R.id.startup_drawer_layout) as DrawerLayout
        val drawerHeaderLayout: RelativeLayout = activity.findViewById(R.id.drawerHeaderLayout)
        val drawerTextView: ZCCustomTextView = activity.findViewById(R.id.drawerTitleTextview)
        drawerTextView.text = zcApp.appName
        mSlideHolder?.setScrimColor(0x4c000000)
        // The notification icon appears only when isShowNotificationLayout allows it, and it opens
        // the options screen with LOAD_SCREEN 1.
        if(isShowNotificationLayout(activity)) {
            val notificationIconTextView = activity.findViewById<ZCCustomTextView>(R.id.drawerNotificationListIcon)
            notificationIconTextView.visibility = View.VISIBLE

            // The oval mask limits the ripple to a circle, and the icon's existing background
            // stays as the ripple's content layer.
            val rippleDrawableMask = ShapeDrawable()
            rippleDrawableMask.shape = OvalShape()
            rippleDrawableMask.paint.color = Color.parseColor("#d6d6d6")

            notificationIconTextView.background = RippleDrawable(ColorStateList.valueOf(Color.parseColor("#d6d6d6")),notificationIconTextView.background, rippleDrawableMask)
            notificationIconTextView.setOnClickListener {
                val optionsIntent = Intent(activity, DashboardOptionsActivity::class.java)
                optionsIntent.putExtra("LOAD_SCREEN", 1)
                optionsIntent.putExtra("FROM_COMPONENTS", true)
                activity.startActivity(optionsIntent)
            }
        }
        // The header color is set here only once; onToggleOfflineAndOnlineSectionList applies the
        // same rule on later network changes.
        if (ZCBaseUtil.isNetworkAvailable(activity)) {
            if(ZCTheme.isDarkThemeApplied){
                drawerHeaderLayout.background = ZCBaseUtilKt.getDrawableWithDarkModeSupport(
                    activity,  R.color.dark_mode_black_color_code, R.color.sixteen_percent_white)
            } else {
                drawerHeaderLayout.background = ColorDrawable(activity.resources.getColor(ZCBaseUtil.getThemeColorId(zcApp.themeColor)))
            }
        } else {
            drawerHeaderLayout.background = ColorDrawable(Color.BLACK)
        }

        super.configureOfflineEntriesLayout(activity.findViewById<View>(R.id.offline_entries_layout_hamburger) as RelativeLayout)

        // The settings footer is shown only when isShowSettingsLayout allows it, and it opens the
        // options screen with LOAD_SCREEN 2.
        if(isShowSettingsLayout(activity)) {
            val footerLayout = activity.findViewById<RelativeLayout>(R.id.footerLayout)
            footerLayout.visibility = View.VISIBLE
            footerLayout.elevation = ZCBaseUtil.dpToPx(60, activity).toFloat()
            val iconTextView = activity.findViewById<ZCCustomTextView>(R.id.settingsIconTextView)
            // A new-feature marker sits on the settings icon for as long as
            // isOfflineSetupFlowNotified returns false.
            if(!MobileUtil.isOfflineSetupFlowNotified(activity)) {
                iconTextView.setSupportForegroundDrawable(ContextCompat.getDrawable(activity, R.drawable.dashboard_settings_new_feature_notification_drawable), Gravity.TOP or Gravity.RIGHT)
            }
            footerLayout.setOnClickListener {
                if(!MobileUtil.isOfflineSetupFlowNotified(activity)) {
                    // The marker is cleared 500 ms after the click rather than at once; on the
                    // next construction it comes back unless isOfflineSetupFlowNotified then
                    // returns true.
                    iconTextView.postDelayed({
                        iconTextView.setSupportForegroundDrawable(null, 0)
                    }, 500L)
                }
                val optionsIntent = Intent(activity, DashboardOptionsActivity::class.java)
                optionsIntent.putExtra("FROM_COMPONENTS", true)
                optionsIntent.putExtra("LOAD_SCREEN", 2)
                activity.startActivity(optionsIntent)
            }
            // The current background is wrapped in a ripple first, so the dark-mode tint on the
            // next line applies to the new ripple drawable.
            footerLayout.background = ZCBaseUtil.getRippleDrawable(footerLayout.background)
            ZCBaseUtilKt.applyTintIfDarkMode(activity, footerLayout.background, R.color.sixteen_percent_white)
        }

        // setOrRefreshData and loadComponent read this lateinit property, so calling them before
        // constructLayoutUI throws UninitializedPropertyAccessException.
        hamburgerListView = activity.findViewById<CustomRecyclerView>(R.id.lstViewStratScreenHamburger)

        val layoutManager = CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        hamburgerListView.setLayoutManager(layoutManager)

        noComponentsAvailableTxtView = activity.findViewById(R.id.textview_to_display_no_components_available)

        val navigationDrawerLayout = activity.findViewById<RelativeLayout>(R.id.navigationDrawerLayout)
        navigationDrawerLayout.background = ZCBaseUtilKt.getColorDrawableWithDarkModeSupport(activity,
            R.color.hamburger_drawer_bg, R.color.twelve_percent_white)

        // onDrawerSlide fires many times during a single drag, so updateOfflineEntry may run
        // repeatedly per gesture while the offline layout is shown.
        mSlideHolder?.setDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                if(isShowOfflineLayout(activity)) {
                    viewModel.updateOfflineEntry()
                }
            }

            override fun onDrawerOpened(drawerView: View) {
                // bringToFront reorders the drawer within its parent, and requestLayout on the
                // DrawerLayout makes that new order take effect.
                navigationDrawerLayout.bringToFront()
                mSlideHolder?.requestLayout()
                // Both opening and closing pass false together with the current network state, so
                // connectivity is checked again each time the drawer settles.
                activity.toggleOfflineAndOnlineMode(false, ZCBaseUtil.isNetworkAvailable(activity))
                if(isShowOfflineLayout(activity)) {
                    viewModel.updateOfflineEntry()
                }
            }

            override fun onDrawerClosed(drawerView: View) {
                activity.toggleOfflineAndOnlineMode(false, ZCBaseUtil.isNetworkAvailable(activity))
                if(isShowOfflineLayout(activity)) {
                    viewModel.updateOfflineEntry()
                }
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })

        val environmentConfigureLayout = activity.findViewById<EnvironmentConfigureLayout>(R.id.section_list_environment_configure_layout)
        val zcAppViewModel = ZCAppViewModelStoreOwners.of(activity, zcApp).get(ZCAppViewModel::class.java)
        environmentConfigureLayout.setViewModel(activity, zcAppViewModel)
    }

    override fun internalConfigureToolbar(toolbar: CustomSupportToolbar): Boolean {
        // The title uses the loaded component's name, or an empty title when no component
        // reference is loaded yet.
        ZCBaseUtil.setTitleBarFromTheme(activity, mToolbar, 0, viewModel.getLoadedComponentReference()?.componentName ?: "") // No I18N
        actionBarTextView = mToolbar?.findViewById<ZCCustomTextView>(R.id.actionBarTitle)

        val mSlideDrawer: DrawerLayout = activity.findViewById(R.id.startup_drawer_layout)
        val navigationLayout: LinearLayout = toolbar.findViewById(R.id.navigationLayout)
        val navigationIcon: ZCCustomTextView = toolbar.findViewById(R.id.navigationIcon)
        navigationLayout.visibility = View.VISIBLE

        val defaultIconColor = ZCBaseUtilKt.getThemeColorForMenuIcon(activity, zcApp.themeColor)
        // A theme menu color is used only when it starts with '#'. For example, "#FFFFFF" is
        // parsed to white, while a value without a leading '#' falls back to defaultIconColor.
        val actualIconColor = if (ZCTheme.menuIconColor.startsWith("#")) Color.parseColor(ZCTheme.menuIconColor) // No I18N
                            else defaultIconColor
        navigationIcon.text = activity.resources.getString(R.string.icon_humberger)
        navigationIcon.setTextColor(actualIconColor)

        // A tap opens the drawer and, if any view holds focus, hides the soft keyboard from that
        // view's window.
        navigationLayout.setOnClickListener {
            mSlideDrawer.openDrawer(Gravity.START)
            actionsToExecuteWhenDrawerOpened()
            activity.currentFocus?.let {
                val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
            }
        }

        // Returning true reports that the toolbar was configured here.
        return true
    }


    override fun setOrRefreshData(sectionList: List<ZCSection>, shouldRefreshHamburgerList: Boolean) {
        // This must be assigned before the adapter is built, because getAdapterForHamburgerDrawer
        // passes the field, not the parameter, to the new adapter.
        this.sectionList = sectionList
        // The first call creates and attaches the adapter, and later calls push the new list into
        // the existing adapter and redraw it.
        var hamburgerListAdapter = hamburgerListView.adapter as HamburgerListAdapterKt?
        if (hamburgerListAdapter == null) {
            hamburgerListAdapter = getAdapterForHamburgerDrawer()
            hamburgerListView.setAdapter(hamburgerListAdapter)
        } else {
            hamburgerListAdapter.setSectionList(sectionList)
            hamburgerListAdapter.notifyDataSetChanged()
        }

        // For an empty list, the shown component fragment is removed, the title falls back to the
        // app name, the no-components message appears and the adapter's selection is cleared.
        if (sectionList.isEmpty()) {
            val contentFragmentOne = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place)
            if(contentFragmentOne != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(contentFragmentOne).commit()
            }
            actionBarTextView?.text = zcApp.appName
            noComponentsAvailableTxtView.text = activity.resources.getString(R.string.sectionlist_nocomponents)
            noComponentsAvailableTxtView.visibility = View.VISIBLE
            hamburgerListAdapter.setSelectedComponentLinkName("")
            // The adapter is notified again because the selection changed after the earlier
            // refresh.
            hamburgerListAdapter.notifyDataSetChanged()
        } else {
            noComponentsAvailableTxtView.visibility = View.GONE
        }

    }

    /**
     * Both click callbacks post the drawer close to the calling thread's looper, so it runs after
     * the current click handling finishes.
     */
    private fun getAdapterForHamburgerDrawer(): HamburgerListAdapterKt {
        val hamburgerListAdapterKt = HamburgerListAdapterKt(activity, sectionList)
        hamburgerListAdapterKt.setOnItemClickListener(object : HamburgerListAdapterKt.OnItemClickListener {
            override fun onItemClick(section: ZCSection, component: ZCComponent){
                Handler().post(Runnable {
                    mSlideHolder?.closeDrawer(Gravity.START)
                })
                // The component starts loading at once, while the drawer close is still queued.
                loadComponent(component, false)
            }
            // Tapping a section header only closes the drawer and loads nothing.
            override  fun onSectionClick(section: ZCSection) {
                Handler().post(Runnable {
                    mSlideHolder?.closeDrawer(Gravity.START)
                })
            }
        })
        return hamburgerListAdapterKt
    }

    override fun loadComponent(zcComponent: ZCComponent, isFromAppLoad: Boolean) {
        // This comparison is taken before onOpeningComponent is called, so it reflects the
        // component that was loaded before this call.
        val isSameComponentAlreadyLoaded = viewModel.getLoadedComponentReference()?.componentLinkName == zcComponent.componentLinkName
        noComponentsAvailableTxtView.visibility = View.GONE
        resetActionBarTitle()
        actionBarTextView?.text = zcComponent.getCustomTitle()
        viewModel.onOpeningComponent(zcComponent, true)

        // The selection is marked in the list even if the fragment lookup below then finds nothing
        // to show.
        val hamburgerListAdapter = hamburgerListView.adapter as HamburgerListAdapterKt?
        hamburgerListAdapter?.setSelectedComponentLinkName(zcComponent.componentLinkName)
        hamburgerListAdapter?.notifyDataSetChanged()

        // The fragment swap is posted to the main looper, and commitAllowingStateLoss lets the
        // transaction proceed even after the activity's state has been saved.
        Handler(Looper.getMainLooper()).post {
            val fragment = ApplicationDashboardUtil.getFragmentForComponent(sectionList, zcComponent, null, false)
            // When no fragment exists for the component, the current content stays, though the
            // title and selection have already changed.
            if(fragment == null) {
                return@post
            }
            val contentFragmentOne = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place)
            // Replacement is skipped only for an app-load call on the component already shown with
            // a fragment present. A user tap on that same component (isFromAppLoad false) still
            // replaces it.
            if(!(isFromAppLoad && isSameComponentAlreadyLoaded && contentFragmentOne!=null)) {
                activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_place, fragment).commitAllowingStateLoss()
            }
        }
    }

    /**
     * With no badge view, updates are ignored. Null data hides the badge, and otherwise it shows
     * the count, for example 3 as "3", on a failed or offline background.
     */
    override fun onOfflineEntryDataUpdate(data: ApplicationDashboardViewModel.OfflineEntryDataModel?) {
        if(actionBarNotificationTextView == null) {
            return
        }

        data?.let {
            val recordsCount = it.recordsCount
            actionBarNotificationTextView?.visibility = View.VISIBLE
            if (it.isFailedEntries) {
                actionBarNotificationTextView?.background = ContextCompat.getDrawable(activity, R.drawable.bg_falied_entries_batch_icon)
            } else {
                actionBarNotificationTextView?.background = ContextCompat.getDrawable(activity, R.drawable.bg_offline_batch_icon)
            }
            actionBarNotificationTextView?.text = recordsCount.toString()
        } ?: run {
            actionBarNotificationTextView?.visibility = View.GONE
        }
    }

    /**
     * Back handling runs in order: an open drawer, then a return to the initial component, then
     * the content fragment. It returns true whenever the press was consumed here.
     */
    override fun interceptBackPress(): Boolean {
        val contentFragmentOne = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place)

        if (mSlideHolder != null && mSlideHolder!!.isDrawerOpen(Gravity.START)) {

            activity.currentFocus?.let {
                val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
            }

            // With an open drawer and a ZCFragment in place, the press goes to that fragment and
            // the drawer is not closed here.
            if (contentFragmentOne is ZCFragment) {
                contentFragmentOne.interceptBackPressed()
            } else {
                // Only this branch closes the drawer, after a 150 ms delay.
                Handler().postDelayed({ mSlideHolder?.closeDrawer(Gravity.START) }, 150)
            }

            return true
        }

        val initialComponent = viewModel.getToLoadInitialComponent()
        val currentLoadedComponentReference = viewModel.getLoadedComponentReference()

        // For example, with the flag on, initial component "home" and loaded component "report",
        // back loads "home" and is consumed. When both link names match, handling falls through to
        // the fragment.
        if (viewModel.getShouldNavigateToFirstComponentBeforeExit()
                && initialComponent != null && currentLoadedComponentReference != null
                && initialComponent.componentLinkName != currentLoadedComponentReference.componentLinkName) {
            loadComponent(initialComponent ,false);
            return true
        }

        if (contentFragmentOne is ZCFragment) {
            return contentFragmentOne.interceptBackPressed()
        }

        // Returning false leaves the back press to the caller's default handling.
        return false
    }

    override fun onToggleOfflineAndOnlineSectionList(isNetworkAvailable: Boolean) {
        // The base class handles its part of the toggle first, and then only the drawer header
        // color is updated here.
        super.onToggleOfflineAndOnlineSectionList(isNetworkAvailable)
        val drawerHeaderLayout = activity.findViewById<RelativeLayout>(R.id.drawerHeaderLayout)
        // Same header coloring as in constructLayoutUI: with the network available the header
        // takes the theme or dark-mode color, and otherwise it is black.
        if (isNetworkAvailable) {
            if(ZCTheme.isDarkThemeApplied){
                drawerHeaderLayout.background = ZCBaseUtilKt.getDrawableWithDarkModeSupport(
                    activity,  R.color.dark_mode_black_color_code, R.color.sixteen_percent_white)
            } else {
                drawerHeaderLayout.background = ColorDrawable(ContextCompat.getColor(activity,ZCBaseUtil.getThemeColorId(zcApp.themeColor)))
            }
        } else {
            drawerHeaderLayout.background = ColorDrawable(Color.BLACK)
        }
    }

    private fun actionsToExecuteWhenDrawerOpened() {
        activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place)
    }

    /**
     * This looks the view up on every call, using the same id that constructLayoutUI binds to the
     * app view model.
     */
    override fun getEnvironmentConfigureLayout(): EnvironmentConfigureLayout? {
        return activity.findViewById<EnvironmentConfigureLayout>(R.id.section_list_environment_configure_layout)
    }
}
