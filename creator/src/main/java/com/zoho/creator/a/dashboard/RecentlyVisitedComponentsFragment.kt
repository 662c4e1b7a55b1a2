/*
 * Shows the components the user recently opened, grouped under date headers, with a search bar
 * that filters the same list. onCreate obtains the view model and turns on the accessed-components
 * flag in ZOHOCreator; onViewCreated binds the views, observes the view model's LiveData, sets up
 * search and starts the first fetch. Each successful result rebuilds the date groups and either
 * creates the adapter or swaps its data. Tapping an item or its swipe action turns the stored
 * record into a ZCComponent, makes it ZOHOCreator's current application and component, and starts
 * an activity with request code 1000; on return the list is fetched again. Two flags hold the
 * menu's state, and onPrepareOptionsMenu reads them each time invalidateOptionsMenu is called.
 */
package com.zoho.creator.a.dashboard

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.a.AccessedComponents
import com.zoho.creator.a.ApplicationDashboardUtil
import com.zoho.creator.a.CreatorDashboardFragment
import com.zoho.creator.a.MobileUtil
import com.zoho.creator.a.R
import com.zoho.creator.a.ZohoCreatorDashBoardActivity
import com.zoho.creator.a.dashboard.adapters.RecentlyVisitedComponentsAdapter
import com.zoho.creator.a.interfaces.SearchSupportedContainer
import com.zoho.creator.a.sectionlist.ApplicationDashboardActivityKt
import com.zoho.creator.a.viewmodel.RecentlyVisitedComponentsViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomLinearLayoutManager
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AndroidViewUtil
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper
import java.sql.Timestamp

internal class RecentlyVisitedComponentsFragment : ZCFragment() {

