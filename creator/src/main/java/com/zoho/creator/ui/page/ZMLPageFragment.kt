/*
 * Shows a page built from a ZML model. It picks the page component, fetches the page through
 * ZMLPageViewModel, or reuses the page the view model already holds, and turns it into one of four
 * layouts: a full-container HTML fragment, an embedded component fragment, a single HTML snippet
 * view, or a full page view built by ZMLPageBuilder. Several flags tie the steps together:
 * zmlLayout, isSingleSnippetPage, pageBuiltFromCache and isOpenUrlActionPending. The view model
 * must exist from onCreate before onCreateView, and observers are registered before the first
 * fetch. After each build it polls until embedded components report loaded, then dispatches the
 * loaded state and runs on-load open-URL actions.
 */
package com.zoho.creator.ui.page

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.page.ZCCustomFunctionResponse
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.CustomLinearLayout
import com.zoho.creator.ui.base.CustomSwipeRefreshLayout
import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCommonCoroutineCallbackHandling
import com.zoho.creator.ui.base.ZCComponentBaseFragment
import com.zoho.creator.ui.base.ZCComponentUtil
import com.zoho.creator.ui.base.ZCComponentViewContainer
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.observerEvent
import com.zoho.creator.ui.base.interfaces.RelatedElementRefreshHelper
import com.zoho.creator.ui.base.openurl.OpenUrlInterceptor
import com.zoho.creator.ui.base.parentFragmentManagerIfAdded
import com.zoho.creator.ui.base.FontScaleChangeHelper
import com.zoho.creator.ui.page.ar.ARViewerInterface
import com.zoho.creator.ui.page.container.PageFragmentActivityContainerUIHelper
import com.zoho.creator.ui.page.container.PageFragmentContainerUIHelper
import com.zoho.creator.ui.page.container.PageFragmentEmbedContainerUIHelper
import com.zoho.creator.ui.page.interfaces.HtmlSnippetPullToRefreshActionHelper
import com.zoho.creator.ui.page.viewmodel.PageViewModelFactory
import com.zoho.creator.ui.page.viewmodel.ZMLPageViewModel
import com.zoho.creator.zml.android.ZMLPageBuilder
import com.zoho.creator.zml.android.model.PageAction
import com.zoho.creator.zml.android.model.PageEmbed
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.model.ZMLPage
import com.zoho.creator.zml.android.ui.VirtualLayout
import com.zoho.creator.zml.android.ui.ZMLElementLayout
import com.zoho.creator.zml.android.util.CustomFrameLayout
import com.zoho.creator.zml.android.util.CustomNestedScrollView
import com.zoho.creator.zml.android.util.IView
import com.zoho.creator.zml.android.util.ZMLException
import com.zoho.creator.zml.android.util.ZMLUtil

import kotlinx.coroutines.delay

/**
 * Besides being a page fragment, it tells child HTML fragments whether they may pull to refresh,
 * reacts to soft keyboard visibility and font scale changes, and refreshes its own related
 * elements when another component asks.
 */
open class ZMLPageFragment: PageBaseFragment<PageCustomProperties>(),RelatedElementRefreshHelper,SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener,FontScaleChangeHelper, HtmlSnippetPullToRefreshActionHelper{

    private lateinit var fragmentView:View
    private lateinit var swipeRefreshLayout: CustomSwipeRefreshLayout
    private lateinit var zmlLayoutContainer: LinearLayout
    private lateinit var backToTopLayout:LinearLayout
    private lateinit var mHelper: ZMLHelperImpl
    private lateinit var mBuilder: ZMLPageBuilder
    internal lateinit var viewModel: ZMLPageViewModel
    /**
     * Root of the layout currently built for the page, or null before the first build. The
     * back-to-top button, printing and related-element refreshes all act on it.
     */
    private var zmlLayout:ViewGroup? = null
    /**
     * Picked once from the view container type and kept when the view is recreated, because
     * onCreateView only assigns it when it is still null.
     */
    private var fragmentContainerUIImpl : PageFragmentContainerUIHelper? = null
    /**
     * The parent container. Its id is used when a single HTML page or an embed fragment replaces
     * this fragment's content in the parent fragment manager.
     */
    private var fragmentContainerView:ViewGroup? = null
    /**
     * Set after a build from freshly fetched data. executePendingOpenUrlAction clears it and then
     * runs the open-URL tasks, so they run once per fresh build.
     */
    private var isOpenUrlActionPending = false
    /**
     * The exact instance built directly in onCreateView. The zmlPage observer compares against it
     * by identity so the same page is not built twice.
     */
    private var pageBuiltFromCache: ZMLPage? = null
    /**
     * True while the layout is a single HTML snippet view. A pull-to-refresh then refreshes the
     * snippet fragment in place instead of rebuilding.
     */
    private var isSingleSnippetPage = false
    /**
     * While the keyboard is shown, the back-to-top button is kept hidden even on fling.
     */
    private var isKeyboardVisible:Boolean = false
    /**
     * AR widgets registered through addARViewerWidget. Each one is told onCleared and the list is
     * emptied before every full rebuild.
     */
    private var arViewerWidgets : ArrayList<ARViewerInterface>? = null

