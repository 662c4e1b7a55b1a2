/*
 * Builds ZML page views by passing each call to one LayoutBuilder. Whether that builder uses dark
 * colours is fixed once, from the context's night mode, when this object is created. A refresh of
 * related elements takes two calls: the pre call shows loaders on the page the layout builder
 * already holds, and the post call rebuilds from the page with the fetched data. Printing checks
 * the view and finds the print service, then hands the job to a ViewPrintAdapter. That adapter
 * draws the view into a PDF, scaled to the paper width and sliced into pages.
 */
package com.zoho.creator.zml.android

import android.content.Context
import android.content.res.Configuration
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import android.print.pdf.PrintedPdfDocument
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.zoho.creator.zml.android.interfaces.ZMLHelper
import com.zoho.creator.zml.android.model.PageElement
import com.zoho.creator.zml.android.model.RelatedElement
import com.zoho.creator.zml.android.model.ZMLPage
import com.zoho.creator.zml.android.ui.LayoutBuilder
import com.zoho.creator.zml.android.util.CustomNestedScrollView
import com.zoho.creator.zml.android.util.ZMLException
import java.io.FileOutputStream
import java.io.IOException

/** Builds a ZML page's views (in dark colours under a night theme), refreshes its related elements and prints it. */
class ZMLPageBuilder(private val context: Context) {

    /**
     * The night-mode check is read only here. A theme change after this point leaves this
     * builder's colours as they are.
     */
    private val layoutBuilder = LayoutBuilder(context, ZMLBuilderProperties(isDarkTheme =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES))

    /**
     * A null helper is accepted and stored on the layout builder as it is.
     */
    fun setZMLHelper(helper: ZMLHelper?) {
        layoutBuilder.mHelper = helper
    }

    /** The page's layout inside the scroll view that scrolls it (ZMLPageFragment's scrolling, pull to refresh and back to top). */
    fun getPageView(page: ZMLPage): View = CustomNestedScrollView(context).apply {
        // MATCH_PARENT in both directions makes the scroll view fill its container.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(layoutBuilder.getPageView(page))
    }

    /** The element's title as the page draws it, or null when it has none. */
    fun getElementTitleView(page: ZMLPage?, element: PageElement): View? =
        element.title?.let { layoutBuilder.getElementTitleView(page, it, false) as View }

    /** Shows the loaders of the related elements (embeds are reloaded, told of refreshSource). */
    fun doPreActionsForRelatedElementRefresh(rootView: View, relatedElements: List<RelatedElement>, refreshSource: Any?) {
        // Uses the page held by layoutBuilder.zmlpage, not a page from the caller. The true flag
        // selects the pre-refresh step.
        layoutBuilder.doActionsForRelatedElementsRefresh(layoutBuilder.zmlpage, rootView, relatedElements, true, refreshSource)
    }

    /** Rebuilds the related elements from their refreshed data; after an error only their loaders are hidden. */
    fun doPostActionsForRelatedElementRefresh(page: ZMLPage, rootView: View, relatedElements: List<RelatedElement>, isErrorOccurred: Boolean) {
        // The false flag selects the post-refresh step. No refresh source is passed here; the
        // error flag is passed on as given.
        layoutBuilder.doActionsForRelatedElementsRefresh(page, rootView, relatedElements, false, null, isErrorOccurred)
    }

    /**
     * Prints the page view (or saves it as PDF through the print dialog), split over pages at the
     * paper's width. Without a print service the not-supported message is shown.
     */
    @Throws(ZMLException::class)
    fun printPage(context: Context, pageView: View?, attributes: PrintAttributes?, notSupportedMessage: String, jobName: String) {
        // A view that has not been laid out has zero size. That would give a scale of infinity in
        // the page count, so such a view is rejected.
        if (pageView == null || pageView.width == 0 || pageView.height == 0) {
            throw ZMLException("The page has no view to print")
        }
        // The safe cast turns a missing print service into null, and the message is shown in place
        // of printing.
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as? PrintManager
        if (printManager == null) {
            Toast.makeText(context, notSupportedMessage, Toast.LENGTH_LONG).show()
            return
        }
        // When no attributes are given, the builder's defaults are used.
        printManager.print(jobName, ViewPrintAdapter(context, pageView, jobName), attributes ?: PrintAttributes.Builder().build())
    }

    /**
     * The print framework calls onLayout before onWrite. onWrite relies on the attributes that
     * onLayout stored.
     */
    private class ViewPrintAdapter(private val context: Context, private val view: View, private val jobName: String) : PrintDocumentAdapter() {
        private var attributes: PrintAttributes? = null

        /**
         * Scale is the content width divided by the view width. The page count is the scaled view
         * height divided by the content height, rounded up, and at least 1. Example: a 1000×3000
         * view on 500×700 content gives scale 0.5, a scaled height of 1500, 1500/700 ≈ 2.14, so 3
         * pages.
         */
        private fun pageCount(document: PdfDocument.Page): Int {
            val scale = document.info.contentRect.width().toFloat() / view.width
            return maxOf(1, Math.ceil(view.height * scale / document.info.contentRect.height().toDouble()).toInt())
        }

        override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes, cancellationSignal: CancellationSignal?,
                              callback: LayoutResultCallback, extras: Bundle?) {
            attributes = newAttributes
            // No page count is set, so the document info leaves it unknown. The PDF file name is
            // the job name plus ".pdf".
            val info = PrintDocumentInfo.Builder("$jobName.pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build()
            // The layout is reported as changed only when the new attributes differ from the old
            // ones.
            callback.onLayoutFinished(info, oldAttributes != newAttributes)
        }

        override fun onWrite(pages: Array<out PageRange>?, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?,
                             callback: WriteResultCallback) {
            val document = PrintedPdfDocument(context, attributes ?: PrintAttributes.Builder().build())
            try {
                // The first page is started before the loop because its content rect gives both
                // the page count and the scale.
                var page = document.startPage(0)
                val count = pageCount(page)
                val content = page.info.contentRect
                val scale = content.width().toFloat() / view.width
                // Every page is written, whatever ranges were asked for, and ALL_PAGES is reported
                // when done.
                for (i in 0 until count) {
                    if (i > 0) {
                        page = document.startPage(i)
                    }
                    val canvas = page.canvas
                    // Moves to the content origin, clips to the content area, scales the view to
                    // the paper width, then moves up by i content heights in view units. Example:
                    // with content height 700 and scale 0.5, page 1 starts at view y 1400.
                    canvas.translate(content.left.toFloat(), content.top.toFloat())
                    canvas.clipRect(0, 0, content.width(), content.height())
                    canvas.scale(scale, scale)
                    canvas.translate(0f, -i * content.height() / scale)
                    view.draw(canvas)
                    document.finishPage(page)
                }
                // use closes the output stream after the PDF is written.
                FileOutputStream(destination.fileDescriptor).use { document.writeTo(it) }
                callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            } catch (e: IOException) {
                // Only an IOException reaches onWriteFailed, with its message.
                callback.onWriteFailed(e.message)
            } finally {
                // The PDF document is closed whether the write succeeded or not.
                document.close()
            }
        }
    }
}
