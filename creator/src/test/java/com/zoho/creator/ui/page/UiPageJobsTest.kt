/*
 * Drives the page module through its screens under Robolectric. Each test opens a page link from a
 * bare host activity, builds the PageActivity whose intent the link recorded, and checks what that
 * screen shows, prints or starts next. setUp starts the creator server, registers the module
 * helpers with the page module's helper, and makes the orders app current with one "Sales" section
 * holding the three components the tests open. tearDown stops the server and clears those
 * process-wide settings so the next test starts empty. RecordingPrintManager takes the place of
 * the print service for this class and appends each job's name to a list on its companion, so that
 * list lives across tests.
 */
package com.zoho.creator.ui.page

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.ordersApp
import com.zoho.creator.framework.startCreatorServer
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.HostActivity
import com.zoho.creator.ui.base.ReportScreen
import com.zoho.creator.ui.base.TestModuleHelpers
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.waitFor
import com.zoho.creator.ui.base.interfaces.PageModuleUIHelper
import com.zoho.creator.zml.android.util.CustomNestedScrollView
import creatorserver.CreatorServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.fakes.RoboMenuItem

/** Notes the print jobs handed to the print service. */
@Implements(PrintManager::class)
class RecordingPrintManager {
    companion object {
        /**
         * Shared by every test in the class and never reset by the shadow itself, so a test that
         * counts jobs must clear it first; names are kept in the order print was called.
         */
        val jobs = mutableListOf<String>()
    }

    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
        jobs.add(printJobName)
        // No PrintJob comes back; the tests check only the recorded names.
        return null
    }
}

