/*
 * Shows HTML in a full-size web view, either a whole HTML page or one snippet of a ZML page, with
 * a progress bar and a network error layout stacked above it. onCreate has to run before
 * onCreateView, because it builds the view model and the open URL interceptor that the view code
 * uses. load picks the source of the HTML. Content that reaches the view model comes back through
 * the htmlContent observer, which loads it into the web view, ends any pull-to-refresh and reports
 * the loaded state. Errors go through the callback given to initViewModel.
 */
package com.zoho.creator.ui.page

import android.content.Context
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCommonCoroutineCallbackHandling
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.ui.base.ZCCustomWebViewClient
import com.zoho.creator.ui.base.openurl.OpenUrlInterceptor
import com.zoho.creator.ui.page.interfaces.HtmlSnippetPullToRefreshActionHelper
import com.zoho.creator.ui.page.viewmodel.HTMLPageViewModel
import com.zoho.creator.ui.page.viewmodel.PageViewModelFactory
import com.zoho.creator.zml.android.model.PageSnippet

/**
 * An HTML page, or one HTML snippet of a ZML page: the HTML is shown in a web view whose creator
 * requests carry the user's token; its links and its script's openURL calls open through the
 * app's open URLs, and pivot reports it names are drawn as iframes.
 */
class HTMLPageFragment : PageBaseFragment<PageCustomProperties>() {

    /**
     * Built in onCreateView. It is lateinit, so getFragmentView throws if called before the view
     * exists.
     */
    private lateinit var fragmentView: ViewGroup
    /**
     * interceptBackPressed checks isInitialized because a back press can arrive before
     * onCreateView has run.
     */
    private lateinit var webView: WebView
    private lateinit var viewModel: HTMLPageViewModel
    /**
     * Null for a whole HTML page. It is set by getHtmlSnippetFragment before the fragment is
     * added, and replaced only by refreshSingleSnippet.
     */
    private var snippet: PageSnippet? = null
    /**
     * Told when a refresh is over: on new HTML, on an error, and when refreshSingleSnippet finds
     * nothing changed.
     */
    private var pullToRefreshActionHelper: HtmlSnippetPullToRefreshActionHelper? = null
    /**
     * Created in onCreate; getOpenUrlInterceptor dereferences it with !!, so it must not be asked
     * for earlier.
     */
    private var openUrlInterceptor: PageOpenUrlInterceptor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The component is componentToLoad, or else the current component. If both are null,
        // zcComponent stays unset, and every later use is guarded by isComponentAvailable.
        viewModel = PageViewModelFactory(mActivity.application).create(HTMLPageViewModel::class.java)
        (getComponentToLoad() ?: ZOHOCreator.getCurrentComponent())?.let { viewModel.zcComponent = it }
        // Shares this view model, so open URLs see the same component this fragment loaded.
        openUrlInterceptor = PageOpenUrlInterceptor(mActivity, this, viewModel)
        customProperties = PageCustomProperties(mActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentView = FrameLayout(mActivity)
        webView = WebView(mActivity)
        webView.settings.javaScriptEnabled = true
        // The script in the page reaches JavaScriptInterface under the global name "Component".
        webView.addJavascriptInterface(JavaScriptInterface(mActivity, this), "Component")
        // The client is given the component's app only when a component is loaded; otherwise it
        // gets null.
        webView.webViewClient = object : ZCCustomWebViewClient(if (viewModel.isComponentAvailable()) viewModel.zcComponent.getZCApp() else null) {
            // Every navigation the page tries is handed to openUrl as a new window, and returning
            // true keeps the web view itself from navigating.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                ZCBaseUtil.openUrl(url, mActivity, this@HTMLPageFragment, null, ZCOpenUrl.WindowType.NEW_WINDOW, "", 27, null)
                return true
            }
        }
        // Children added later draw above earlier ones in a FrameLayout, so the progress bar and
        // the error layout cover the web view.
        fragmentView.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        fragmentView.addView(inflater.inflate(R.layout.layout_zc_progressbar, fragmentView, false))
        fragmentView.addView(inflater.inflate(R.layout.layout_zc_network_error, fragmentView, false))

