package com.zoho.creator.ui.report

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.startCreatorServer
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.ReportActivity
import creatorserver.CreatorServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One test per report job, through the report screens as the app opens them, against the creator server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReportJobsTest {
    private lateinit var server: CreatorServer

    @Before
    fun setUp() {
        server = startCreatorServer()
        registerReportModules()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun openListReport(): ReportActivity {
        openComponent(ZCComponentType.REPORT, "All Orders", "All_Orders")
        val activity = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        waitUntil { recordRows(activity).isNotEmpty() }
        return activity
    }

    private fun recordRows(activity: ReportActivity): List<List<String>> {
        val list = activity.findViewById<RecyclerView>(R.id.list_report_recyclerview) ?: return emptyList()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { textsIn(list.getChildAt(it)) }.filter { it.isNotEmpty() }
    }

    @Test
    fun rp1_rp2_listReportOpensOnTheServersRecordsWithTheirCount() {
        val activity = openListReport()
        val rows = recordRows(activity)
        assertEquals(listOf("Acme", "Globex"), rows.map { it.first() })
        assertTrue(rows[0].toString(), rows[0].containsAll(listOf("Pen", "10", "Open")))
        waitUntil { activity.findViewById<TextView>(R.id.footer_record_count_view).text == "2 Records" }
    }

    @Test
    fun rp9_pivotReportShowsTheServersPivotPage() {
        openComponent(ZCComponentType.PIVOT_TABLE, "Orders Pivot", "Orders_Pivot")
        val activity = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.pivot_webview)
        waitUntil { shadowOf(webView).lastLoadedUrl != null }
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url, url.endsWith("/jane/orders/report-embed/Orders_Pivot"))
        val page = java.net.URL(url).readText()
        assertTrue(page, page.contains("<td>Open</td><td>25.0</td>") && page.contains("<td>Shipped</td><td>12.0</td>"))
    }
}
