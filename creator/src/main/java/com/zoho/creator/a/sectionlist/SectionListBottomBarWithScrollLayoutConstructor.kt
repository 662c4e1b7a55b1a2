/*
 * Builds a section-list screen where the app's components sit in a horizontally scrolling bottom
 * bar and the chosen component's fragment fills the fragment_place container. constructLayoutUI
 * binds the views once and must run before the other methods, since the lateinit views are
 * assigned there. setOrRefreshData then counts the visible components and picks one of three
 * states: a "no components" message, a single component shown without the bar, or the scrolling
 * bar with an adapter. Bar taps and loadComponent both go through loadComponentInternal, which
 * updates the title, view model and selected key, then swaps the fragment on a later main-thread
 * turn.
 */
package com.zoho.creator.a.sectionlist

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.creator.a.ApplicationDashboardUtil
import com.zoho.creator.a.R
import com.zoho.creator.a.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.EnvironmentConfigureLayout
import com.zoho.creator.ui.base.ZCAppViewModelStoreOwners
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel
import com.zoho.creator.ui.form.FormFragment

class SectionListBottomBarWithScrollLayoutConstructor(
    activity: ZCBaseActivity,
    viewModel: ApplicationDashboardViewModel,
    private val zcApp: ZCApplication
): SectionListLayoutConstructor(activity, viewModel)
{

    private lateinit var bottomBarContainer: LinearLayout
    private lateinit var fragmentContainer: FrameLayout
    private lateinit var linearLayoutForBottomBar:LinearLayout
    private var actionBarTextView: ZCCustomTextView? = null
    private lateinit var noComponentsAvailableTxtView: ZCCustomTextView
    private lateinit var recyclerView: CustomRecyclerView
    /**
     * Holds the list from the last setOrRefreshData call; loadComponentInternal builds fragments
     * from it.
     */
    private var sectionList: List<ZCSection> = emptyList()
    /**
     * Set to false by setOrRefreshData when zero or one component is visible, so
     * showOrHideBottomBar will not bring the bar back in those states.
     */
    private var isBottomBarCanShow = true
    private lateinit var offlineEntriesLayout: RelativeLayout

    override fun constructLayoutUI() {
        val activity = activity
        fragmentContainer = activity.findViewById(R.id.fragment_place)
        bottomBarContainer = activity.findViewById<View>(R.id.bottomBarContainer) as LinearLayout
        linearLayoutForBottomBar = bottomBarContainer.findViewById<View>(R.id.containerscrollViewBottomBar) as LinearLayout
        offlineEntriesLayout = activity.findViewById<View>(R.id.offline_entries_layout_for_bottom_bar_layout) as RelativeLayout
        recyclerView = bottomBarContainer.findViewById(R.id.bottom_bar_recycler_view)
        noComponentsAvailableTxtView = activity.findViewById<View>(R.id.textview_to_display_no_components_available) as ZCCustomTextView
        val density = activity.resources.displayMetrics.density
        // Converts 15dp to pixels, e.g. density 2 gives 30px; the BOUNDS outline casts the shadow
        // from the view's rectangle.
        bottomBarContainer.elevation = 15 * density
        bottomBarContainer.outlineProvider = ViewOutlineProvider.BOUNDS
        linearLayoutForBottomBar.background = ZCBaseUtilKt.getDrawableWithDarkModeSupport(activity, R.color.sectionlist_bottombar_bottombar_bg_color, R.color.twelve_percent_white)

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager

        // The offline entries layout gets its own 3dp elevation only for section list layout type
        // 3.
        if (zcApp.sectionListLayoutType == 3) {
            offlineEntriesLayout.elevation = 3 * density
        }

        val environmentConfigureLayout = bottomBarContainer.findViewById<EnvironmentConfigureLayout>(R.id.environment_configure_layout_for_bottom_bar)
        // The environment layout is given the ZCAppViewModel scoped to this activity and this app.
        environmentConfigureLayout.setViewModel(activity, ZCAppViewModelStoreOwners.of(activity, zcApp).get(ZCAppViewModel::class.java))

        // Runs after the offline entries layout is bound, because the base class configures that
        // view.
        super.configureOfflineEntriesLayout(offlineEntriesLayout)
    }

    override fun internalConfigureToolbar(toolbar: CustomSupportToolbar): Boolean {
        // Caches the title view so setOrRefreshData and loadComponentInternal can set the title;
        // it stays null if the toolbar has no such view.
        actionBarTextView = mToolbar?.findViewById(R.id.actionBarTitle)
        return super.internalConfigureToolbar(toolbar)
    }

    override fun setOrRefreshData(sectionList: List<ZCSection>, isRefresh: Boolean) {
        this.sectionList = sectionList
        val activity = activity
        val density = activity.resources.displayMetrics.density
        // Track whether there is no visible component at all, or exactly one
        var onlyVisibleComponent: ZCComponent? = null
        var shouldHideBottomBar = true
        // Walks non-hidden sections and stops at the second visible component. Example: section B
        // with visible x and hidden y, then section C with visible z: x sets onlyVisibleComponent,
        // z clears it and breaks, so the bar branch runs. With only x, onlyVisibleComponent stays
        // x; with none, shouldHideBottomBar stays true.
        mainloop@ for (section in sectionList) {
            if (!section.isHidden) {
                val componentList: List<ZCComponent> = section.componentsWithSameInstance
                for (component in componentList) {
                    if (!component.isComponentHidden) {
                        if (onlyVisibleComponent != null) {
                            onlyVisibleComponent = null
                            break@mainloop
                        } else {
                            onlyVisibleComponent = component
                            shouldHideBottomBar = false
                        }
                    }
                }
            }
        }

        // Restores visibility first so a refresh after an earlier hidden state shows the views
        // again before the branch below hides what it needs.
        bottomBarContainer.visibility = View.VISIBLE
        linearLayoutForBottomBar.visibility = View.VISIBLE
        fragmentContainer.visibility = View.VISIBLE
        isBottomBarCanShow = true
        // No visible component: the bar strip and fragment container are hidden and any loaded
        // fragment is removed, but bottomBarContainer itself stays visible.
        if (shouldHideBottomBar) {
            linearLayoutForBottomBar.visibility = View.GONE
            fragmentContainer.visibility = View.GONE
            removeFragment()
            actionBarTextView?.text =  zcApp.appName
            noComponentsAvailableTxtView.text = activity.resources.getString(R.string.sectionlist_nocomponents)
            noComponentsAvailableTxtView.visibility = View.VISIBLE
            isBottomBarCanShow = false
        } else if (onlyVisibleComponent != null) {
            linearLayoutForBottomBar.visibility = View.GONE
            isBottomBarCanShow = false
            val offlineLayoutParam = offlineEntriesLayout.layoutParams
            offlineLayoutParam.height = (40 * density + 0.5).toInt()
        } else {
            val componentList = arrayListOf<ZCComponent>()
            ApplicationDashboardUtil.fillAllComponentsFromSectionList(componentList, this.sectionList)
            (recyclerView.adapter as BottomBarWithScrollingLayoutAdapter<ZCComponent>?)?.apply {
                this.setItemsForAdapter(componentList)
                this.notifyDataSetChanged()
                return
            }
            val bottomBarAdapter = getAdapterForComponents(componentList)
            recyclerView.adapter = bottomBarAdapter
        }

    }

    /**
     * Creates the bar adapter and wires taps to loadComponentInternal, without a position, so a
     * tap does not scroll the bar.
     */
    private fun getAdapterForComponents(componentList: List<ZCComponent>): BottomBarWithScrollingLayoutAdapter<ZCComponent> {
        val activity = activity
        val bottomBarAdapter = BottomBarWithScrollingLayoutAdapter<ZCComponent>(activity, zcApp, componentList)
        bottomBarAdapter.setOnItemClickListener(object : BottomBarWithScrollingLayoutAdapter.OnItemClickListener<ZCComponent> {
            override fun onItemClick(item: ZCComponent) {
                // Tapping the item that is already selected, matched by link name, does nothing.
                if (item.componentLinkName == bottomBarAdapter.selectedIndexUniqueKey) {
                    return
                }
                val currentFragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_place)
                // When the current form fragment asks for an exit alert, a confirm dialog is
                // shown; OK clears the flag before loading so the form does not ask again, while
                // the negative button only dismisses and keeps the form.
                if (ZOHOCreator.getCurrentComponent()?.type == ZCComponentType.FORM && currentFragment is FormFragment && currentFragment.isExitFormWithAlert) {
                    val alertString = activity.resources.getString(com.zoho.creator.a.R.string.form_message_exitform_in_bottombar)
                    val mAlertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(activity, "", alertString, activity.resources.getString(com.zoho.creator.a.R.string.ui_label_ok))
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    mAlertDialog.setCancelable(false)
                    ZCBaseUtil.getAlertDialogButton(mAlertDialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                        (currentFragment as FormFragment).isExitFormWithAlert = false
                        loadComponentInternal(item)
                        mAlertDialog.dismiss()
                    }
                    ZCBaseUtil.getAlertDialogButton(mAlertDialog, DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
                        mAlertDialog.dismiss()
                    }
                }else {
                    loadComponentInternal(item)
                }
            }

        })
        return bottomBarAdapter
    }

    override fun loadComponent(zcComponent: ZCComponent, forceLoad: Boolean) {
        // Position is -1 when there is no adapter or the item is not found, and
        // loadComponentInternal then skips scrolling.
        val bottomBarAdapter = recyclerView.adapter as BottomBarWithScrollingLayoutAdapter<ZCComponent>?
        val componentIndex = bottomBarAdapter?.let{
            it.getItemPosition(zcComponent.componentLinkName)
        }?:-1
        loadComponentInternal(zcComponent, componentIndex, forceLoad)
    }

    private fun loadComponentInternal(item: ZCComponent, position: Int = -1, forceLoad: Boolean = false) {
        // Read first, before onOpeningComponent is called below, to tell whether this item matches
        // the component loaded before this call.
        val currentLoadedComponentReference = viewModel.getLoadedComponentReference()
        val isAlreadyLoadedComponent = currentLoadedComponentReference?.componentLinkName == item.componentLinkName
        resetActionBarTitle()
        actionBarTextView?.text = item.getCustomTitle()
        viewModel.onOpeningComponent(item, true)
        val bottomBarAdapter = recyclerView.adapter as BottomBarWithScrollingLayoutAdapter<ZCComponent>?
        bottomBarAdapter?.selectedIndexUniqueKey = item.componentLinkName
        bottomBarAdapter?.notifyDataSetChanged()
        if(position != -1){
            // Posted so the scroll runs after the view has processed the rebind.
            recyclerView.post {
                recyclerView.scrollToPosition(position)
            }
        }

        // The fragment is built and committed on a later main-looper message; if no fragment
        // exists for the item, nothing is replaced.
        Handler(Looper.getMainLooper()).post {
            val componentFragment = ApplicationDashboardUtil.getFragmentForComponent(sectionList, item, null, false)
            if (componentFragment == null) {
                return@post
            }
            val fragmentManager = activity.supportFragmentManager
            val currentFragment = fragmentManager.findFragmentById(R.id.fragment_place)
            // With forceLoad set, the same component already loaded and a fragment present, the
            // existing fragment is kept; every other case replaces it.
            if (forceLoad && isAlreadyLoadedComponent && currentFragment != null) {
                return@post
            }
            // commitNowAllowingStateLoss applies the change synchronously and does not throw if
            // the activity state is already saved.
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_place, componentFragment)
                .commitNowAllowingStateLoss()
        }

    }

    private fun removeFragment() {
        // Returns without a transaction when the container holds no fragment.
        val findFragmentById = activity.supportFragmentManager.findFragmentById(R.id.fragment_place) ?: return
        activity.supportFragmentManager.beginTransaction()
            .remove(findFragmentById)
            .commitNowAllowingStateLoss()
    }

    override fun interceptBackPress(): Boolean {
        val toLoadInitialComponent = viewModel.toLoadInitialComponent
        val loadedComponentReference = viewModel.getLoadedComponentReference()
        // Back press loads the initial component and consumes the event only when the view model
        // flag is set, both references exist and their link names differ; otherwise false lets the
        // caller handle back.
        if (viewModel.shouldNavigateToFirstComponentBeforeExit && toLoadInitialComponent != null && loadedComponentReference != null && toLoadInitialComponent.componentLinkName != loadedComponentReference.componentLinkName) {
            loadComponent(toLoadInitialComponent, false)
            return true
        }
        return false
    }

    /**
     * Hiding always applies; showing applies only when the last setOrRefreshData left
     * isBottomBarCanShow true.
     */
    fun showOrHideBottomBar(isVisible: Boolean) {
        if (isVisible) {
            if (isBottomBarCanShow) {
                bottomBarContainer.visibility = View.VISIBLE
            }
        } else {
            bottomBarContainer.visibility = View.GONE
        }
    }

    override fun onOfflineEntryDataUpdate(zcOfflineEntryCountMap: ApplicationDashboardViewModel.OfflineEntryDataModel?) {

    }

    override fun getEnvironmentConfigureLayout(): EnvironmentConfigureLayout? {
        // Looked up on each call from bottomBarContainer, so it needs constructLayoutUI to have
        // run first.
        return bottomBarContainer.findViewById(R.id.environment_configure_layout_for_bottom_bar)
    }

    companion object
}
