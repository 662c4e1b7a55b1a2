package com.zoho.creator.ui.base

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.ordersApp
import com.zoho.creator.framework.startCreatorServer
import com.zoho.creator.framework.utils.ZOHOCreator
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The rules the base jobs rest on: how each kind of link is routed, the error page per error type, toolbar theming. */
@RunWith(RobolectricTestRunner::class)
class UiBaseRulesTest {
    private lateinit var server: CreatorServer
    private lateinit var helpers: TestModuleHelpers
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        server = startCreatorServer()
        helpers = TestModuleHelpers().register(context)
        val app = ordersApp()
        ZOHOCreator.setCurrentApplication(app)
        val components = runBlocking { ZOHOCreator.getComponentDetails(app, mutableListOf("Add_Order", "All_Orders")) }
        ZOHOCreator.setCurrentSectionList(listOf(ZCSection(app, "Sales", "Sales", false, "11", null, false).apply { addComponents(components) }))
    }

    @After
    fun tearDown() {
        server.stop()
        ZOHOCreator.setCurrentSectionList(null)
        ZOHOCreator.setCurrentComponent(null)
        ZOHOCreator.setCurrentApplication(null)
        ZCTheme.setLayoutType(1)
    }

    private fun host(intent: Intent? = null) = Robolectric.buildActivity(HostActivity::class.java, intent).setup().get()

    private fun open(activity: HostActivity, url: String) =
        ZCBaseUtil.openUrl(url, activity, null, null, ZCOpenUrl.WindowType.NEW_WINDOW, "", 21, null)

    @Test
    fun eachKindOfLinkGoesWhereItBelongs() {
        // A form in a dialog window.
        var activity = host()
        open(activity, "#Form:Add_Order?zc_LoadIn=dialog")
        var started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(FormScreen::class.java.name, started.component!!.className)
        assertEquals(ZCOpenUrl.WindowType.POPUP_WINDOW, started.getSerializableExtra("OpenUrl window type"))
        assertTrue(started.getBooleanExtra("openAsPopup", false))

        // The application itself, with its owner and link name in the path.
        open(activity, "/jane/orders/")
        started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(AppDashboardScreen::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("SECTION_OPENURL", false))

        // A map link goes to the maps app (through a chooser when that app is not installed).
        open(activity, "https://maps.google.com/?q=Chennai")
        started = shadowOf(activity).nextStartedActivityForResult.intent
        val mapIntent = if (started.action == Intent.ACTION_CHOOSER) started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else started
        assertEquals("com.google.android.apps.maps", mapIntent.`package`)

        // A web page that no app and no browser tab takes opens in the app's web view.
        shadowOf(context as Application).checkActivities(true)
        open(activity, "https://example.com/docs")
        started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(LoadWebViewActivity::class.java.name, started.component!!.className)
        assertEquals("https://example.com/docs", started.getStringExtra("URL_STRING"))
        shadowOf(context as Application).checkActivities(false)

        // A file on the creator server is downloaded with the user's token.
        open(activity, "http://${server.domain}/api/v2/jane/orders/report/All_Orders/1/Invoice/downloadfile?filepath=invoice.pdf")
        val downloads = shadowOf(context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        val end = System.currentTimeMillis() + 5000
        while (downloads.requestCount == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(1, downloads.requestCount)

        // A script close shuts a window that an open URL opened in a new window.
        activity = host(Intent(context, HostActivity::class.java)
            .putExtra("isComponentOpenedFromOpenUrl", true)
            .putExtra("OpenUrl window type", ZCOpenUrl.WindowType.NEW_WINDOW))
        open(activity, "#Script:page.close")
        assertTrue(activity.isFinishing)
    }

    private fun showError(type: Int, showNetworkErrorType: Int = 0): HostActivity {
        val activity = host()
        val task = ZCAsyncTask<Any>(DefaultTaskInvokerImpl(activity, null)).apply { setShowNetworkErrorType(showNetworkErrorType) }
        val exception = ZCException("Something failed", type, "detail")
        ZCBaseUtil.showReloadPage(activity.findViewById(R.id.networkerrorlayout), exception, task, DefaultTaskInvokerImpl(activity, null))
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun theErrorPageFollowsTheErrorType() {
        // Licence (3): the licence message and an upgrade button that opens the upgrade page.
        var activity = showError(3)
        val errorPage = activity.findViewById<RelativeLayout>(R.id.networkerrorlayout)
        assertEquals(View.VISIBLE, errorPage.visibility)
        assertEquals("Something failed", activity.findViewById<TextView>(R.id.networkerrormessageLicenseError).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.trialMesOver).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnReportThisIssue).visibility)
        activity.findViewById<View>(R.id.btnSubscribeProfessional).performClick()
        assertEquals(ZOHOCreator.getCreatorUpgradeURL(), shadowOf(activity).nextStartedActivity.dataString)

        // Server error (2): the issue can be reported, once.
        activity = showError(2)
        val report = activity.findViewById<View>(R.id.btnReportThisIssue)
        assertEquals(View.VISIBLE, report.visibility)
        report.performClick()
        assertEquals(1, helpers.reportedErrors.size)
        assertEquals(View.GONE, report.visibility)

        // No access (6): the component's name, and neither retry nor report.
        ZOHOCreator.setCurrentComponent(ZOHOCreator.getCurrentSectionList()!![0].components[1])
        activity = showError(6)
        assertEquals(context.getString(R.string.cannot_be_accessed, "All Orders"), activity.findViewById<TextView>(R.id.networkerrormessage).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.imageViewReloadForNetwork).visibility)
        // With no current component the page says only that an error occurred.
        ZOHOCreator.setCurrentComponent(null)
        activity = showError(6)
        assertEquals(context.getString(R.string.commonerror_erroroccured), activity.findViewById<TextView>(R.id.networkerrormessage).text.toString())

        // A network error asked to show as a toast leaves the page hidden.
        activity = showError(1, 701)
        assertEquals("Something failed", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.networkerrorlayout).visibility)

        // Messages (502) go into the message box.
        activity = showError(502)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.msg_container).visibility)
        assertEquals("Something failed", activity.findViewById<TextView>(R.id.exception_msgs).text.toString())

        // Validation (9) is an alert.
        showError(9)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    private fun toolbarColor(activity: HostActivity): Int {
        val toolbar = activity.findViewById<CustomSupportToolbar>(R.id.toolBar)
        val background = (toolbar.background as LayerDrawable).findDrawableByLayerId(R.id.customToolBar_Background) as GradientDrawable
        return background.color!!.defaultColor
    }

    @Test
    fun theToolbarTakesTheAppThemeOrTheThemesOwnColour() {
        ZOHOCreator.getCurrentApplication()!!.setThemeColor(3)
        var activity = host()
        var toolbar = activity.findViewById<CustomSupportToolbar>(R.id.toolBar)
        ZCBaseUtil.setTitleBarFromTheme(activity, toolbar, 1, "Orders")
        assertEquals(context.getColor(R.color.theme_color_three), toolbarColor(activity))
        val title = toolbar.findViewById<TextView>(R.id.actionBarTitle)
        assertEquals("Orders", title.text.toString())
        assertEquals(Color.WHITE, title.currentTextColor)

        // The dashboard theme has a toolbar colour of its own (white, with dark text).
        ZCTheme.setDashboardThemeRelatedChanges()
        activity = host()
        toolbar = activity.findViewById(R.id.toolBar)
        ZCBaseUtil.setTitleBarFromTheme(activity, toolbar, 1, "Orders")
        assertEquals(Color.WHITE, toolbarColor(activity))
        assertEquals(Color.BLACK, toolbar.findViewById<TextView>(R.id.actionBarTitle).currentTextColor)
    }
}
