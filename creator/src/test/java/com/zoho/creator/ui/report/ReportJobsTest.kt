package com.zoho.creator.ui.report

import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.startCreatorServer
import com.zoho.creator.ui.base.TestModuleHelpers
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.ReportActivity
import com.zoho.creator.ui.report.base.ZCReportUIDelegate
import com.zoho.creator.ui.report.base.interfaces.PivotReportInterface
import com.zoho.creator.ui.report.pivot.PivotReportInterfaceImpl
import creatorserver.CreatorServer
import org.junit.After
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
        TestModuleHelpers().register(ApplicationProvider.getApplicationContext())
        ZCReportUIDelegate.setReportHelper(PivotReportInterface::class.java, PivotReportInterfaceImpl())
    }

    @After
    fun tearDown() {
        server.stop()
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
