/*
 * Exercises the reported-content moderation flow against the test server. A report is filed
 * through the API before the home activity starts, and the drawer entry shows its count. The list
 * then opens a detail bottom sheet, which is found by its fragment tag. Deleting from the sheet
 * must empty the list and remove the post on the server. It must do so even when the sheet has
 * been rebuilt by an activity recreation.
 */
package com.zoho.zohopulse.main.reportmoderation

import android.view.View
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.main.BaseActivity
import com.zoho.zohopulse.main.reportAction.ReportedEntityDetailBottomSheetDialog
import com.zoho.zohopulse.main.reportmoderation.ui.main.ReportModerationFragment
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Reported content (from the drawer) shows a reported post and its reporters; deleting removes it. */
@RunWith(RobolectricTestRunner::class)
class ReportModerationTest {
    @Test
    fun reviewsAndDeletesAReportedPost() {
        val server = startPulseServer()
        // Files one report on stream 7001 through the app's own Retrofit client before the home
        // exists, so the count is there when the drawer loads.
        APIClient.getRetrofit().create(ApiInterface::class.java).reportEntity(server.state.scopeId, "7001", "STREAM", "spam").execute()
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // labelOf gives the entry's displayed label, which must end in the report count, "(1)".
        waitUntil { home.drawerFragment.labelOf(home.drawerFragment.entries.first { it.label == home.getString(R.string.reported_content) }).endsWith("(1)") }
        home.drawerFragment.entries.first { it.label == home.getString(R.string.reported_content) }.open()
        val fragment = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as ReportModerationFragment
        waitUntil { fragment.viewModel.adapter.itemCount == 1 }
        val list = fragment.binding.recyclerView
        // Clicks only once the first row has a bound view holder.
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // The sheet is looked up by its tag and used only after its view has been created.
        waitUntil { home.supportFragmentManager.findFragmentByTag("report_entity_dialog_fragment")?.view != null }
        val sheet = home.supportFragmentManager.findFragmentByTag("report_entity_dialog_fragment") as ReportedEntityDetailBottomSheetDialog
        // One reporter row is expected for the single report.
        waitUntil { sheet.adapter.itemCount == 1 }
        assertEquals("Welcome to the network", sheet.viewModel.reportedPostDetailModel.value?.content)
        sheet.requireView().findViewById<View>(R.id.report_delete).performClick()
        // Both conditions must hold: the adapter is empty and the blank-state layout is visible.
        waitUntil { fragment.viewModel.adapter.itemCount == 0 && fragment.binding.blankStateLayout.root.visibility == View.VISIBLE }
        assertFalse("7001" in server.state.streams)
        server.stop()
    }

    @Test
    fun sheetRecreatedOnRotationStillDeletes() {
        val server = startPulseServer()
        APIClient.getRetrofit().create(ApiInterface::class.java).reportEntity(server.state.scopeId, "7001", "STREAM", "spam").execute()
        val controller = Robolectric.buildActivity(BaseActivity::class.java).setup()
        val home = controller.get()
        waitUntil { home.drawerFragment.labelOf(home.drawerFragment.entries.first { it.label == home.getString(R.string.reported_content) }).endsWith("(1)") }
        home.drawerFragment.entries.first { it.label == home.getString(R.string.reported_content) }.open()
        // Only the list is kept, because the fragment is not needed again after the recreation.
        val list = (home.supportFragmentManager.findFragmentById(R.id.fragment_container) as ReportModerationFragment).binding.recyclerView
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { home.supportFragmentManager.findFragmentByTag("report_entity_dialog_fragment")?.view != null }

        // recreate() rebuilds the activity, and the fragment manager restores the sheet under the
        // same tag. Delete must still work from that restored instance.
        val rotated = controller.recreate().get()
        waitUntil { rotated.supportFragmentManager.findFragmentByTag("report_entity_dialog_fragment")?.view != null }
        rotated.supportFragmentManager.findFragmentByTag("report_entity_dialog_fragment")!!.requireView().findViewById<View>(R.id.report_delete).performClick()
        // The outcome is checked on the server only, since the list held earlier belongs to the
        // destroyed activity.
        waitUntil { "7001" !in server.state.streams }
        server.stop()
    }
}