/** The page jobs through PageActivity and its fragments, against the creator server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingPrintManager::class])
class UiPageJobsTest {
    private lateinit var server: CreatorServer
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        server = startCreatorServer()
        TestModuleHelpers().register(context)
        ZCBaseDelegate.setUIModuleHelper(PageModuleUIHelper::class.java, PageModuleUIHelperImpl())
        ZOHOCreator.setIsAppMemoryNotCleared(true)
        val app = ordersApp()
        ZOHOCreator.setCurrentApplication(app)
        // getComponentDetails is a suspend call, so runBlocking holds set-up until the three
        // components are back from the server that was just started.
        val components = runBlocking { ZOHOCreator.getComponentDetails(app, mutableListOf("All_Orders", "Sales_Dashboard", "Help_Page")) }
        // The links the tests follow look for their target among the current sections, so all
        // three components go into this one section.
        ZOHOCreator.setCurrentSectionList(listOf(ZCSection(app, "Sales", "Sales", false, "11", null, false).apply { addComponents(components) }))
    }

    @After
    fun tearDown() {
        // The server stops first, then the globals are cleared, so nothing set here carries into a
        // later test's set-up.
        server.stop()
        ZOHOCreator.setCurrentSectionList(null)
        ZOHOCreator.setCurrentComponent(null)
        ZOHOCreator.setCurrentApplication(null)
    }

    /**
     * Depth-first, in child order: returns the first TextView (buttons included) whose whole text
     * equals [text], or null if no view in the tree matches.
     */
    private fun findText(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        }
        return null
    }

    /**
     * Same walk as findText but by class; isInstance lets subclasses match and cast keeps the
     * caller's type.
     */
    private fun <T> findView(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findView(view.getChildAt(i), type)?.let { return it }
        }
        return null
    }

    /** Opens [linkName] with a page link, as a button of the app does, and starts the screen it asks for. */
    private fun openPage(linkName: String): PageActivity {
        // The host only supplies an activity for openUrl to start from; it shows nothing of its
        // own.
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Under Robolectric the started screen is not launched; its intent is only recorded on the
        // host's shadow, which the next line reads back.
        ZCBaseUtil.openUrl("#Page:$linkName", host, null, null, ZCOpenUrl.WindowType.NEW_WINDOW, "", 21, null)
        // nextStartedActivityForResult takes the recorded intent off the shadow, so it can be read
        // only once.
        val started = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(PageActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(PageActivity::class.java, started).setup().get()
    }

    @Test
    fun aPageLinkOpensTheZmlPageWhoseButtonsOpenComponents() {
        val page = openPage("Sales_Dashboard")
        assertTrue(page.supportFragmentManager.findFragmentById(R.id.fragment_place) is ZMLPageFragment)
        val root = page.findViewById<View>(R.id.fragment_place)
        waitFor { findText(root, "All orders") != null }
        assertTrue(findText(root, "Add an order") != null)
        // the page scrolls to its last row (its button), below the first screen
        val button = findText(root, "All orders")!!
        // Before scrolling, the last row lies below the first screen, so it has no visible rect.
        assertTrue(!button.getGlobalVisibleRect(Rect()))
        val scrollView = findView(root, CustomNestedScrollView::class.java)!!
        // Scrolling by the content's full height moves the scroll view to its end, bringing the
        // last row on screen.
        scrollView.scrollTo(0, scrollView.getChildAt(0).height)
        assertTrue(button.getGlobalVisibleRect(Rect()))

        button.performClick()
        // The click's work is posted to the main looper; idling it runs that work before the
        // started screen is checked.
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(page).nextStartedActivityForResult
        assertEquals(ReportScreen::class.java.name, opened.intent.component!!.className)
        assertEquals("All_Orders", ZOHOCreator.getCurrentComponent()!!.componentLinkName)
    }

    @Test
    fun printingAZmlPageHandsItsViewToThePrintService() {
        val page = openPage("Sales_Dashboard")
        val fragment = page.supportFragmentManager.findFragmentById(R.id.fragment_place) as ZMLPageFragment
        val root = page.findViewById<View>(R.id.fragment_place)
        waitFor { findText(root, "All orders") != null }
        // The list is shared across tests, so it is emptied before this test counts its two jobs.
        RecordingPrintManager.jobs.clear()

        // onOptionsItemSelected returns true when the fragment handled the print item; the job is
        // named after the page's display name.
        assertTrue(fragment.onOptionsItemSelected(RoboMenuItem(R.id.zml_page_print)))
        assertEquals(listOf("Sales Dashboard"), RecordingPrintManager.jobs)

        // An export link prints the page it names, fetched and built for the print; the link finds it among the
        // app's sections on the device (read behind the licence check).
        val sections = com.zoho.creator.a.serverGet(server, "/api/v2/jane/orders/sections").apply { remove("license_enabled") }
        // The section list is written where the app reads it on the device, keyed by the app's
        // owner and link name.
        com.zoho.creator.framework.utils.ZCFileUtil.getSectionListMetaJSONFile("jane", "orders").writeText(sections.toString())
        ZCBaseUtil.openUrl("#Page:Sales_Dashboard?zc_Action=export&zc_ExportType=pdf&zc_FileName=dashboard", page, fragment, null,
            ZCOpenUrl.WindowType.NEW_WINDOW, "", 21, null)
        // The export fetches and builds the page in the background; a second job means the first
        // came from the menu and this one from the link.
        waitFor { RecordingPrintManager.jobs.size == 2 }
        // The export's job takes its name from zc_FileName, not from the page's display name.
        assertEquals("dashboard", RecordingPrintManager.jobs[1])
    }

    @Test
    fun anHtmlPageShowsItsHtmlWithPivotIframesAndOpensItsLinks() {
        val page = openPage("Help_Page")
        val fragment = page.supportFragmentManager.findFragmentById(R.id.fragment_place) as HTMLPageFragment
        val webView = findView(page.findViewById(R.id.fragment_place), WebView::class.java)!!
        // lastLoadDataWithBaseURL stays null until the fragment hands its HTML to the WebView,
        // which happens after the page is fetched.
        waitFor { shadowOf(webView).lastLoadDataWithBaseURL != null }
        val html = shadowOf(webView).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("<h1>Help</h1>"))
        // The HTML is passed as the assertion message so a failure shows what was loaded.
        assertTrue(html, html.contains("/jane/orders/report-embed/Orders_Pivot"))

        // Calling the client's shouldOverrideUrlLoading directly takes the place of a tap on a
        // link inside the WebView.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "#Report:All_Orders")
        val opened = shadowOf(page).nextStartedActivityForResult
        assertEquals(ReportScreen::class.java.name, opened.intent.component!!.className)
        // The report opens as a new screen while the page's fragment stays added.
        assertTrue(fragment.isAdded)
    }
}
