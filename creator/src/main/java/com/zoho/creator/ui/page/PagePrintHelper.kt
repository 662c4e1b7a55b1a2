/*
 * Printing is done in two steps. loadComponentForPrintPDFAction fetches the page into zmlPage, and
 * doPrintPDFAction, which must come after it, prints what was fetched. An HTML page prints its
 * first snippet's HTML once a detached web view has finished loading it. A ZML page is built into
 * views, measured and laid out off screen, and handed to the builder's printPage.
 */
package com.zoho.creator.ui.page

import android.app.ProgressDialog
import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.ui.base.ComponentPrintHelper
import com.zoho.creator.ui.base.PrintPDFActionParams
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.page.viewmodel.PageViewModelFactory
import com.zoho.creator.ui.page.viewmodel.ZMLPageFetcher
import com.zoho.creator.ui.page.viewmodel.ZMLPageViewModel
import com.zoho.creator.zml.android.ZMLPageBuilder
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.model.ZMLPage
import com.zoho.creator.zml.android.util.ZMLException

/**
 * Prints a page named by an export link (or saves it as PDF through the print dialog): a ZML page
 * is fetched with its data, built at the screen's width and printed as its screen prints it; an
 * HTML page is printed from a web view once its HTML has loaded.
 */
class PagePrintHelper(activity: ZCBaseActivity, fragment: Fragment?) : ComponentPrintHelper(activity, fragment) {

    /**
     * Written by the load step and read by the print step. If the load step did not run, printing
     * just closes the dialog.
     */
    private var zmlPage: ZMLPage? = null

    override suspend fun loadComponentForPrintPDFAction(component: ZCComponent?) {
        // A null component returns early and leaves any earlier page in place.
        component ?: return
        val viewModel = PageViewModelFactory(activity.application).create(ZMLPageViewModel::class.java)
        viewModel.setPageComponent(component)
        zmlPage = ZMLPageFetcher(viewModel).fetch()
    }

    override fun doPrintPDFAction(zcComponent: ZCComponent, actionParams: PrintPDFActionParams, dialog: ProgressDialog?) {
        // A ZML page's progress dialog is handed on to be closed here.
        dialog?.dismiss()
        val page = zmlPage ?: return
        // Example: a filename of "" or null becomes the component's name.
        val jobName = actionParams.getFilename()?.ifEmpty { null } ?: zcComponent.componentName
        val attributes = PrintAttributes.Builder().setMediaSize(getMediaSize(actionParams.getPdfSize(), actionParams.getOrientation())).build()
        if (zcComponent.type == ZCComponentType.PAGE) {
            // Takes the first snippet's HTML. If there is no snippet or its HTML is null, nothing
            // is printed.
            val html = page.getAllElements().filterIsInstance<PageSnippet>().firstOrNull()?.htmlContent ?: return
            val webView = WebView(activity)
            webView.webViewClient = object : WebViewClient() {
                // Printing waits for onPageFinished, so the adapter sees the loaded HTML and not
                // an empty page.
                override fun onPageFinished(view: WebView, url: String?) {
                    val printManager = activity.getPrimaryBaseContext().getSystemService(Context.PRINT_SERVICE) as PrintManager
                    printManager.print(jobName, view.createPrintDocumentAdapter(jobName), attributes)
                }
            }
            webView.loadDataWithBaseURL(ZCURL.getCreatorServerURL(), html, "text/html", "utf-8", null)
            return
        }
        val builder = ZMLPageBuilder(activity)
        val pageView = builder.getPageView(page)
        // The page gets an exact screen width and an unbounded height, so the whole page is laid
        // out; layout then uses the measured size.
        pageView.measure(View.MeasureSpec.makeMeasureSpec(activity.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        pageView.layout(0, 0, pageView.measuredWidth, pageView.measuredHeight)
        // The message is the print one only when the action is "print", in any case; any other
        // action gets the PDF one.
        val notSupported = activity.getString(if ("print".equals(actionParams.getAction(), ignoreCase = true)) R.string.permissions_errormessage_printnotsupported
            else R.string.permissions_errormessage_pdfnotsupported)
        try {
            // Prints only the view tagged "ZML-Layout". A ZMLException is logged and nothing more
            // is done.
            builder.printPage(activity.getPrimaryBaseContext(), pageView.findViewWithTag("ZML-Layout"), attributes, notSupported, jobName)
        } catch (e: ZMLException) {
            e.printStackTrace()
        }
    }
}