    /**
     * Created in onCreate. getOpenUrlInterceptor dereferences it with !!, so it must not be called
     * before onCreate.
     */
    private var openUrlInterceptor : PageOpenUrlInterceptor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // The view model and the interceptor are created here, before any view exists, because
        // onCreateView and registerObservers read viewModel unconditionally.
        viewModel  = PageViewModelFactory(mActivity.application).create(ZMLPageViewModel::class.java)
        openUrlInterceptor = PageOpenUrlInterceptor(mActivity,this,viewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Kept so later builds can replace content inside the same parent container by its id.
        this.fragmentContainerView = container
        fragmentView = inflater.inflate(R.layout.layout_zmlpage_fragment,fragmentContainerView,false)
        zmlLayoutContainer = fragmentView.findViewById(R.id.zmlLayoutContainer)
        swipeRefreshLayout = fragmentView.findViewById(R.id.swipeRefreshLayout)
        backToTopLayout = fragmentView.findViewById(R.id.back_to_top_layout)

        // Must run before resolveCustomProperties, which asks this helper for the properties and
        // falls back to a default PageCustomProperties if there is none.
        fragmentContainerUIImpl = fragmentContainerUIImpl ?: provideFragmentContainerUIHelperImpl()

        customProperties = resolveCustomProperties()

        // The component comes from the fragment's own arguments, then from the globally current
        // component. With neither, the bare inflated view is returned, with no observers and no
        // fetch.
        if(!viewModel.isInitialzied){
            val pageComponent  = getComponentToLoad() ?: ZOHOCreator.getCurrentComponent()
            if(pageComponent == null ){
                return fragmentView
            }
            viewModel.setPageComponent(pageComponent)
        }

        // setPageComponent may leave the view model uninitialized. In that case the plain view is
        // returned as well.
        if(!viewModel.isInitialzied){
            return fragmentView
        }

        // The helper and builder are created per view, since they hold the activity and the page
        // component used while building.
        mHelper = ZMLHelperImpl(mActivity,viewModel.zcComponent,this)
        mBuilder = ZMLPageBuilder(mActivity)
        mBuilder.setZMLHelper(mHelper)

        // Only non-embedded pages register for font scale changes. onFontScaleChanged rebuilds the
        // whole page, and onDestroyView clears the tag again.
        if(!isEmbedPage()){
            fragmentView.setTag(R.id.fontScaleHelper,this)
        }

        // Resize mode lets the window shrink for the keyboard, which is what lets
        // SoftKeyboardHandledLinearLayout report show and hide.
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        fragmentContainerUIImpl?.onFragmentViewCreated(rootView = fragmentView,container = container)
        fragmentContainerUIImpl?.configureTitleView(rootView = fragmentView,component = viewModel.zcComponent)

            if(fragmentView is SoftKeyboardHandledLinearLayout){
                (fragmentView as SoftKeyboardHandledLinearLayout).setOnSoftKeyboardVisibilityChangeListener(this)
            }


        // Pull-to-refresh stays off until a built page view with scrollable content turns it on
        // through setPullToRefreshEnabled.
        swipeRefreshLayout.isEnabled = false
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(swipeRefreshLayout.context, R.color.page_swiperefresh_bgcolor))
        swipeRefreshLayout.setColorSchemeColors(ZCBaseUtilKt.getThemeTextColor(mActivity))
        swipeRefreshLayout.setOnRefreshListener {
            // The spinner flag is set before refresh(true). buildPageLayout reads isRefreshing to
            // tell a pull refresh apart from other builds.
            swipeRefreshLayout.isRefreshing = true
            refresh(true)
        }

        backToTopLayout.setOnClickListener {
            if(zmlLayout is CustomNestedScrollView){
                val nestedScrollView = zmlLayout as CustomNestedScrollView
                // fling(0) stops any running fling first, so the smooth scroll to the top is not
                // overridden by leftover momentum.
                nestedScrollView.fling(0)
                nestedScrollView.smoothScrollTo(0, 0)
            }
        }
        // Observers must exist before the fetch below so its result and errors are delivered to
        // this view.
        registerObservers()

        // When the view model still holds a page, for example after the view is recreated, it is
        // built at once with no network call. The instance is remembered so the observer's
        // redelivery of the same value is skipped.
        if(viewModel.zmlPage.value != null){
            pageBuiltFromCache = viewModel.zmlPage.value
            buildPageLayout(pageModel = viewModel.zmlPage.value!!, isFromCache = true)
        } else {
            fetchZMLPage(isRefresh = false, showoadingProgressBar = true)
        }

