/*
 * Shows an app's sections as a single-column list of components inside a swipe-to-refresh recycler
 * view, with a toolbar search that filters components by name. The fragment shares the
 * activity-scoped ApplicationDashboardViewModel: onViewCreated wires the views, then replays the
 * view model's current section list, any pending component launch and any pending error.
 * setSectionList rebuilds adapterDataSetHolder from the sections and the stored search string,
 * then either refreshes the existing adapter or creates one that matches the layout type.
 * isMenuShouldShown controls the search menu item, and every change to it is followed by
 * invalidateOptionsMenu so that onPrepareOptionsMenu applies it.
 */
package com.zoho.creator.a.sectionlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.core.view.iterator
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zoho.creator.a.ApplicationDashboardUtil
import com.zoho.creator.a.CreatorDashboardFragment
import com.zoho.creator.a.CustomToolbarUtil
import com.zoho.creator.a.R
import com.zoho.creator.a.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.a.viewmodel.WorkAppDashboardViewModel
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.EnvironmentConfigureLayout
import com.zoho.creator.ui.base.ZCAppViewModelStoreOwners
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.observerOnce
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel

class OneColumnComponentListFragmentKt : ZCFragment() {


    /**
     * Read only by onPrepareOptionsMenu. It stays false until a non-empty list is shown or the
     * search UI is closed.
     */
    private var isMenuShouldShown : Boolean = false
    /**
     * -1 means no layout has been applied yet. setSectionList compares this value with
     * zcApp.sectionListLayoutType to detect a layout change.
     */
    private var loadedSectionListLayoutType : Int = -1
    /**
     * Cleared and refilled in place by constructAdapterDataSet. The same list instance is handed
     * to whichever adapter is created or updated.
     */
    private val adapterDataSetHolder = mutableListOf<OneColumnComponentsListAdapter.DataHolder>()
    private lateinit var customRecyclerView : CustomRecyclerView
    private lateinit var noFormsOrReportsAvailableTextView : ZCCustomTextView
    private lateinit var messageLayout : ViewStub
    private lateinit var viewModel: ApplicationDashboardViewModel
    /**
     * Stays null when the activity toolbar is not a CustomSupportToolbar. Every use is a safe
     * call, so search is then inert.
     */
    private var searchUIClientHelper: SearchUIClientHelper? = null
    internal lateinit var swipeRefreshLayout : SwipeRefreshLayout
    private lateinit var mActivity : ZCBaseActivity


