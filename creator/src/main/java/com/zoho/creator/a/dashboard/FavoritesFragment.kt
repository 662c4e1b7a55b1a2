/*
 * Shows the user's favorite components as a list and lets them open, unfavorite or add favorites.
 * onCreate gets the FavoritesViewModel, and onViewCreated binds the views, starts observing and
 * triggers the first fetch. A successful result feeds configureLayout, which builds the adapter
 * and decides whether the menu shows. The menu's add action opens MarkFavoritesActivity, and a
 * successful return or an app-link-name error flag seen in onResume triggers another fetch. The
 * two menu flags are shared between the observer, configureLayout and onPrepareOptionsMenu, so the
 * menu must be invalidated after they change.
 */
package com.zoho.creator.a.dashboard

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zoho.creator.a.ApplicationDashboardUtil
import com.zoho.creator.a.CreatorDashboardFragment
import com.zoho.creator.a.MarkFavoritesActivity
import com.zoho.creator.a.R
import com.zoho.creator.a.dashboard.adapters.FavoritesComponentListAdapter
import com.zoho.creator.a.viewmodel.FavoritesViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AndroidViewUtil
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.a.removeComponentFromFavorites

class FavoritesFragment : ZCFragment() {
    internal lateinit var recyclerView: CustomRecyclerView
    internal lateinit var mActivity: ZCBaseActivity
    internal lateinit var noComponentsAvailableTextview: ZCCustomTextView
    /**
     * Set to true only in configureLayout when the application list is non-empty; nothing shown
     * here sets it back to false.
     */
    private var isMenuShouldShown = false
    /**
     * Follows the status of the latest resource: true after SUCCESS, false for any other status.
     */
    private var isMenuItemEnabled = false
    private lateinit var viewModel: FavoritesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the host activity is not a ZCBaseActivity; later methods use
        // mActivity for resources, the menu and intents.
        mActivity = requireActivity() as ZCBaseActivity
        // The view model is scoped to this fragment, so its lists and live data last across
        // configuration changes of the fragment.
        viewModel = ViewModelProvider(this)[FavoritesViewModel::class.java]
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification_list_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.dashboard_options_custom_recyclerview)
        noComponentsAvailableTextview = view.findViewById(R.id.noComponentsAvailableTextview)
        val mSwipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.dashboard_options_SwipeRefreshLayout)
        // Pull-to-refresh is turned off, so the list is reloaded only through the
        // fetchRequiredInfo calls in this class.
        mSwipeRefreshLayout.isEnabled = false
        noComponentsAvailableTextview.setText(mActivity.resources.getString(R.string.favouritescreen_label_nofavorites))
        recyclerView.setLayoutManager(LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false))
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(dividerItemDecoration)
        // The observer must be registered, and the views above bound, before the fetch below,
        // because its callback calls configureLayout, which uses recyclerView and the placeholder
        // text view.
        addObservers(view)
        val zcFragmentContainer = fragmentContainer
        zcFragmentContainer?.setTitleText(getString(R.string.creatordashboard_label_Favorites))
        val asyncProperties = viewModel.asyncProperties { }
        viewModel.fetchRequiredInfo(asyncProperties)
    }

    private fun addObservers(view: View) {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // callback never touches views that are gone.
        viewModel.requiredInfoLiveData.observe(viewLifecycleOwner) { resource ->
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, view, resource)
            if (resource.status == ResourceStatus.SUCCESS) {
                isMenuItemEnabled = true
                val zcAppList = viewModel.zcAppList
                // Each successful load builds a new adapter from the view model's current lists
                // and replaces the old one.
                configureLayout(zcAppList, viewModel.favoriteComponentsList)
            } else {
                isMenuItemEnabled = false
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Density turns dp into pixels; at a density of 2.0 the 38 dp width becomes 76 px and the
        // 5 dp margin becomes 10 px.
        val density = mActivity.resources.displayMetrics.density
        inflater.inflate(R.menu.add_record, menu)
        val item = menu.findItem(R.id.action_add)
        val color = Color.parseColor("#DE000000")
        val addDashboardFontIconDrawable = FontIconDrawable(mActivity, getString(R.string.icon_add_dashboard), 16, color)
        item.icon = addDashboardFontIconDrawable
        // The text view becomes the item's action view, so taps reach the click listener below
        // rather than an options-item callback.
        val textViewForFontIconInMenu = CreatorDashboardFragment.getTextViewForFontIconInMenu(mActivity, getString(R.string.icon_add_dashboard))
        val layoutParams = ActionBar.LayoutParams((38 * density).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.rightMargin = (5 * density).toInt()
        textViewForFontIconInMenu.setPadding(0, 0, layoutParams.rightMargin, 0)
        textViewForFontIconInMenu.gravity = Gravity.CENTER
        textViewForFontIconInMenu.layoutParams = layoutParams
        item.actionView = textViewForFontIconInMenu
        textViewForFontIconInMenu.setOnClickListener {
            val markFavoriteIntent = Intent(mActivity, MarkFavoritesActivity::class.java)
            // The cast requires the view model's application list to be an ArrayList.
            markFavoriteIntent.putParcelableArrayListExtra("ZCAPPLICATIONLIST", viewModel.zcAppList as ArrayList<ZCApplication>)
            // Request code 1000 is the one that onActivityResult checks before it reloads.
            startActivityForResult(markFavoriteIntent, 1000)
        }
    }

    /**
     * Runs each time the menu is invalidated: every item except the overflow stays hidden until
     * applications exist, and each item is enabled or disabled together with its action view,
     * since the action view is what handles the click.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val menuSize = menu.size()
        for (pos in 0 until menuSize) {
            val menuItem = menu.getItem(pos)
            if (menuItem.itemId != R.id.action_overflow) {
                menuItem.isVisible = isMenuShouldShown
            }
            if (menuItem.actionView != null) {
                AndroidViewUtil.setEnabledPropertyForView(menuItem.actionView, isMenuItemEnabled)
            }
            menuItem.isEnabled = isMenuItemEnabled
        }
    }

    private fun configureLayout(applicationsList: List<ZCApplication>?, favoritesList: MutableList<ZCComponent>?) {
        var appOwner: String? = null
        if (applicationsList != null) {
            if (applicationsList.isNotEmpty()) {
                isMenuShouldShown = true
                mActivity.invalidateOptionsMenu()
            }
            // appOwner comes from the first application whose appCategory is 1, and it stays null
            // when there is no such application or no list; the adapter receives it as is.
            val zcApplication = applicationsList.firstOrNull { it.appCategory == 1 }
            appOwner = zcApplication?.appOwner

        }
        // A null or empty list shows the placeholder text instead of the list.
        if (favoritesList!=null && favoritesList.isNotEmpty()) {
            recyclerView.visibility = View.VISIBLE
            noComponentsAvailableTextview.visibility = View.GONE
            val favoritesComponentListAdapter: FavoritesComponentListAdapter = FavoritesComponentListAdapter(mActivity, favoritesList, appOwner)
            favoritesComponentListAdapter.setItemClickListener(object : FavoritesComponentListAdapter.OnItemClickListener {
                override fun onItemClick(component: ZCComponent) {
                    ZCTheme.setLayoutType(1)
                    // The current application is found by matching the component's owner, link
                    // name and app name against the loaded applications.
                    ZOHOCreator.setCurrentApplication(ApplicationDashboardUtil.getZCApplicationObjectForCurrentApplication(applicationsList,component.appOwner,component.appLinkName,component.zcApp.appName))
                    ZOHOCreator.setCurrentComponent(component)
                    if (component.type != ZCComponentType.FORM) {
                        // Non-form components take their offline flag from the application set
                        // just above, so that lookup must have found one.
                        component.shouldStoredInOffline = ZOHOCreator.getCurrentApplication()!!.isOfflineSupported
                    }
                    // When no activity class is returned for the component type, the tap only
                    // changes the global application and component.
                    val activityClass = ZCBaseUtil.chooseActivity(component.type)
                    if (activityClass != null) {
                        ApplicationDashboardUtil.doTranslationRelatedWork(mActivity, ZOHOCreator.getCurrentApplication())
                        ZOHOCreator.addJAnalyticsEvent(6017)
                        val intent = Intent(mActivity, activityClass)
                        val bundle = Bundle()
                        bundle.putParcelable("ZCCOMPONENT", component)
                        // The flag tells the started screen that it was opened from favorites.
                        bundle.putBoolean("isFavoriteComponent", true)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }

                }

                // The component is deleted from the database first, then from the list, and the
                // adapter is told about the removal at the position it reported, so the row
                // disappears without reloading.
                override fun onRightSwipeMenuClicked(pos: Int, component: ZCComponent) {
                    ZOHOCreator.getRecordDBHelper()!!.removeComponentFromFavorites(
                        component)
                    favoritesList.remove(component)
                    favoritesComponentListAdapter.notifyItemRemoved(pos)
                    // Removing the last favorite switches to the placeholder text.
                    if (favoritesList.isEmpty()) {
                        recyclerView.visibility = View.GONE
                        noComponentsAvailableTextview.visibility = View.VISIBLE
                    }
                }

            })
            recyclerView.adapter = favoritesComponentListAdapter
        } else {
            // The text is set again so the placeholder shows the no-favorites message whenever
            // this branch runs.
            noComponentsAvailableTextview.text = mActivity.resources.getString(R.string.favouritescreen_label_nofavorites)
            recyclerView.visibility = View.GONE
            noComponentsAvailableTextview.visibility = View.VISIBLE
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload favorites after returning from MarkFavoritesActivity
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            val asyncProperties = viewModel.asyncProperties { }
            viewModel.fetchRequiredInfo(asyncProperties)
        }
    }

    override fun onResume() {
        super.onResume()
        // The refetch happens on every resume while the stored flag is true, and this method does
        // not clear the flag.
        if ((ZCBaseUtil.getUserObject("ISAPPLINKNAMEERROR") as? Boolean) == true) {
            val asyncProperties = viewModel.asyncProperties { }
            viewModel.fetchRequiredInfo(asyncProperties)
        }
    }

    override fun getFragmentView(): View? {
        TODO("Not yet implemented")
    }

    override fun reloadComponent() {
        TODO("Not yet implemented")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