        return fragmentView
    }

    /**
     * HTML child fragments get this fragment as their pull-to-refresh helper, so they can toggle
     * the swipe layout and ask isHtmlSnippetRefreshAllowed.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if(childFragment is HTMLPageFragment){
            childFragment.setPullToRefreshActionHelper(this)
        }
    }

    /**
     * Open so subclasses can supply their own helper. Any container type other than the two
     * defaults gets none, so no title view or menu is configured.
     */
    protected open fun provideFragmentContainerUIHelperImpl(): PageFragmentContainerUIHelper? {
        return when(viewContainer.type){
            ZCComponentViewContainer.Type.DEFAULT_ACTIVITY_CONTAINER -> PageFragmentActivityContainerUIHelper(mActivity)
            ZCComponentViewContainer.Type.DEFAULT_EMBED_CONTAINER -> PageFragmentEmbedContainerUIHelper(mActivity)
            else -> null
        }
    }

    override fun getFragmentView(): View = fragmentView

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Without a built layout the menu item is not handled here.
        val zmlPageLayout = zmlLayout ?: return false

        if(item.itemId == R.id.zml_page_print || item.itemId == R.id.zml_page_pdf){
            try {
                ZOHOCreator.addJAnalyticsEvent(10005)
                // A single-snippet page prints through its web fragment. Any other page prints the
                // view tagged "ZML-Layout", a tag also set on the root views created for embeds
                // and single snippets.
                val isWebV:Boolean = childFragmentManager.findFragmentByTag("SINGLE_HTML_SNIPPET_FRAGMENT") is HTMLPageFragment
                if(isWebV){
                    val htmlFragment : HTMLPageFragment? = childFragmentManager.findFragmentByTag("SINGLE_HTML_SNIPPET_FRAGMENT") as? HTMLPageFragment
                    // The item title, or "print", is passed to the HTML print job.
                    htmlFragment?.doHtmlContentPrint(item.title?.toString() ?: "print" ,null)
                }else{
                    val activityContext = mActivity.getPrimaryBaseContext()
                    val pageView = zmlPageLayout.findViewWithTag<View>("ZML-Layout")
                    mBuilder.printPage(
                        activityContext,
                        pageView,
                        null,
                        getString(if(item.itemId == R.id.zml_page_print) R.string.permissions_errormessage_printnotsupported else R.string.permissions_errormessage_pdfnotsupported),
                        viewModel.zcComponent.getComponentName()
                    )
                }
            } catch (e: ZMLException) {
                // A ZMLException is only logged, and the item still counts as handled.
                e.printStackTrace()
            }
            return true
        }
        return false
    }

    /**
     * The menu is filled only once a page model exists. buildPageLayout calls
     * invalidateOptionsMenu so this runs again after each build.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val pageModel = viewModel.zmlPage.value
        if(pageModel != null){
            fragmentContainerUIImpl?.onCreateOptionsMenu(menu,inflater,viewModel.zcComponent,pageModel,fragmentView)
        }
    }

    private fun resolveCustomProperties() : PageCustomProperties{
        return fragmentContainerUIImpl?.getCustomProperties() ?: PageCustomProperties(mActivity)
    }

    private fun registerObservers(){


        ZCBaseUtilKt.initViewModel(
            activity = mActivity,
            model = viewModel,
            componentRootView = fragmentView,
            coroutineCallbackCallback = object : ZCCommonCoroutineCallbackHandling {
                override fun onLoading(properties: AsyncProperties) {
                }

                override fun onError(properties: AsyncProperties, exception: ZCException) {
                    // Only failures of the async action with ID 999 are reported as a failed
                    // component load, with the initial-fetch flag set to true.
                    if(properties.actionID == 999){
                        dispatchComponentLoadedState(mActivity, null, exception, true)
                    }
                }

                override fun onSuccess(properties: AsyncProperties) {
                }

            },
            owner = viewLifecycleOwner
        )

        // Builds each new page value unless it is the instance just built from cache in
        // onCreateView.
        viewModel.zmlPage.observe(viewLifecycleOwner){
            // The held page was already built from cache when the view was created.
            if(it !== pageBuiltFromCache){
                buildPageLayout(it,false)
            }
            // Cleared after the first delivery, so a later emission of the same instance is built
            // normally.
            pageBuiltFromCache = null
            // Page-loaded listeners are notified once per view model, not once per view or
            // refresh.
            if(!viewModel.isInitialLoadingDone){
                viewModel.isInitialLoadingDone = true
                ZCPageDelegate.getPageEventListeners().forEach {
                    it.onPageLoaded(mActivity,viewModel.zcComponent)
                }
            }
        }

        // Handles a custom function response. Info messages come first and the response's actions
        // run from their callback. With only a success message, the actions wait for the dialog's
        // neutral button. With neither, they run at once.
        viewModel.customFunctionEvent.observerEvent(viewLifecycleOwner){ response ->
            response ?: return@observerEvent

            if(response.infoMsg.isNotEmpty()){
                ZCBaseUtil.handleInfoValues(mActivity, response.infoMsg) {
                    performActionsForZMLFunction(response)
                }
                // With info messages present, the success message is still shown, in a dialog with
                // no action tied to it.
                if(response.successMessage.isNotEmpty()){
                    ZCBaseUtil.showAlertDialog(mActivity,response.successMessage,"")
                }
            }else if (response.successMessage.isNotEmpty()){
                val dialog = ZCBaseUtil.showAlertDialog(mActivity,response.successMessage,"")
                val okButton = ZCBaseUtil.getAlertDialogButton(dialog, DialogInterface.BUTTON_NEUTRAL)
                okButton.setOnClickListener {
                    performActionsForZMLFunction(response)
                    dialog.dismiss()
                }
            }else{
                performActionsForZMLFunction(response)
            }

        }

        viewModel.releatedElementRefreshEvent.observerEvent(viewLifecycleOwner){
            it ?: return@observerEvent

            // Post-refresh work is applied only if a layout exists. A response arriving after the
            // layout was cleared is ignored.
            zmlLayout?.let { layout ->
                mBuilder.doPostActionsForRelatedElementRefresh(
                    it.zmlPage,
                    layout, it.relatedElements,
                    it.isErrorOccurred
                )
            }
        }

        viewModel.otherAppSectionFetchEvent.observerEvent(viewLifecycleOwner){
            // Only when the pair's second value, a component list, is present is it passed on
            // together with the pair's first value.
            it.second?.let { componentList ->
                ZCBaseUtil.setCurrentComponentForOpenUrlOtherApps(componentList,mActivity,it.first)
            }
        }
    }

    private fun fetchZMLPage(isRefresh:Boolean,showoadingProgressBar : Boolean){

        // The async properties carry the refresh flag and this fragment as callback handler
        // through the view model's fetch.
        val properties = viewModel.asyncProperties(
            FetchZMLPageAsyncProperties(isRefresh,callbackHandling = this)
        )
        // The loading UI is customized only for the first load. Refreshes pass false, so no
        // progress bar is shown for them.
        if(showoadingProgressBar){
            ZCComponentUtil.customizeLoadingUIForComponent(
                rootView = fragmentView,
                component = viewModel.zcComponent,
                asyncProperties = properties
            )
        }
        viewModel.fetchZMLPage(properties)
    }

    private fun buildPageLayout(pageModel: ZMLPage,isFromCache:Boolean){

        // Read before anything below can reset the spinner, because several branches depend on
        // whether this build came from a pull.
        val isPullToRefresh = swipeRefreshLayout.isRefreshing

        if (!isEmbedPage()){
            resetEmbedViewIndex()
        }

        // A pull refresh destroys existing web views before they are rebuilt or refreshed.
        if(isPullToRefresh){
            destroyWebViews()
        }

        // On a pull refresh of a single-snippet page, the existing HTML fragment reloads the
        // snippet in place. Nothing else is rebuilt, and open-URL tasks run at once only for
        // freshly fetched data. If that fragment is missing, only the spinner stops and the
        // current layout stays.
        if(isSingleSnippetPage && isPullToRefresh){
            val singleHtmlSnippet = ZMLUtil.getSingleSnippet(pageModel)
            if(singleHtmlSnippet != null){
                if(childFragmentManager.findFragmentByTag("SINGLE_HTML_SNIPPET_FRAGMENT") is HTMLPageFragment){
                    (childFragmentManager.findFragmentByTag("SINGLE_HTML_SNIPPET_FRAGMENT") as HTMLPageFragment?)?.refreshSingleSnippet(
                        singleSnippet = singleHtmlSnippet,
                        forceRefresh = true
                    )
                    if(!isFromCache){
                        executeOpenUrlTasks()
                    }
                    return
                }else{
                    if (isPullToRefresh) {
                        onPullToRefreshActionCompleted()
                    }
                    return
                }
            }
        }
        if (isPullToRefresh) {
            onPullToRefreshActionCompleted()
        }
        // Set back to true only in the single-snippet branch below.
        isSingleSnippetPage = false

        // The title is reconfigured on every full build, since a refreshed page can change it.
        fragmentContainerUIImpl?.configureTitleView(rootView = fragmentView,component = viewModel.zcComponent)

        arViewerWidgets?.let {
            it.forEach {
                it.onCleared()
            }
            it.clear()
        }

        // The old page view is removed before the new one is added. The container's first child is
        // never removed.
        removeViewFromZMLLayoutContainer()

        val pageElement = ZMLUtil.getSingleElementInstance(pageModel)

        // A lone HTML-page snippet replaces this fragment in its parent container. That needs a
        // real container id, and no page-loaded polling or open-URL flag follows.
        if(pageElement is PageSnippet
            && pageElement.isHtmlPage
            && (fragmentContainerView?.id ?: View.NO_ID) != View.NO_ID
        ){
            val htmlPageFragment = HTMLPageFragment.getHtmlSnippetFragment(pageElement,null)
            parentFragmentManagerIfAdded?.beginTransaction()?.replace(fragmentContainerView!!.id,htmlPageFragment)?.commitAllowingStateLoss()
            return
        }

        // snippet type 101: report snippet, 100: html snippet
        val embedFragment : Fragment? = if(pageElement is PageSnippet &&
            pageElement.type == 101
        ){
            // A report snippet becomes an embed only if its URL resolves to an embed model.
            // Otherwise the single-snippet branch below handles it.
            val embedModel = mHelper.getEmbedModelFromURL(pageElement.url)
            if(embedModel != null)
                mHelper.getEmbedFragment(embedModel)
            else
                null
        }else if (pageElement is PageEmbed){
            mHelper.getEmbedFragment(pageElement)
        }else {
            null
        }

        if(embedFragment != null && (fragmentContainerView?.id ?: View.NO_ID) != View.NO_ID) {
            // With print or PDF enabled, the fragment view's children are swapped for a root
            // tagged "ZML-Layout" that wraps a frame, so onOptionsItemSelected finds a printable
            // view. Otherwise the embed replaces the whole parent container.
            if(pageModel.isPdfEnabled || pageModel.isPrintEnabled){
                val rootView = ZMLElementLayout(mActivity).apply {
                    id = R.id.pageRootView
                    layoutParams = VirtualLayout.VirtualLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    tag = "ZML-Layout"
                }
                (fragmentView as ViewGroup).removeAllViews()
                (fragmentView as ViewGroup).addView(rootView)

                val container = CustomFrameLayout(mActivity).apply {
                    layoutParams = VirtualLayout.VirtualLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    id = R.id.embed_container_id
                }
                rootView.addView(container as IView)
                zmlLayout = rootView

                parentFragmentManagerIfAdded?.beginTransaction()?.replace(container.id, embedFragment)
                    ?.commitAllowingStateLoss()
            }else{
                parentFragmentManagerIfAdded?.beginTransaction()?.replace(fragmentContainerView!!.id, embedFragment)
                    ?.commitAllowingStateLoss()
            }
        }else if(pageElement is PageSnippet
            && (pageElement.type == 100
                    || (pageElement.type == 101
                    && mHelper.getEmbedModelFromURL(pageElement.url) == null))
        ){
            // This covers HTML snippets and report snippets whose URL gave no embed model,
            // matching the check at 386.
            isSingleSnippetPage = true
            zmlLayout = getSingleHtmlSnippetView(pageModel,pageElement)
            zmlLayoutContainer.addView(zmlLayout)
            //swipe refresh is not supported for single snippet page.
            swipeRefreshLayout.isEnabled = false
            backToTopLayout.visibility = View.GONE
        }else{
            // Bottom padding is 32dp for card pages and 48dp for others. With clipToPadding off,
            // content still scrolls through that padding.
            val pageView = mBuilder.getPageView(pageModel) as ViewGroup
            pageView.clipToPadding = false
            if(pageModel.displayType == "card"){
                pageView.setPadding(0, 0, 0, ZCBaseUtil.dp2px(32,mActivity))
            } else {
                pageView.setPadding(0, 0, 0, ZCBaseUtil.dp2px(48,mActivity))
            }

            zmlLayout = pageView

            if(pageView is CustomNestedScrollView){
                // The scroll listener and pull-to-refresh are wired only when the scroll view
                // actually holds content.
                if(pageView.getChildAt(0) != null){
                    pageView.setNeedToAvoidHorizontalScroll(true)
                    pageView.onScrollListener = BuildPageLayoutScrollListener(pageView,this)
                    setVisibilityForBackToTopLayout(false)
                    setPullToRefreshEnabled(true)
                }
            }

            // The layout listener is added only when AR widgets are registered by the time the
            // page view has been built.
            if(arViewerWidgets?.isNotEmpty() == true){
                pageView.addOnLayoutChangeListener(BuildPageLayoutLayoutChangeListener(pageView,this))
            }

            zmlLayoutContainer.addView(pageView)
            // The page view is added after the back-to-top button, so the button is brought back
            // above it.
            backToTopLayout.bringToFront()
        }

        mActivity.invalidateOptionsMenu()

        // Builds from held data, such as font scale changes, do not set up open-URL actions again.
        isOpenUrlActionPending = !isFromCache

        waitAndCheckEmbedComponentStateAndDispatchPageLoadedEvent(
            component = viewModel.zcComponent,
            isInitialFetch = !viewModel.isInitialLoadingDone
        )
    }

    /**
     * launchWhenResumed pauses while the fragment is not resumed. Each unsuccessful check starts
     * another 250 ms wait, so embeds that load after 600 ms are noticed on the third check, at
     * about 750 ms.
     */
    private fun waitAndCheckEmbedComponentStateAndDispatchPageLoadedEvent(component: ZCComponent, isInitialFetch: Boolean){
        lifecycleScope.launchWhenResumed{
            delay(250)
            checkEmbedComponentStateAndDispatchPageLoadedEvent(component,isInitialFetch)
        }
    }

    private fun checkEmbedComponentStateAndDispatchPageLoadedEvent(component: ZCComponent,isInitialFetch: Boolean){
        if(isEmbedComponentsLoaded()){
            onPageLoaded(component,isInitialFetch)
        }else{
            waitAndCheckEmbedComponentStateAndDispatchPageLoadedEvent(component,isInitialFetch)
        }
    }

    /**
     * On-load open-URL actions run only for the first page load, not for refreshes.
     */
    private fun onPageLoaded(component: ZCComponent, isInitialFetch: Boolean){
        dispatchComponentLoadedState(mActivity, component, null, isInitialFetch)
        if(isInitialFetch){
            checkandExecuteOnLoadOpenUrlAction()
        }
    }

    /**
     * Results are handled in a fixed order: the container's intercept, page script actions,
     * restoring the current component, super, then a refresh, a print URL, or back-navigation.
     * Each earlier handler that claims the result ends processing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(activity == null || viewModel.isComponentAvailable.not()){
            mActivity.finish()
            return
        }
        if(fragmentContainer?.interceptOnActivityResult(requestCode,resultCode,data) == true){
            return
        }

        if (ZCPageUtil.handleScriptActionsInPage(
                activity = mActivity,
                fragment = this,
                requestCode = requestCode,
                resultCode = resultCode,
                data = data,
                component = viewModel.zcComponent
            )
        ) {
            return
        }

        // 27 and 2701 are the request codes this class passes to ZCBaseUtil.openUrl, so the
        // current component is restored after those screens.
        if(requestCode == 27 || requestCode == 2701){
            ZOHOCreator.setCurrentComponent(viewModel.zcComponent)
        }

        super.onActivityResult(requestCode, resultCode, data)

        if(isScriptRefreshActionPerformed(data)){
            ZOHOCreator.setCurrentComponent(viewModel.zcComponent)
            refresh()
        }else if(data != null && data.hasExtra("PRINT_OPEN_URL")){
            ZCBaseUtil.openUrl(data.getStringExtra("PRINT_OPEN_URL"),mActivity,this,null, ZCOpenUrl.WindowType.NEW_WINDOW,"",27,null)
        }else if(requestCode == 2701 && resultCode == Activity.RESULT_OK && data != null){
            val backNavigation = data.getStringExtra("backNavigation")
            if(backNavigation!= null && backNavigation == "refresh"){
                refresh()
            }
        }
    }

    /**
     * A plain refresh clears the page views first. A pull refresh leaves them visible until
     * buildPageLayout replaces them. Neither shows the loading progress bar.
     */
    fun refresh(isPullToRefreshAction:Boolean = false){
       if(!isPullToRefreshAction){
           removeViewFromZMLLayoutContainer()
       }
       fetchZMLPage(isPullToRefreshAction, false)
    }

    fun executeCustomFunction(pageAction: PageAction){
        val properties = viewModel.asyncProperties(ExecuteCustomFunctionAsyncProperties)
        viewModel.executeCustomFunction(pageAction,properties)
    }

    override fun interceptBackPressed(): Boolean {
        return super.dispatchOnBackPressedToChilds()
    }

    /**
     * Results from embedded fragments are handled here only when a script refresh was performed,
     * which reloads the whole page.
     */
    override fun interceptEmbedFragmentOnActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        if(isScriptRefreshActionPerformed(data)){
            refresh()
            return true
        }
        return false
    }

    /**
     * The swipe layout is off while a child handles touch, and it never turns on when the custom
     * properties disable pull-to-refresh.
     */
    override fun requestParentToDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        swipeRefreshLayout.isEnabled = customProperties.isPullToRefreshEnabled && !disallowIntercept
    }

    override fun reloadComponent() {
        ZOHOCreator.setCurrentComponent(viewModel.zcComponent)
        refresh(false)
    }

    /**
     * Matches the changed component to page elements by app owner, app link name and a content
     * link name: the form's own link name, a report's base form, or "" for other types. Returns
     * true only when a layout exists and related elements were found, after starting their
     * refetch.
     */
    override fun refreshRelatedElementsIfAvailableInPage(fragment: ZCComponentBaseFragment<*>,zcComponent: ZCComponent): Boolean {

        val contentLinkname = if(zcComponent.getType() == ZCComponentType.FORM) {
            zcComponent.getComponentLinkName()
        } else if(zcComponent is ZCReport){
            zcComponent.baseFormLinkName
        }else{
            ""
        }

        val pageLayout = zmlLayout
        val pageModel = viewModel.zmlPage.value
        val relatedElements = pageModel?.getRelatedElements(zcComponent.getAppOwner(),zcComponent.getAppLinkName(),contentLinkname)

        if(pageLayout != null && !relatedElements.isNullOrEmpty()){
            mBuilder.doPreActionsForRelatedElementRefresh(
                pageLayout,
                relatedElements,
                fragment
            )
            val properties = viewModel.asyncProperties(RefreshRelatedElementsAsyncProperties)
            viewModel.fetchUpdatedDataForRelatedElements(relatedElements,properties)
            return true
        }

        return false
    }

    /**
     * Showing the keyboard hides the back-to-top button. Hiding it does not show the button again;
     * the next fling does.
     */
    override fun onSoftKeyboardShow() {
        isKeyboardVisible = true
        setVisibilityForBackToTopLayout(false)
    }

    override fun onSoftKeyboardHide() {
        isKeyboardVisible = false
    }

    /**
     * True only when the page's single element is a report embed or a report snippet of type 101.
     */
    fun isAutoScrollingEnabledForEmbedReport(): Boolean {
        val pageModel = viewModel.zmlPage.value
        if(pageModel != null){
             return when(val pageElement = ZMLUtil.getSingleElementInstance(pageModel)){
                is PageEmbed ->{
                    pageElement.type == "report"
                }
                is PageSnippet ->{
                    pageElement.type == 101
                }
                else ->{
                    false
                }
            }
        }
        return false
    }

    /**
     * An HTML snippet may pull to refresh only when it is the page's single snippet and the custom
     * properties allow pull-to-refresh.
     */
    override fun isHtmlSnippetRefreshAllowed(htmlSnippet: PageSnippet): Boolean{
        return customProperties.isPullToRefreshEnabled && htmlSnippet.isSingleSnippet
    }

    override fun setPullToRefreshEnabled(isEnabled: Boolean) {
        swipeRefreshLayout.isEnabled = customProperties.isPullToRefreshEnabled && isEnabled
    }

    override fun onPullToRefreshActionCompleted() {
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * The page is rebuilt from the held model. Passing isFromCache keeps open-URL actions from
     * being set pending again.
     */
    override fun onFontScaleChanged(view: View, newFontScale: Float, oldFontScale: Float) {
        viewModel.zmlPage.value?.let {
            buildPageLayout(it, isFromCache = true)
        }
    }

    override fun onDestroyView() {
        // Removes the reference to this fragment that onCreateView placed on the view.
        fragmentView.setTag(R.id.fontScaleHelper, null)
        super.onDestroyView()
    }

    private fun isCardLayout():Boolean{
        return viewModel.zmlPage.value?.displayType == "card"
    }

    /**
     * Builds a vertical root tagged "ZML-Layout". When the snippet has a title, the root holds the
     * title view and a separate inner container; without a title the root itself is the container.
     */
    private fun getSingleHtmlSnippetView(
        pageModel: ZMLPage,
        htmlSnippet:PageSnippet
    ) : ViewGroup{
        val mainView = CustomLinearLayout(mActivity).apply {
            tag = "ZML-Layout"
            orientation = CustomLinearLayout.VERTICAL
        }
        var container:CustomLinearLayout? = mainView
        var elementTitleView : View? = null
        if(htmlSnippet.title != null){
            elementTitleView = mBuilder.getElementTitleView(pageModel,htmlSnippet)
            mainView.addView(elementTitleView)
            container = CustomLinearLayout(mActivity).apply {
                orientation = CustomLinearLayout.VERTICAL
            }
            mainView.addView(container)
            mainView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        container?.apply {
            id = R.id.zml_page_single_snippet_container
            val margin = ZCBaseUtil.dp2px(8,mActivity)
            val elementType = htmlSnippet.type
            if(elementType == 101){
                val defaultNavigationViewHeight = -1
                val defaultHeight = ZMLUtil.stringToPX(htmlSnippet.height, defaultNavigationViewHeight)
                // Example for a type 101 snippet: measured height 1000 px on a card page with an
                // 8dp margin of 24 px gives 952 px; a 100 px title leaves 852 px. A height string
                // that converts to 400 px is then used. The default -1, or anything over 852,
                // keeps MATCH_PARENT.
                var availableHeight = if(isCardLayout()) fragmentView.measuredHeight-margin*2 else fragmentView.measuredHeight
                if(elementTitleView != null){
                    // measure(0,0) uses unspecified specs to get the title's natural height before
                    // it is laid out.
                    elementTitleView.measure(0,0)
                    availableHeight = availableHeight - elementTitleView.measuredHeight
                }
                if(defaultHeight in 1..availableHeight){
                    lp.height = defaultHeight
                }
            }

            // Card pages give the container margins, elevation, rounded corners and a white
            // background. The top margin is dropped when a title sits above it.
            if(isCardLayout()){
                lp.setMargins(margin,if(htmlSnippet.title != null) 0 else margin,margin,margin)
                ViewCompat.setElevation(this,ZCBaseUtil.dp2px(2,mActivity).toFloat())
                this.cornerRadius = ZCBaseUtil.dp2px(3,mActivity).toFloat()
                this.setBackgroundColor(Color.WHITE)
            }

            // The page background color is applied to the fragment view only for card pages or
            // titled snippets.
            if(isCardLayout() || htmlSnippet.title != null)
                fragmentView.setBackgroundColor(pageModel.bgColor)
            this.layoutParams = lp
            val elementView = mHelper.getHTMLSnippetView(htmlSnippet,1000)
            addView(elementView)
        }

        return mainView
    }

    private fun removeViewFromZMLLayoutContainer(){
        // Removes every child after index 0, so the container's first child stays through each
        // rebuild and refresh.
        zmlLayoutContainer.removeViewsInLayout(1,zmlLayoutContainer.childCount - 1)
    }

    /**
     * The button becomes visible only on a fling while the option is enabled and the keyboard is
     * hidden. Every other call hides it.
     */
    internal fun setVisibilityForBackToTopLayout(isFling: Boolean) {
        val isScrollToTopOptionEnabled = customProperties.isScrollToTopOptionEnabled
        if (!isScrollToTopOptionEnabled) {
            backToTopLayout.visibility = View.GONE
        } else if (isFling && !isKeyboardVisible) {
            if (isFling) {
                if(backToTopLayout.visibility == View.GONE)
                    backToTopLayout.visibility = View.VISIBLE
            }
        } else {
            backToTopLayout.visibility = View.GONE
        }
    }

    /**
     * Only the response's open-URL value is acted on. Request code 2701 makes onActivityResult
     * check for a "refresh" back navigation.
     */
    private fun performActionsForZMLFunction(it:ZCCustomFunctionResponse){

        if(it.openUrlValue.isNotEmpty()) {
            ZCBaseUtil.openUrl(
                it.openUrlValue,
                mActivity,
                null,
                it.openUrlWindowType,
                it.openUrlIframeName,
                2701,
                false,
                null,
                true,
                this,
                null,
                false
            )
        }
    }

    /**
     * Runs at most once per fresh build, then also lets child pages run their own pending open-URL
     * actions.
     */
    override fun executePendingOpenUrlAction() {
        if(isOpenUrlActionPending){
            isOpenUrlActionPending = false
            executeOpenUrlTasks()
            executePendingOpenUrlsInChildPages()
        }
    }

    /**
     * Collects the component's open URLs, then the client task's, and opens them in one call with
     * request code 27 and an empty primary URL.
     */
    private fun executeOpenUrlTasks() {
        val openUrlList = arrayListOf<ZCOpenUrl>()
        val zcClientTask = viewModel.zcClientTask
        if(viewModel.zcComponent.openUrlList.isNotEmpty()){
            openUrlList.addAll(viewModel.zcComponent.openUrlList)
        }

        if (zcClientTask != null && zcClientTask.openUrls.isNotEmpty()) {
            openUrlList.addAll(zcClientTask.openUrls)
        }
        if (openUrlList.size > 0) {
            ZCBaseUtil.openUrl("", mActivity, null, ZCOpenUrl.WindowType.NEW_WINDOW, "", 27, false, null, true, this, openUrlList, false)
        }
    }

    /**
     * The list is created on first use, and a widget already in it is not added twice.
     */
    fun addARViewerWidget(arViewerInterface:ARViewerInterface){
        val widgetList = arViewerWidgets ?: arrayListOf()
        if(arViewerWidgets == null){
            arViewerWidgets = widgetList
        }
        if(!widgetList.contains(arViewerInterface)){
            widgetList.add(arViewerInterface)
        }
    }

    /**
     * Each other registered widget is told the camera started. The widget that started it is
     * skipped.
     */
    override fun onARCameraStarted(originViewer: ARViewerInterface) {
        arViewerWidgets?.forEach {
            if(originViewer != it)
                it.onARCameraStarted(originViewer)
        }
        super.onARCameraStarted(originViewer)
    }

    /**
     * Marker scanning starts only when no widget takes direct input, a widget takes marker input,
     * the root page has no current AR viewer, and that widget's content view visibly overlaps the
     * activity's content area.
     */
    internal fun checkAndStartARMarkerScanIfRequired(){
        if(host != null
            && !arViewerWidgets.isNullOrEmpty()){
            val directHandWidget =  arViewerWidgets?.firstOrNull {
                it.hasDirectInput()
            }
            val markerWidget = if(directHandWidget == null){
                arViewerWidgets?.firstOrNull {
                    it.hasMarkerInput()
                }
            }else{
                null
            }
            if(markerWidget != null){
                val rootPage = getRootPage(this)
                if(rootPage != null && rootPage.getCurrentARViewer(this,true) == null){
                    val markerWidgetContentView = markerWidget.getARContentView()
                    val rootContentView = mActivity.findViewById<View>(android.R.id.content)
                    if(markerWidgetContentView != null
                        && rootContentView != null){
                        val rootContentViewRect = Rect()
                        val childRect = Rect()
                        rootContentView.getGlobalVisibleRect(rootContentViewRect)
                        markerWidgetContentView.getGlobalVisibleRect(childRect)

                        if(Rect.intersects(rootContentViewRect,childRect)){
                            markerWidget.startMarkerScan()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when asked to exclude this page and it is the origin. Otherwise returns the
     * first registered widget being interacted with, or null.
     */
    override fun findCurrentInteractedARViewer(
        orginPage: PageBaseFragment<*>,
        excludeSelf: Boolean
    ): ARViewerInterface? {
        if(excludeSelf && orginPage == this){
            return null
        }
        arViewerWidgets?.forEach {
            if(it.isBeingInteracted){
                return it
            }
        }
        return null
    }

    /**
     * Throws if called before onCreate has created the interceptor.
     */
    override fun getOpenUrlInterceptor(): OpenUrlInterceptor {
        return openUrlInterceptor!!
    }

    companion object{

    }
}