    private lateinit var viewModel : RecentlyVisitedComponentsViewModel
    /**
     * True only while the latest fetch result is SUCCESS; onPrepareOptionsMenu enables or disables
     * every menu item and action view from it.
     */
    private var isMenuItemEnabled : Boolean = false
    private lateinit var mActivity : ZCBaseActivity
    private lateinit var recyclerView : CustomRecyclerView
    private lateinit var softKeyboardHandledLinearLayout : SoftKeyboardHandledLinearLayout
    private lateinit var noComponentsAvailableTextview: ZCCustomTextView
    private lateinit var noResultsFoundLayout: LinearLayout
    private lateinit var searchStringTextViewInNoResultLayout: ZCCustomTextView
    private var searchUIClientHelper: SearchUIClientHelper? = null
    /**
     * False while the search UI is open, which hides every menu item except the overflow item.
     */
    private var isMenuShouldShown : Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = requireActivity() as ZCBaseActivity
        viewModel = ViewModelProvider(this).get(RecentlyVisitedComponentsViewModel::class.java)
        // Set on creation and cleared in onDestroyView.
        ZOHOCreator.setAccessedComponents(true)
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_recently_visited_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.dashboard_options_custom_recyclerview)
        softKeyboardHandledLinearLayout = view.findViewById(R.id.softKeyboardHandledLinearLayout)
        noComponentsAvailableTextview = view.findViewById(R.id.noComponentsAvailableTextview)
        noResultsFoundLayout = view.findViewById(R.id.listAppNoResultsFound)
        searchStringTextViewInNoResultLayout = view.findViewById(R.id.searchStringTextView)

        recyclerView.layoutManager = CustomLinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        // Observers use viewLifecycleOwner, so they are dropped with the view and attached again
        // when a new view is created.
        addObservers(view)
        fragmentContainer?.setTitleText(getString(R.string.creatordashboard_label_recentlyvisited))
        configureSearchLayout()
        // The view model posts the result to requiredInfoUpdatedLiveData, which drives
        // constructLayout.
        viewModel.fetchRequiredInfo(asyncProperties(viewModel) { })
    }

    private fun addObservers(screenRootView: View) {
        viewModel.requiredInfoUpdatedLiveData.observe( viewLifecycleOwner, Observer {
            // Loading and error display on the root view is left to the shared helper; this
            // observer only decides whether the menu is usable and whether to build the list.
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, screenRootView, it)
            if (it.status == ResourceStatus.SUCCESS) {
                isMenuItemEnabled = true
                constructLayout()
            } else {
                isMenuItemEnabled = false
            }
            // Forces onPrepareOptionsMenu to run again so the new isMenuItemEnabled value takes
            // effect.
            mActivity.invalidateOptionsMenu()
        })
    }

    private fun constructLayout() {
        val componentListForUI: List<AccessedComponents>? = viewModel.componentListForUI
        val zcAppList = viewModel.zcAppList
        // An empty result means either no history at all (no search string) or no match for the
        // current search, and each case shows its own message.
        if(componentListForUI.isNullOrEmpty()) {
            if(viewModel.searchString.isNullOrEmpty()) {
                noComponentsAvailableTextview.visibility = View.VISIBLE
                noResultsFoundLayout.visibility = View.GONE
            } else {
                noResultsFoundLayout.visibility = View.VISIBLE
                noComponentsAvailableTextview.visibility = View.GONE
                // The search text is wrapped in double quotes, so a search for abc shows "abc".
                searchStringTextViewInNoResultLayout.text = "\"" + viewModel.searchString + "\""
            }
            recyclerView.visibility = View.GONE
            return
        }
        noResultsFoundLayout.visibility = View.GONE
        noComponentsAvailableTextview.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        // headerList holds one timestamp per section in order of first appearance, groupwiseList
        // maps a section index to its components, and dateIndexReferenceMap maps a dateValue to
        // its section index; header starts at -1 so the first date gets index 0.
        val headerList = ArrayList<Timestamp>()
        val groupwiseList = HashMap<Int, MutableList<AccessedComponents>>()
        val dateIndexReferenceMap = HashMap<String, Int>()
        var header = -1

        // Group the components by date; each new date opens a new section
        for (i in componentListForUI.indices) {
            // For dates A, A, B, A the map becomes A→0 and B→1, section 0 gets the first, second
            // and fourth items, section 1 gets the third, and headerList holds the timestamps of
            // the first and third items, so repeated dates that are not next to each other still
            // join one section.
            val date = componentListForUI[i].dateValue
            var headerIndex = dateIndexReferenceMap.get(date)
            val mainList: MutableList<AccessedComponents>
            if (headerIndex == null) {
                header++
                dateIndexReferenceMap[date] = header
                headerIndex = header
                mainList = ArrayList()
                groupwiseList[headerIndex] = mainList
                val timestamp = componentListForUI[i].timeStamp
                headerList.add(timestamp)
            } else {
                // Each index in dateIndexReferenceMap was put into groupwiseList in the same
                // branch, so this lookup finds a list.
                mainList = groupwiseList[headerIndex]!!
            }

            mainList.add(componentListForUI[i])
        }
        // The adapter is built once with zcAppList and the click listener; later reloads from
        // search or from returning to this screen only replace the headers and groups and redraw
        // everything.
        if(recyclerView.adapter == null) {
            val adapter = RecentlyVisitedComponentsAdapter(mActivity,zcAppList,headerList,groupwiseList)
            setAdapterListener(adapter)
            recyclerView.adapter = adapter
        } else {
            val adapter: RecentlyVisitedComponentsAdapter = recyclerView.adapter as RecentlyVisitedComponentsAdapter
            adapter.setDataToAdapter(headerList, groupwiseList)
            adapter.notifyDataSetChanged()
        }
    }

    private fun setAdapterListener(adapter: RecentlyVisitedComponentsAdapter) {
        adapter.setOnItemClickListener(object:RecentlyVisitedComponentsAdapter.OnItemClickListener{
            override fun onItemClick(component: AccessedComponents) {
                // Opens the component directly in the activity class chosen by setComponentConfig,
                // which must run first because the intent carries ZOHOCreator's current component
                // that it sets.
                clearFocus()
                val componentClass = setComponentConfig(component)
                if (componentClass != null) {
                    ApplicationDashboardUtil.doTranslationRelatedWork(mActivity,ZOHOCreator.getCurrentApplication())
                    ZOHOCreator.addJAnalyticsEvent(6013)
                    val intent = Intent(mActivity, componentClass)
                    intent.putExtra("isAccessedComponent", true)
                    val bundle = Bundle()
                    bundle.putParcelable("ZCCOMPONENT", ZOHOCreator.getCurrentComponent())
                    intent.putExtras(bundle)
                    // Request code 1000 is matched in onActivityResult to refresh the list.
                    startActivityForResult(intent, 1000)
                }
            }

            // The swipe action opens the application dashboard with its section list loaded from
            // cache and the component's link name passed under the deep-linking key, instead of
            // opening the component.
            override fun onSwipeActionClicked(component: AccessedComponents) {
                clearFocus()
                val componentClass = setComponentConfig(component)
                if (componentClass != null) {
                    ZOHOCreator.addJAnalyticsEvent(6014)
                    val intent = Intent(mActivity, ApplicationDashboardActivityKt::class.java)
                    val bundle = Bundle()
                    bundle.putParcelable("ZCCOMPONENT", ZOHOCreator.getCurrentComponent())
                    intent.putExtra("LOAD_SECTIONLIST_FROM_CACHE", true)
                    intent.putExtra("DEEPLINKING_COMPONENT_LINK_NAME", component.componentLinkName)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, 1000)
                }
            }
        })
    }

    /**
     * Returns null for null input or when chooseActivity has no class for the component type; only
     * in the non-null case does it record the visit and change the current application,
     * environment, demo user and component held in ZOHOCreator.
     */
    private fun setComponentConfig(components: AccessedComponents?): Class<*>? {
        if (components == null) {
            return null
        }
        val zcAppList = viewModel.zcAppList
        val appOwner: String = components.appOwner
        val appLinkName: String = components.appLinkName
        val application: ZCApplication = ApplicationDashboardUtil.getZCApplicationObjectForCurrentApplication(zcAppList, appOwner, appLinkName, components.appName)
        val componentType = components.componentType
        val componentName: String = components.componentName
        val componentLinkName: String = components.componentLinkName
        val component = ZCComponent(application, componentType, componentName, componentLinkName, -1)
        component.setShouldStoredInOffline(components.isStoredOffline)
        components.setComponentSpecificPropertiesInZCComponent(component)
        clearFocus()
        val nextIntent: Class<*>? = ZCBaseUtil.chooseActivity(component.type)
        if (nextIntent != null) {
            // The visit is recorded again, so the component moves into the recent list that is
            // fetched on return.
            MobileUtil.insertAccessedComponents(mActivity, components.appName, components.currentEnvironment, components.demoUserId, component)
            // A record with no stored environment falls back to PRODUCTION.
            val currentEnvironment: ZCEnvironment = components.currentEnvironment ?: ZCEnvironment.PRODUCTION
            application.currentEnvironment = currentEnvironment
            // The demo user is the one whose id matches the record in the list for that
            // environment, or null when there is no list or no match.
            application.currentDemoUser = application.envdemoUsersListMap[application.currentEnvironment]?.find { demouser -> demouser.id == components.demoUserId }
            ZOHOCreator.setCurrentApplication(application)
            // For every type except FORM, the offline flag copied from the record earlier is
            // replaced by the application's isOfflineSupported value; forms keep the stored value.
            if (component.type != ZCComponentType.FORM) {
                val isOfflineSupported = application.isOfflineSupported
                component.setShouldStoredInOffline(isOfflineSupported)
            }
            ZOHOCreator.setCurrentComponent(component)
            ZCTheme.setLayoutType(1);
            return nextIntent
        }
        return null
    }

    /**
     * Hides the soft keyboard of the focused view and clears focus; on the dashboard activity it
     * also shows the bottom bar again and resets the layout's keyboardShown flag to match.
     */
    private fun clearFocus() {
        if (mActivity.currentFocus != null) {
            val imm = mActivity.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mActivity.currentFocus!!.getWindowToken(), 0)
            mActivity.currentFocus!!.clearFocus()
        }
        if (mActivity is ZohoCreatorDashBoardActivity) {
            (mActivity as ZohoCreatorDashBoardActivity).toggleBottomBarVisibility(true)
            softKeyboardHandledLinearLayout.keyboardShown = false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Density turns dp into pixels: at density 2.0 the action view is 38 × 2 = 76 px wide and
        // its right padding is (2 × 5 + 0.5).toInt() = 10 px.
        val density = resources.displayMetrics.density
        inflater.inflate(R.menu.search, menu)
        var searchItem = menu.findItem(R.id.action_search)
        var searchIconDrawable = FontIconDrawable(mActivity, getString(R.string.icon_search), 16, Color.parseColor("#DE000000"))
        searchItem.setIcon(searchIconDrawable)
        var searchIconCustomTextView = CreatorDashboardFragment.getTextViewForFontIconInMenu(mActivity,getString(R.string.icon_search))
        searchIconCustomTextView.setGravity(Gravity.CENTER)
        val lp = ActionBar.LayoutParams((38 * density).toInt(),LinearLayout.LayoutParams.MATCH_PARENT)
        searchIconCustomTextView.setPadding(0, 0, (density * 5 + 0.5).toInt(), 0)
        searchIconCustomTextView.setLayoutParams(lp)
        // With a custom action view the item's own click is not delivered, so the click listener
        // is set on the text view.
        searchItem.setActionView(searchIconCustomTextView)
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        searchIconCustomTextView.setOnClickListener(View.OnClickListener { onClickForSearchMenuItem() })
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val menuSize = menu.size()
        // Visibility skips the overflow item, but enabled state is applied to every item, and the
        // action view is enabled or disabled separately because it does not follow the item's own
        // setting.
        for (i in 0 until menuSize) {
            val item = menu.getItem(i)
            if (item.itemId != R.id.action_overflow) {
                item.isVisible = isMenuShouldShown
            }
            if (item.actionView != null) {
                AndroidViewUtil.setEnabledPropertyForView(item.actionView, isMenuItemEnabled)
            }
            item.isEnabled = isMenuItemEnabled
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both click paths use request code 1000; any open swipe menu is closed and the data is
        // fetched again.
        if (requestCode == 1000) {
            val currentAdapter = recyclerView.adapter
            (currentAdapter as? RecentlyVisitedComponentsAdapter)?.smoothCloseSwipeMenu()
            viewModel.fetchRequiredInfo(asyncProperties(viewModel) { })
        }
    }

    override fun getFragmentView(): View {
        TODO("Not yet implemented")
    }

    override fun reloadComponent() {
        TODO("Not yet implemented")
    }
    private fun configureSearchLayout() {
        // One asyncProperties instance is shared by every search started from this callback.
        val asyncProperties = asyncProperties(viewModel) { }
        searchUIClientHelper = (fragmentContainer as? SearchSupportedContainer)?.configureSearchLayout(this, object : SearchUICallback {
            override fun onTextChanged(searchString: String) {
                // Results return through requiredInfoUpdatedLiveData, and constructLayout uses
                // viewModel.searchString to tell a no-match state from an empty history.
                viewModel.performSearch(searchString, asyncProperties)
            }

            override fun onBackIconPressed() {
                // Closing search from its back icon shows the menu items again.
                isMenuShouldShown = true
                mActivity.invalidateOptionsMenu()
            }

            override fun onEditorActionPerformed() {
            }
        }, mActivity.getString(R.string.ui_label_search))
    }

    private fun onClickForSearchMenuItem() {
        // The search UI opens with empty text, and the menu is hidden only when the helper reports
        // it opened; if the container is not a SearchSupportedContainer the helper is null and
        // nothing happens.
        if (searchUIClientHelper?.showSearchUI(this,"") == true) {
            isMenuShouldShown = false
            mActivity.invalidateOptionsMenu()
        }
    }

    /**
     * Returns true only when a visible search UI was actually hidden, which lets the back-press
     * handler consume the press.
     */
    private fun hideSearchUIIfShowing(): Boolean {
        if (searchUIClientHelper?.hideSearchUI(this) == true) {
            isMenuShouldShown = true
            mActivity.invalidateOptionsMenu()
            return true
        }
        return false
    }

    /**
     * The search UI is hidden and removed from the container before the view goes, and the
     * accessed-components flag set in onCreate is cleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        hideSearchUIIfShowing()
        searchUIClientHelper?.removeSearchUI(this)
        ZOHOCreator.setAccessedComponents(false)
    }

    companion object {
    }

    /**
     * A back press is consumed only to close an open search UI; otherwise it is left to the
     * default handling.
     */
    override fun interceptBackPressed(): Boolean {
        if (hideSearchUIIfShowing()) {
            return true
        }
        return false
    }
}
