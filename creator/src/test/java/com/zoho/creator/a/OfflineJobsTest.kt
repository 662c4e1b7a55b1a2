package com.zoho.creator.a

import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.zoho.creator.a.dashboard.OfflineFormActivity
import com.zoho.creator.ui.base.ZCCustomEditText
import androidx.lifecycle.ViewModelProvider
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.report.base.detailview.DetailViewListActivity
import com.zoho.creator.ui.report.base.viewmodels.RecordSummaryViewModel
import com.zoho.creator.ui.form.FormActivity
import creatorserver.CreatorServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** CA15 fixing the entries kept on the device, CA16 keeping reports offline. */
@RunWith(RobolectricTestRunner::class)
class OfflineJobsTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var server: CreatorServer

    @After
    fun stopServer() {
        server.stop()
    }

    /** A product the form kept on the device (state 1 unsynced, 2 failed), in its form's offline table. */
    private fun keepProduct(recordId: String, name: String, price: String, state: Int) {
        val db = com.zoho.creator.a.localstorage.impl.db.ZCDatabase.getRoomDatabase(context, RecordsDataBaseStorage).openHelper.writableDatabase
        db.execSQL("CREATE TABLE IF NOT EXISTS [zc_orders_jane_Add_Product] (REC_ID TEXT, Name TEXT, Price TEXT, ZC_GEO_LOCATION TEXT)")
        db.execSQL("INSERT INTO [zc_orders_jane_Add_Product] (REC_ID, Name, Price) VALUES (?, ?, ?)", arrayOf(recordId, name, price))
        keepOfflineEntry(recordId, "jane", "orders", "Add_Product", "Add Product", state)
    }

    private fun tap(view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        awaitMain { true }
    }

    @Test
    fun ca15_aFailedEntryIsCorrectedAndSentAgainThenLeavesTheDevice() {
        server = startAppServer()
        signInAs("jane")
        keepProduct("9001", "Stapler", "abc", 2)
        // the failed-entries banner's screen, then the product form's entries
        val entries = Robolectric.buildActivity(DashboardOptionsActivity::class.java,
            Intent(context, DashboardOptionsActivity::class.java).putExtra("LOAD_SCREEN", 4)).setup().get()
        val components = entries.findViewById<RecyclerView>(R.id.dashboard_options_custom_recyclerview)
        awaitMain { components.adapter?.itemCount == 1 }
        layOut(components)
        components.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val screen = Robolectric.buildActivity(OfflineFormActivity::class.java, shadowOf(entries).nextStartedActivity).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.offlineformlistview)
        awaitMain { list.adapter?.itemCount == 1 }
        layOut(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // the form opens with the kept values; the price is corrected and the entry sent again
        val formIntent = shadowOf(screen).nextStartedActivity
        val form = Robolectric.buildActivity(FormActivity::class.java, formIntent).setup().get()
        val fields = form.findViewById<ViewGroup>(R.id.form_fields_container)
        awaitMain { fields.findViewWithTag<View>("Price") != null }
        val name = fields.findViewWithTag<View>("Name").findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
        assertEquals("Stapler", name.text.toString())
        val price = fields.findViewWithTag<View>("Price").findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
        price.requestFocus()
        price.setText("7.25")
        name.requestFocus()
        tap(form.findViewById<ViewGroup>(R.id.form_buttons_container).getChildAt(0)
            .findViewById(R.id.buttonSubmit))
        awaitMain { form.isFinishing }
        assertEquals("7.25", server.state.recordsOf("orders", "Add_Product").single { it.getString("Name") == "Stapler" }.getString("Price"))

        // nothing is left to retry: the entry is gone and its screen closes
        shadowOf(screen).receiveResult(formIntent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        awaitMain { screen.isFinishing }
        assertEquals(0, (ZOHOCreator.getRecordDBHelper() as RecordsDBHelper).allFailedEntriesCount)
    }

    @Test
    fun ca15_theUnsyncedScreenListsAndPagesOnlyTheUnsyncedEntries() {
        server = startAppServer()
        signInAs("jane")
        keepProduct("9001", "Stapler", "7.25", 1)
        keepProduct("9002", "Ruler", "abc", 2)
        val orders = ZCApplication("jane", "Orders", "orders", true, null)
        ZOHOCreator.setCurrentApplication(orders)
        // what the entries screen opens while offline
        val screen = Robolectric.buildActivity(OfflineFormActivity::class.java, Intent(context, OfflineFormActivity::class.java)
            .putExtra("ZCCOMPONENT", ZCComponent(orders, ZCComponentType.FORM, "Add Product", "Add_Product", -1))
            .putExtra("ISFAILEDENTRIES", false)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.offlineformlistview)
        awaitMain { list.adapter?.itemCount != null }
        assertEquals(1, list.adapter!!.itemCount)
        layOut(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // the record pages (through the offline entries' list helper) hold that entry alone
        val pages = Robolectric.buildActivity(DetailViewListActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val summary = ViewModelProvider(pages)[RecordSummaryViewModel::class.java]
        awaitMain { summary.records.isNotEmpty() }
        assertEquals(listOf("9001"), summary.records.map { it.recordId })
    }
}