    /**
     * Only the search item's visibility is changed; any other items in the menu are left as they
     * are.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        for (item in menu) {
            if (item.itemId == R.id.sectionlist_search) {
                item.isVisible = isMenuShouldShown
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity as ZCBaseActivity
        // Scoped to the activity, so the section list, search string and pending calls outlive
        // this fragment's view.
        viewModel = ViewModelProvider(mActivity)[ApplicationDashboardActivityKt.getViewModelClass()]
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.one_column_component_frag_layout_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an app, this returns before any lateinit view is assigned. handleError detects
        // that case and stores its error as pending.
        val zcApp = viewModel.zcApp ?: return
        loadedSectionListLayoutType = zcApp.sectionListLayoutType
        // Resize mode shrinks the window when the keyboard opens for the toolbar search, so the
        // list stays visible above the keyboard.
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        swipeRefreshLayout = view.findViewById(R.id.swiperefreshlayout)
        noFormsOrReportsAvailableTextView = view.findViewById(R.id.noFormsOrReportsAvailableTextView)

        customRecyclerView = view.findViewById(R.id.sectionsCustomRecyclerView)
        messageLayout = view.findViewById(R.id.message_layout_container)

        val zcAppViewModel: ZCAppViewModel =
            ZCAppViewModelStoreOwners.of(mActivity, zcApp)[ZCAppViewModel::class.java]
        view.findViewById<EnvironmentConfigureLayout>(R.id.environment_configure_layout).apply {
            setViewModel(viewLifecycleOwner, zcAppViewModel)
        }

        swipeRefreshLayout.isEnabled = true
        // -1 means the theme color has no matching resource, in which case the default spinner
        // colors are kept.
        val themeColorId = ZCBaseUtil.getThemeColorId(zcApp.themeColor)
        if (themeColorId != -1) {
            swipeRefreshLayout.setColorSchemeResources(themeColorId)
        }

        val layoutManager: LinearLayoutManager =
            LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        customRecyclerView.layoutManager = layoutManager

        // Needs loadedSectionListLayoutType to be set first, because the background color is
        // chosen from it.
        updateLayout()

        customRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Pull-to-refresh is enabled only while the first row is fully visible. For
                // example, position 0 enables it, while position 3, or -1 when no row is fully
                // visible, disables it. The check is skipped during a refresh so the running
                // spinner is not disabled.
                if (!swipeRefreshLayout.isRefreshing) {
                    val position: Int = layoutManager.findFirstCompletelyVisibleItemPosition()
                    swipeRefreshLayout.setEnabled(position == 0)
                }
            }
        })


        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = true

            val asyncProperties = asyncProperties(viewModel) {
                setUsingPriority {
                    // A refresh started by the user is queued with the highest priority.
                    priority = MAX_PRIORITY
                }
            }

            // observerOnce stops the spinner after the first emission of the fetch; the current
            // network state is passed along with the request.
            viewModel
                .fetchSectionList(
                    ZCBaseUtil.isNetworkAvailable(mActivity),
                    asyncProperties
                ).observerOnce(this@OneColumnComponentListFragmentKt) {
                    swipeRefreshLayout.isRefreshing = false
                }
        }


        // Must run before setSectionList: while searchUIClientHelper is null, isSearchUIShowing ==
        // false evaluates to false and the menu would never be toggled.
        configureSearchLayout()



        (viewModel.sectionList.value as? List<ZCSection>)?.let {
            // Shows a list that was already loaded before this view existed, for example after the
            // view is recreated.
            setSectionList(it)
        }

        // A launch requested while the view was absent runs now, flagged as auto-launched, and is
        // cleared so it runs only once.
        viewModel.pendingLoadComponentCall?.let {
            loadComponent(
                it,
                true
            )
            viewModel.pendingLoadComponentCall = null
        }

        viewModel.pendingErrorCall?.let {
            handleError(it)
            viewModel.pendingErrorCall = null
        }
        // Only an explicit false triggers the setup error; a null value does not.
        if (viewModel is WorkAppDashboardViewModel && (viewModel as WorkAppDashboardViewModel).workAppSetupCompleted.value == false) {
            handleError(WorkAppSetupInCompleteError())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.sectionlist_menu,menu)

        val searchMenuItem = menu.findItem(R.id.sectionlist_search)
        // The action view is 38dp wide. With a density of 2.0, for example, it is 76 px.
        val scale: Float = resources.displayMetrics.density
        val iconTextViewForMenu = CreatorDashboardFragment.getTextViewForFontIconInMenu(mActivity,mActivity.resources.getString(R.string.icon_search))
        iconTextViewForMenu.setLayoutParams(ActionBar.LayoutParams((38*scale).toInt(),ActionBar.LayoutParams.MATCH_PARENT))
        searchMenuItem.setActionView(iconTextViewForMenu)

        // Clicks on the custom action view are routed to the same handler as
        // onOptionsItemSelected.
        iconTextViewForMenu.setOnClickListener {
            onClickForSearchMenuItem()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val menuItemId = item.itemId
        if(menuItemId==R.id.sectionlist_search){
            onClickForSearchMenuItem()
            return true
        }
        return super .onOptionsItemSelected(item)
    }



    private fun configureSearchLayout() {
        val activityToolBar = mActivity.activityToolbar
        // Search cannot be hosted without a CustomSupportToolbar, so the item is hidden and the
        // helper stays null.
        val zcCustomSupportToolbar = if (activityToolBar is CustomSupportToolbar) {
            activityToolBar
        } else {
            isMenuShouldShown = false
            mActivity.invalidateOptionsMenu()
            return
        }
        val searchUICallback = object : SearchUICallback {
            override fun onTextChanged(searchString: String) {
                val oldSearchString = viewModel.searchString
                // For example, an old value of null with a new value of "" counts as unchanged and
                // skips the rebuild, while "ab" to "a" counts as changed.
                val isTextChanged = if (oldSearchString != null) oldSearchString != searchString else searchString.isNotEmpty()
                if (!isTextChanged)
                    return
                viewModel.searchString = searchString
                // Refilters the cached section list with the new string; no fetch is made.
                setSectionList(viewModel.sectionList.value as? List<ZCSection>)
            }

            override fun onBackIconPressed() {
                isMenuShouldShown = true
                mActivity.invalidateOptionsMenu()
            }

            override fun onEditorActionPerformed() {
            }

        }

        searchUIClientHelper = CustomToolbarUtil.configureAndGetSearchLayoutInToolbar(
            mActivity,
            this,
            zcCustomSupportToolbar,
            searchUICallback,
            mActivity.getString(R.string.ui_label_search)
        )

        // Restores a search that was active before the view was recreated. The menu item is hidden
        // only if the helper reports that the UI is shown.
        val searchString = viewModel.searchString
        if (!searchString.isNullOrEmpty() && searchUIClientHelper?.showSearchUI(this, viewModel.searchString, false) == true) {
            isMenuShouldShown = false
            mActivity.invalidateOptionsMenu()
        }
    }

    private fun updateLayout() {
        // Does nothing when there is no view yet.
        view?.findViewById<LinearLayout>(R.id.componentsParentLayout)?.run {
            // Layout type 6 is the one-column card layout
            val colorId = if (loadedSectionListLayoutType == 6) {
                R.color.sectionlist_one_column_card_layout_bg
            } else {
                R.color.sectionlist_one_column_normal_layout_bg
            }
            setBackgroundColor(ContextCompat.getColor(mActivity, colorId))
        }
    }

    fun setSectionList(sectionList: List<ZCSection>?) {
        // A new list ends any refresh spinner.
        swipeRefreshLayout.isRefreshing = false

        // On a layout change the adapter is dropped, so a new one of the correct class is built
        // below. For example, switching from type 6 to another type replaces the card adapter with
        // the plain adapter.
        if (loadedSectionListLayoutType != viewModel.zcApp!!.sectionListLayoutType) {
            loadedSectionListLayoutType = viewModel.zcApp!!.sectionListLayoutType
            updateLayout()
            customRecyclerView.adapter = null
        }

        constructAdapterDataSet(sectionList, viewModel.searchString)
        // The holder can be empty even when sections exist. For example, if no component name
        // contains "xyz", the no-components message is shown instead of the list.
        if (adapterDataSetHolder.isNotEmpty() && sectionList?.isNotEmpty() == true) {
            // The menu item is left alone while the search UI is open, because search keeps it
            // hidden. A null helper also leaves the menu unchanged.
            if(searchUIClientHelper?.isSearchUIShowing == false) {
                isMenuShouldShown = true
                mActivity.invalidateOptionsMenu()
            }

            customRecyclerView.visibility = View.VISIBLE
            noFormsOrReportsAvailableTextView.visibility = View.GONE
            customRecyclerView.adapter.let {
                if (it == null) {
                    customRecyclerView.adapter = getAdapterForRecyclerView()
                } else {
                    when (it) {
                        is OneColumnComponentsListNewCardLayoutAdapter -> it.setSectionList(
                            adapterDataSetHolder
                        )

                        is OneColumnComponentsListAdapter -> it.setSectionList(
                            adapterDataSetHolder
                        )
                    }

                    // Called for any existing adapter, even one matching neither branch of the
                    // when.
                    it.notifyDataSetChanged()
                }
            }
        } else {
            customRecyclerView.visibility = View.GONE
            noFormsOrReportsAvailableTextView.text = mActivity.resources.getString(R.string.sectionlist_nocomponents)
            noFormsOrReportsAvailableTextView.visibility = View.VISIBLE
            // Same rule as above: the menu is not changed while searching or without a helper.
            if(searchUIClientHelper?.isSearchUIShowing == false) {
                isMenuShouldShown = false
                mActivity.invalidateOptionsMenu()
            }
        }
    }

    /**
     * Matching is a case-insensitive substring test, so "inv" matches "Invoice Form". Sections
     * left with no components are dropped, and a null list leaves the holder empty.
     */
    private fun constructAdapterDataSet(
        sectionList: List<ZCSection>?,
        searchString: String?
    ) {
        adapterDataSetHolder.clear()
        sectionList?.forEach { section ->
            val listOfComponents = if (searchString.isNullOrEmpty()) {
                section.componentsWithSameInstance
            } else  {
                section.componentsWithSameInstance.filter {
                    it.componentName.contains(searchString, ignoreCase = true)
                }
            }
            if(listOfComponents.isNotEmpty()) {
                val dataHolderObject = OneColumnComponentsListAdapter.DataHolder(section, listOfComponents)
                adapterDataSetHolder.add(dataHolderObject)
            }
        }

    }

