/*
 * Fetches a ZML page from the creator server, fills in its external data, and builds its views
 * with ZMLPageBuilder in a plain activity. The test checks the drawn values, the widths in the
 * first row, an action button, the refresh after a new order, and the chart's round trip through
 * its dialog. RecordingHelper collects page actions and otherwise returns null or false. The data
 * has to be fetched before getPageView. A refresh then runs in a fixed order: pre-actions, a new
 * fetch, post-actions, and a new layout.
 */
package com.zoho.creator.zml.android

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.github.mikephil.charting.charts.BarChart
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.ordersApp
import com.zoho.creator.framework.startCreatorServer
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil
import com.zoho.creator.framework.utils.ZOHOCreatorPageUtil
import com.zoho.creator.zml.android.interfaces.ZMLHelper
import com.zoho.creator.zml.android.model.PageAction
import com.zoho.creator.zml.android.model.PageEmbed
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.model.Viewer
import com.zoho.creator.zml.android.model.ZMLPage
import com.zoho.creator.zml.android.parser.ZMLParser
import com.zoho.creator.zml.android.ui.gauge.CircleGaugeView
import com.zoho.creator.zml.android.util.CustomWebView
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A page fetched from the creator server is drawn with its data, its actions and its refresh. */
@RunWith(RobolectricTestRunner::class)
class ZmlPageTest {

    /**
     * Records each page action instead of running it; every other hook returns null or false, or
     * does nothing.
     */
    private class RecordingHelper(val actions: MutableList<PageAction>) : ZMLHelper {
        override fun executePageAction(pageAction: PageAction) {
            actions.add(pageAction)
        }
        override fun doChangesAndLoadRichTextData(webView: WebView, htmlContent: String) = false
        override fun getGalleryImageDownloadURL(value: String): Any? = null
        override fun transformImageUrl(value: String): Any? = null
        override fun getGlideRequestManager() = null
        override fun getEmbedView(embed: PageEmbed): View? = null
        override fun getEmbedView(url: String, width: Int, height: Int): View? = null
        override fun getHTMLSnippetView(snippet: PageSnippet, viewId: Int): View? = null
        override fun handleWidgetJSRequest(webView: CustomWebView, url: String) = false
        override fun getViewerLayout(viewer: Viewer, parent: ViewGroup): View? = null
        override fun refreshEmbedView(elementId: Int, refreshSource: Any?) {}
        override fun getLifecycleOwner() = null
        override fun getChromeClientHelper() = null
    }

    /**
     * Flattens the view tree depth first, with each parent before its children.
     */
    private fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Exactly 1080 pixels wide and unbounded in height, so the page takes its full height.
     */
    private fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    /**
     * Fetches display data for the page's external element ids and stores it into those elements;
     * called again after a submit to pick up new data.
     */
    private suspend fun fetchData(page: ZCComponent, zmlPage: ZMLPage) =
        ZMLParser.parseAndSetExternalData(zmlPage.getExternalDataElements(), ZOHOCreatorPageUtil.getDisplayDataForPage(page, zmlPage.getExternalDataElementIds()))

