/*
 * Reports the first feed post through its menu against the local test server. The menu's first
 * option opens the report sheet, which is then filled in and submitted. The test waits for the
 * server to push a report message and for the sheet to close.
 */
package com.zoho.zohopulse.reportPostAndUser

import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.main.BaseActivity
import com.zoho.zohopulse.main.FeedMainActivity
import com.zoho.zohopulse.reportPostAndUser.ui.ReportUserEntityBottomSheetDialog
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** A post's menu in the feed reports it with a reason; the server records it. */
@RunWith(RobolectricTestRunner::class)
class ReportPostTest {
    @Test
    fun reportsAPostFromTheFeed() {
        val server = startPulseServer()
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val feed = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as FeedMainActivity
        waitUntil { feed.streams.isNotEmpty() }
        val post = feed.streams.first()
        feed.showPostMenu(post)
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        val options: ListView = menu.listView
        // The report option is expected at index 0 of the post menu.
        options.performItemClick(options, 0, 0)
        // The sheet is shown through the feed's parent fragment manager under the tag
        // "report_post".
        waitUntil { feed.parentFragmentManager.findFragmentByTag("report_post") != null }

        val sheet = feed.parentFragmentManager.findFragmentByTag("report_post") as ReportUserEntityBottomSheetDialog
        waitUntil { sheet.view != null }
        assertEquals(home.getString(R.string.report_post), sheet.mDataBinding.reportTitle.text.toString())
        sheet.mDataBinding.reportMsg.setText("spam")
        sheet.mDataBinding.reportSubmit.performClick()
        // The server's push list is read under the lock on the server state, which other threads
        // change.
        waitUntil { synchronized(server.state) { server.state.push.any { "REPORT_STREAM" in it.body } } }
        waitUntil { !sheet.isAdded }
        server.stop()
    }
}