    /**
     * Both adapter types share one listener. Component clicks launch the component, and section
     * clicks do nothing.
     */
    private fun getAdapterForRecyclerView(): AbstractBaseAdapter<*> {
        val onItemClickListener = object : OneColumnComponentsListAdapter.OnItemClickListener {
            override fun onComponentClick(section: ZCSection, component: ZCComponent) {
                loadComponent(component, false)
            }

            override fun onSectionClick(section: ZCSection) {}
        }

        return if (loadedSectionListLayoutType == 6) {
            OneColumnComponentsListNewCardLayoutAdapter(mActivity, adapterDataSetHolder).apply {
                setItemClickListener(onItemClickListener)
            }
        } else {
            OneColumnComponentsListAdapter(
                mActivity,
                adapterDataSetHolder,
                loadedSectionListLayoutType == 6
            ).apply {
                setItemClickListener(onItemClickListener)
            }
        }
    }

    override fun reloadComponent() {}

    private fun onClickForSearchMenuItem() {
        // Opens search with an empty query and hides the item only when the helper reports
        // success.
        if (searchUIClientHelper?.showSearchUI(this, "") == true) {
            isMenuShouldShown = false
            mActivity.invalidateOptionsMenu()
        }
    }

    /**
     * Returns true only when the helper actually hid the UI; a null helper gives false.
     */
    private fun hideSearchUIIfShowing() : Boolean {
        val result = searchUIClientHelper?.hideSearchUI(this)
        if (result == true) {
            isMenuShouldShown = true
            mActivity.invalidateOptionsMenu()
        }
        return result ?: false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the search UI before removing it, so the menu flag is restored and no search UI
        // stays attached for a destroyed view.
        hideSearchUIIfShowing()
        searchUIClientHelper?.removeSearchUI(this)
    }

