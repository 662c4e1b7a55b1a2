/*
 * Shows a pivot report by getting its URL through PivotReportViewModel and loading it in a
 * WebView, then reporting completion to the base fragment and to subclasses. onCreate binds the
 * view model to a component once, and onViewCreated either posts a URL passed in the arguments or
 * starts a fetch. The LiveData observer loads a successful URL into the web view and keeps that
 * resource in pendingResource until onPageFinished. At that point the screen handling, the
 * completion dispatch and the title visibility run, while errors complete at once. Subclasses hook
 * in through onPreReportInitialFetch, handleReportLoadingResource and onReportLoadingCompleted.
 */
package com.zoho.creator.ui.report.pivot

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCComponentUtil
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.report.base.ReportBaseFragment
import com.zoho.creator.ui.report.base.ReportCustomProperties

open class PivotReportFragment : ReportBaseFragment<ReportCustomProperties>() {

    private lateinit var mFragmentView: View
    private lateinit var viewModel: PivotReportViewModel
    private lateinit var pivotWebView: WebView
    private lateinit var titleTextView: TextView
    /**
     * Holds the successful resource between loadUrl and onPageFinished; non-null means completion
     * handling has not yet run for the current load, and it is cleared afterwards so later page
     * finishes do nothing.
     */
    private var pendingResource: Resource<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity as ZCBaseActivity
        viewModel = ViewModelProvider(this).get(PivotReportViewModel::class.java)
        // The view model outlives configuration changes, so setData runs only the first time; the
        // global current component is used when componentToLoad is null.
        if (!viewModel.isDataInitialized) {
            val componentToLoad = componentToLoad ?: ZOHOCreator.currentComponent
            viewModel.setData(componentToLoad)
        }
    }

    protected open fun onReportLoadingCompleted(hasError: Boolean) {
        // Hook for subclasses; called once the report has finished loading.
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val returnView = inflater.inflate(R.layout.fragment_pivot_report_layout, container, false)
        mFragmentView = returnView
        return returnView
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pivotWebView = view.findViewById(R.id.pivot_webview)
        titleTextView = view.findViewById(R.id.title_textview)
        applyWebViewSettings(pivotWebView)
        val displayName = ZCBaseUtil.getDisplayNameFromLinkName(zcComponent?.componentName ?: "")
        titleTextView.text = displayName
        // One AsyncProperties instance is shared by the argument path and the fetch path.
        val asyncProps = asyncProperties(viewModel) { }

        // Observers are tied to viewLifecycleOwner, so they are removed with the view and added
        // again when it is recreated.
        registerObeservers()
        var hasAlreadyFetchedView = false
        // When the caller already has the URL, it is posted as a success, so neither the pre-fetch
        // hook nor the fetch runs.
        if (arguments != null && arguments!!.getBoolean("IS_VIEW_ALREADY_FETCHED", false)) {
            val urlToLoad = arguments!!.getString("URL_STRING", null)
            viewModel.pivotReportUrlLiveData.postValue(Resource.success(urlToLoad, asyncProps))
            hasAlreadyFetchedView = true
        }
        // With a null component nothing is fetched or posted, so the observer never fires and the
        // screen stays as inflated.
        if (!hasAlreadyFetchedView && viewModel.zcComponent != null) {
            //The following method call is to do some pre-report-initial-fetching handling for derived classes.
            onPreReportInitialFetch(view, asyncProps)

            //Fetches the report url; the observer loads it in the web view.
            viewModel.fetchPivotReportUrl(asyncProps)
        }

    }

    protected open fun onPreReportInitialFetch(
        fragmentView: View,
        asyncProperties: AsyncProperties,
    ) {
        ZCComponentUtil.customizeLoadingUIForComponent(
            fragmentView,
            zcComponent,
            asyncProperties
        )
    }

    private fun registerObeservers() {
        // A successful resource with a blank URL marks loading as completed without dispatching
        // completion or loading anything.
        viewModel.pivotReportUrlLiveData.observe(viewLifecycleOwner, Observer { resource ->
            if (resource.status == ResourceStatus.SUCCESS) {
                handleReportLoadingResource(resource)
                val urlToLoad = resource.data
                if (!urlToLoad.isNullOrBlank()) {
                    // This is stored here again because a subclass override of
                    // handleReportLoadingResource might not store it.
                    pendingResource = resource
                    pivotWebView.loadUrl(urlToLoad)
                } else {
                    viewModel.isReportInitialLoadingCompleted = true
                }
            } else {
                handleReportLoadingResource(resource)
            }
        })
    }
    override fun getContext(): Context {
        return mActivity
    }
    override fun getFragmentView(): View {
        return mFragmentView
    }

    override fun reloadComponent() {
    }

    val zcComponent: ZCComponent?
        get() = viewModel.zcComponent

    private fun applyWebViewSettings(view: WebView) {
        val settings = view.settings
        settings.setUseWideViewPort(true)
        settings.setBuiltInZoomControls(true)
        settings.javaScriptEnabled = true
        settings.setLoadWithOverviewMode(true)
        settings.domStorageEnabled = true
        view.webViewClient = PivotReportWebViewClient()
        view.webChromeClient = PivotReportWebChromeClient()
    }

    /**
     * LOADING hides the title if allowed and shows the default loading screen; ERROR completes at
     * once with the exception; SUCCESS only stores the resource, because completion waits for the
     * page to finish loading.
     */
    protected open fun handleReportLoadingResource(resource: Resource<String>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                if (isHeaderAllowed()) {
                    getFragmentView().findViewById<View>(R.id.title_textview).visibility = View.INVISIBLE
                }
                ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, mFragmentView, resource)
            }
            ResourceStatus.ERROR -> {
                ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, mFragmentView, resource)
                onReportLoadingCompletedInternal(resource.zcException)
                viewModel.isReportInitialLoadingCompleted = true
            }
            ResourceStatus.SUCCESS -> {
                this.pendingResource = resource
            }
            else -> {}
        }
    }
    /**
     * The title is allowed only when the component has an html tag and that tag reports a title.
     */
    private fun isHeaderAllowed(): Boolean {
        val zcHtmlTag = zcComponent?.zcHtmlTag
        return zcHtmlTag != null && zcHtmlTag.hasTitle()
    }
    private fun onReportLoadingCompletedInternal(zcException: ZCException?) {
        // The last argument is true on the first completion, because callers set
        // isReportInitialLoadingCompleted only after this returns.
        dispatchComponentLoadedState(mActivity, zcComponent, zcException, !viewModel.isReportInitialLoadingCompleted)
        onReportLoadingCompleted(zcException != null)
        // The title shows only on success with a header allowed, and it is hidden after any error.
        if (zcException == null) {
            if(isHeaderAllowed()) {
                titleTextView.visibility = View.VISIBLE
            } else {
                titleTextView.visibility = View.GONE
            }
        } else {
            titleTextView.visibility = View.GONE
        }
    }


    /**
     * This runs on every onPageFinished, including later navigations inside the page, but acts
     * only while a resource is pending.
     */
    private fun onPivotReportPageLoaded() {
        val pendingResource = this.pendingResource
        if (pendingResource != null) {
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, mFragmentView, pendingResource)
            onReportLoadingCompletedInternal(null)
            viewModel.isReportInitialLoadingCompleted = true
            this.pendingResource = null
        }
    }

    /**
     * This is an inner class so that it can reach the fragment's pending state through
     * onPivotReportPageLoaded.
     */
    private  inner class PivotReportWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            onPivotReportPageLoaded()
        }
    }

    private inner class PivotReportWebChromeClient : WebChromeClient() {

    }
}
