/*
 * Exercises WMSUtils.handleWms, which turns pushed messages into counts on AppController and
 * labels in the home drawer. One test sends a real report to the local server and waits for the
 * pushed count to reach the drawer. Another feeds messages straight to handleWms and checks each
 * count in turn, so each assertion builds on the state the earlier ones left. The last sends an
 * export-ready message and downloads the file the snackbar offers.
 */
package com.zoho.zohopulse.wms

import android.view.View
import com.zoho.zohopulse.apiUtils.DownloadManagerFile
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.main.BaseActivity
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WMSUtilsTest {
    /**
     * Reads the drawer's shown text for the entry whose label matches the given string resource.
     */
    private fun BaseActivity.label(name: Int) = drawerFragment.labelOf(drawerFragment.entries.first { it.label == getString(name) })

    /** A push message from the server (a new report) updates the home drawer's count. */
    @Test
    fun pushedReportCountReachesTheDrawer() {
        val server = startPulseServer()
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // Waits for the settings entry, so the drawer is filled before the push arrives.
        waitUntil { home.drawerFragment.entries.any { it.label == home.getString(R.string.settings) } }
        APIClient.getRetrofit().create(ApiInterface::class.java).reportEntity(server.state.scopeId, "1003", "USER", "spam").execute()
        waitUntil { home.label(R.string.reported_content).endsWith("(1)") }
        assertEquals(1, AppController.reportUsersCount)
        server.stop()
    }

    /** The counts each message kind sets, and what it leaves alone. */
    @Test
    fun countRules() {
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        AppController.awaitingModerationPostCount = 3
        // Join requests add to the waiting post count: 3 posts plus 2 requests gives 5.
        WMSUtils.handleWms(home, """{"activityType":"REQUEST_TO_JOIN_GROUP","requestsCount":2}""")
        assertEquals(5, AppController.awaitingModerationCount)
        // A cancel with no count field leaves the total at 5.
        WMSUtils.handleWms(home, """{"activityType":"CANCEL_REQUEST_TO_JOIN"}""")
        assertEquals(5, AppController.awaitingModerationCount)

        // The count of one's own posts under moderation is kept apart from the waiting total.
        WMSUtils.handleWms(home, """{"activityType":"MODERATION_STREAM","myModerationCount":4}""")
        assertEquals(5, AppController.awaitingModerationCount)
        assertEquals(4, AppController.underModerationCount)

        AppController.reportPostsCount = 7
        // A user report sets the user count to 2 and clears the post count from 7 to 0.
        WMSUtils.handleWms(home, """{"activityType":"REPORT_USER","reportUsersCount":2}""")
        assertEquals(0, AppController.reportPostsCount)
        assertEquals(2, AppController.reportUsersCount)

        // The count map travels as JSON text inside a string field, keyed by the user id wrapped
        // in backslash-escaped quotes.
        val countMap = org.json.JSONObject().put("\\\"42\\\"", 9).toString()
        WMSUtils.handleWms(home, org.json.JSONObject().put("activityType", "ACCEPT_ALL_MEMBER_TO_JOIN")
            .put("lastParticipatedUser", "42").put("countMap", countMap).toString())
        assertEquals(9, AppController.awaitingRequestsCount)
        // The 9 from the map becomes the request count, and the total is 3 posts plus 9 requests,
        // which is 12.
        assertEquals(12, AppController.awaitingModerationCount)

        // Only the NOTIFICATIONS tab is checked: its count of 6 appears after the label in
        // parentheses.
        WMSUtils.handleWms(home, """{"activityType":"ANY","secondaryTabs":[{"type":"NOTIFICATIONS","count":6},{"count":1}]}""")
        assertEquals(home.getString(R.string.notifications) + " (6)", home.label(R.string.notifications))

        WMSUtils.handleWms(home, "not json")
        // Text that is not JSON changes nothing, so the total stays 12.
        assertEquals(12, AppController.awaitingModerationCount)
    }

    /** An export that is ready offers a download, which saves the PDF. */
    @Test
    fun articleExportDownloadsThePdf() {
        val server = startPulseServer()
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        waitUntil { AppController.getInstance().currentScopeId == server.state.scopeId }
        // The export e1 is put on the server, under the lock, for the download to fetch.
        synchronized(server.state) { server.state.exports["e1"] = "Welcome" }
        WMSUtils.handleWms(home, """{"activityType":"ARTICLE_EXPORT","exportId":"e1","title":"Welcome"}""")
        waitUntil { home.parentContainer.rootView.findViewById<View>(com.google.android.material.R.id.snackbar_action) != null }
        home.parentContainer.rootView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        // The saved file is named after the message's title.
        val pdf = File(DownloadManagerFile.downloadFolder(home), "Welcome.pdf")
        waitUntil { pdf.exists() && pdf.length() > 0 }
        assertEquals("%PDF", pdf.readText().take(4))
        server.stop()
    }
}