    override fun getFragmentView(): View? = null

    override fun interceptBackPressed(): Boolean {
        // Back first closes an open search; the default handling runs only when there was nothing
        // to hide.
        if (hideSearchUIIfShowing())
            return true
        return super.interceptBackPressed()
    }

    fun handleError(errorData: ErrorData) {
        // The views are not built yet, so the error is stored in the view model and replayed by
        // onViewCreated.
        if (!::noFormsOrReportsAvailableTextView.isInitialized) {
            viewModel.pendingErrorCall = errorData
            return
        }
        when (errorData) {
            is GenericError -> {
                noFormsOrReportsAvailableTextView.text = errorData.message
                noFormsOrReportsAvailableTextView.visibility = View.VISIBLE
            }
            is WorkAppSetupInCompleteError -> {
                customRecyclerView.visibility = View.GONE
                noFormsOrReportsAvailableTextView.visibility = View.GONE

                // Making the ViewStub visible inflates it, which is why the title and description
                // views can be found afterwards.
                messageLayout.visibility = View.VISIBLE
                view?.findViewById<ZCCustomTextView>(R.id.title_msg_textview)?.setText(R.string.sectionlist_workapp_incompletesetup_titlemsg)
                view?.findViewById<ZCCustomTextView>(R.id.description_msg_textview)?.setText(R.string.sectionlist_workapp_incompletesetup_errormsg)
            }
        }
        // Any error ends the refresh spinner.
        swipeRefreshLayout.isRefreshing = false
    }

    fun loadComponent(zcComponent: ZCComponent, isAutoLaunchedComponent: Boolean) {
        // Requires the section list to be loaded already.
        val sectionsList = viewModel.sectionList.value!! as List<ZCSection>
        ApplicationDashboardUtil.startComponentIntent(
            mActivity,
            this,
            sectionsList,
            zcComponent,
            viewModel.zohoUser,
            isAutoLaunchedComponent
        )

        viewModel.onOpeningComponent(zcComponent, false)

        // The activity is kept open for single-creator work apps and customer portal apps.
        if (viewModel.isSingleCreatorWorkApp || ZCBaseUtil.isCustomerPortalApp(mActivity)) {
            return
        }

        // The activity finishes only when the app is not an individual app and has exactly one
        // section with exactly one component. Two sections, or one section with two components,
        // keep it open.
        if (ZCBaseUtil.isIndividualMobileCreatorApp(mActivity) || sectionsList.size != 1 || sectionsList[0].componentsWithSameInstance.size != 1) {
            return
        }

        // Apps with environments keep the activity open even when they have a single component.
        if (viewModel.zcApp?.listOfEnvironments?.isNotEmpty() == true) {
            return
        }
        mActivity.finish()
    }

    /**
     * Returns null when the view has not been created or has been destroyed.
     */
    fun getEnvironmentConfigureLayout(): EnvironmentConfigureLayout? =
        view?.findViewById(R.id.environment_configure_layout)

}