        ZCBaseUtilKt.initViewModel(mActivity, viewModel, fragmentView, object : ZCCommonCoroutineCallbackHandling {
            override fun onLoading(asyncProperties: AsyncProperties) {}
            override fun onSuccess(asyncProperties: AsyncProperties) {}
            // Ends the refresh spinner on any error, but reports a failed load only when an
            // exception is present.
            override fun onError(asyncProperties: AsyncProperties, zcException: ZCException?) {
                pullToRefreshActionHelper?.onPullToRefreshActionCompleted()
                zcException?.let { dispatchComponentLoadedState(mActivity, null, it, false) }
            }
        }, viewLifecycleOwner)
        // Runs for each new HTML value. The creator server is the base URL, so relative links and
        // requests in the HTML resolve against it.
        viewModel.htmlContent.observe(viewLifecycleOwner) { html ->
            webView.loadDataWithBaseURL(ZCURL.getCreatorServerURL(), html, "text/html", "utf-8", null)
            pullToRefreshActionHelper?.onPullToRefreshActionCompleted()
            if (viewModel.isComponentAvailable()) {
                dispatchComponentLoadedState(mActivity, viewModel.zcComponent, null, false)
            }
        }
        // LiveData gives a new observer its latest value. When the view is rebuilt and HTML is
        // already held, it is shown again and not reloaded.
        if (viewModel.htmlContent.value == null) {
            load(snippet)
        }
        return fragmentView
    }

    /**
     * The order of checks matters. A snippet with both HTML and a URL shows its HTML. A URL-only
     * snippet loads straight into the web view without going through the observer. With no
     * snippet, the component's page is fetched, and nothing happens if there is no component.
     */
    private fun load(snippet: PageSnippet?) {
        val html = snippet?.htmlContent
        when {
            html != null -> viewModel.parseHtmlData(html)
            snippet?.url != null -> webView.loadUrl(snippet.url!!)
            viewModel.isComponentAvailable() -> viewModel.fetchHtmlPage(viewModel.asyncProperties { })
        }
    }

    override fun getFragmentView(): View = fragmentView

    /**
     * Repeats the same choice of source as the first load, using the current snippet.
     */
    override fun reloadComponent() {
        load(snippet)
    }

    fun setPullToRefreshActionHelper(helper: HtmlSnippetPullToRefreshActionHelper?) {
        pullToRefreshActionHelper = helper
    }

    /** Shows a snippet's newer content; [forceRefresh] loads it even when it has not changed. */
    fun refreshSingleSnippet(singleSnippet: PageSnippet, forceRefresh: Boolean) {
        // Example: the old and new snippets both have null htmlContent. They compare equal, so
        // without forceRefresh the new snippet is not stored or loaded, and only the spinner is
        // stopped.
        if (forceRefresh || singleSnippet.htmlContent != snippet?.htmlContent) {
            snippet = singleSnippet
            load(singleSnippet)
        } else {
            pullToRefreshActionHelper?.onPullToRefreshActionCompleted()
        }
    }

    /** Prints the page's web content as [jobName]. */
    fun doHtmlContentPrint(jobName: String, attributes: PrintAttributes?) {
        val printManager = mActivity.getPrimaryBaseContext().getSystemService(Context.PRINT_SERVICE) as PrintManager
        // When no attributes are given, default ones from an empty builder are used.
        printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), attributes ?: PrintAttributes.Builder().build())
    }

    /**
     * The web view's own history goes back first; only when it has none do embedded screens get
     * the press.
     */
    override fun interceptBackPressed(): Boolean {
        if (::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return dispatchOnBackPressedToChilds()
    }

    override fun getOpenUrlInterceptor(): OpenUrlInterceptor = openUrlInterceptor!!

    companion object {
        /** A fragment showing [snippet] of the page [component] (the current component when null). */
        @JvmStatic
        fun getHtmlSnippetFragment(snippet: PageSnippet, component: ZCComponent?): HTMLPageFragment {
            // Both fields are set before the fragment is attached, so onCreate finds
            // componentToLoad and onCreateView loads the snippet.
            return HTMLPageFragment().apply {
                this.snippet = snippet
                componentToLoad = component
            }
        }
    }
}