    @Test
    fun drawsThePageWithItsDataRunsItsActionsAndRefreshesRelatedElements() = runBlocking {
        // Stopped in the finally block even when an assertion fails.
        val server = startCreatorServer()
        try {
            val app = ordersApp()
            val page = ZCComponent(app, ZCComponentType.ZML_PAGE, "Sales Dashboard", "Sales_Dashboard", 1)
            val zmlPage = ZMLParser.getZMLPage(ZOHOCreatorPageUtil.getZMLStringForPage(page, false))
            fetchData(page, zmlPage)

            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            val actions = ArrayList<PageAction>()
            val builder = ZMLPageBuilder(activity)
            builder.setZMLHelper(RecordingHelper(actions))
            val pageView = builder.getPageView(zmlPage)
            layOut(pageView)

            // The count reads 2: one Open order and one Shipped, matching the chart's 1 and 1.
            assertTrue(views(pageView).any { it is TextView && it.text.toString() == "2" })
            assertTrue(views(pageView).any { it is CircleGaugeView })
            val chart = views(pageView).filterIsInstance<BarChart>().single()
            assertEquals(listOf(1f, 1f), chart.barData.dataSets.single().entries.map { it.y })
            // The x positions 1 and 2 format to the chart's category labels.
            assertEquals(listOf("Open", "Shipped"), (1..2).map { chart.xAxis.valueFormatter!!.getFormattedValue(it.toFloat(), chart.xAxis) })

            // The first row's two 50% columns share the row's width, less the card gap between them.
            val firstRow = pageView.findViewWithTag<ViewGroup>("ZML-Layout").getChildAt(0) as ViewGroup
            // The row's children are the first column, the gap view and the second column.
            val (orders, gap, revenue) = (0..2).map { firstRow.getChildAt(it) }
            assertEquals(orders.width, revenue.width)
            // The three widths add up to the row's inner width, within 1 pixel for rounding.
            assertEquals((firstRow.width - firstRow.paddingLeft - firstRow.paddingRight).toFloat(), (orders.width + gap.width + revenue.width).toFloat(), 1f)

            views(pageView).filterIsInstance<Button>().single { it.text == "All orders" }.performClick()
            assertEquals(PageAction.OPEN_REPORT, actions.single().actionType)
            // The action carries the report's link name in its params.
            assertEquals("All_Orders", actions.single().paramsMap["linkName"])

            // A new order refreshes the elements that show the order form's records.
            val form = ZOHOCreatorFormUtil.getSelectedForm(ZCComponent(app, ZCComponentType.FORM, "Add Order", "Add_Order", 2), true)!!
            ZOHOCreatorFormUtil.setRecordValues(form, JSONObject().put("Customer", "Initech").put("Status", "Open"))
            // The submit must succeed, or the refreshed numbers below would not change.
            assertTrue(!ZOHOCreatorFormUtil.submitForm(form).isError)
            // Three page elements show this form's records.
            val related = zmlPage.getRelatedElements("jane", "orders", "Add_Order")
            assertEquals(3, related.size)
            // Pre-actions show a loader in each related element while its data is fetched.
            builder.doPreActionsForRelatedElementRefresh(pageView, related, null)
            // Finds the loader whose parent also holds the chart and checks that it is shown.
            assertEquals(View.VISIBLE, views(pageView).first { it.id == R.id.contentLoader && it.parent.let { p -> views(p as View).contains(chart) } }.visibility)
            fetchData(page, zmlPage)
            // Post-actions redraw the related elements from the data just fetched.
            builder.doPostActionsForRelatedElementRefresh(zmlPage, pageView, related, false)
            // The redrawn views need a new layout before they are read.
            layOut(pageView)
            // The new order is Open: the count goes from 2 to 3, and the chart reads 2 Open and 1
            // Shipped.
            assertTrue(views(pageView).any { it is TextView && it.text.toString() == "3" })
            assertEquals(listOf(2f, 1f), views(pageView).filterIsInstance<BarChart>().single().barData.dataSets.single().entries.map { it.y })

            // A tap shows the chart in its dialog; closing the dialog puts it back in the page.
            val shown = views(pageView).filterIsInstance<BarChart>().single()
            val inline = shown.parent
            // Calls the chart's gesture listener directly with a synthetic tap event.
            shown.getOnChartGestureListener()!!.onChartSingleTapped(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(views(dialog.window!!.decorView).contains(shown))
            dialog.dismiss()
            // Lets the dismiss handling, which moves the chart back, run.
            shadowOf(Looper.getMainLooper()).idle()
            // Back in the same parent view it had before the tap.
            assertSame(inline, shown.parent)
        } finally {
            server.stop()
        }
    }
}
