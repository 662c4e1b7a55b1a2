/*
 * Drives whole screens under Robolectric against a CreatorServer that each test starts and
 * stopServer stops. The tests cover four flows: a failed offline entry is corrected in its form
 * and sent again; the unsynced-entries screen shows and pages only state-1 entries; offline setup
 * stores a report through OfflineComponentSyncingService and serves it from the device; and
 * settings choices survive a process restart. keepProduct seeds offline entries by writing
 * straight into a per-form table of the Room database's SQLite file and registering them with
 * keepOfflineEntry. Each screen after the first is built from the intent the previous activity
 * started, so the tests follow the app's own navigation.
 */
package com.zoho.creator.a

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.zoho.creator.a.dashboard.OfflineFormActivity
import com.zoho.creator.a.viewmodel.OfflineSetupViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper
import com.zoho.creator.ui.form.FormActivity
import com.zoho.creator.ui.report.base.detailview.DetailViewListActivity
import com.zoho.creator.ui.report.base.viewmodels.RecordSummaryViewModel
import com.zoho.creator.ui.report.listreport.viewmodels.ListReportViewModel
import creatorserver.CreatorServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor

/** Fixing the entries kept on the device, keeping reports offline, the settings tab. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Every test assigns this first. stopServer reads it after each test, and reading a lateinit
     * property before it is assigned throws.
     */
    private lateinit var server: CreatorServer

    @After
    fun stopServer() {
        server.stop()
    }

    /** A product the form kept on the device (state 1 unsynced, 2 failed), in its form's offline table. */
    private fun keepProduct(recordId: String, name: String, price: String, state: Int) {
        // This is the same database the app reads its offline entries from, so the screens see the
        // row written here.
        val db = com.zoho.creator.a.localstorage.impl.db.ZCDatabase.getRoomDatabase(context, RecordsDataBaseStorage).openHelper.writableDatabase
        // IF NOT EXISTS lets one test keep several products in the same table. The brackets let
        // SQLite accept the name as an identifier.
        db.execSQL("CREATE TABLE IF NOT EXISTS [zc_orders_jane_Add_Product] (REC_ID TEXT, Name TEXT, Price TEXT, ZC_GEO_LOCATION TEXT)")
        // Price is a text column, so an unparsable value such as "abc" can be kept as the failed
        // entry's bad input.
        db.execSQL("INSERT INTO [zc_orders_jane_Add_Product] (REC_ID, Name, Price) VALUES (?, ?, ?)", arrayOf(recordId, name, price))
        keepOfflineEntry(recordId, "jane", "orders", "Add_Product", "Add Product", state)
    }

    /**
     * Sends a down event and an up event 50 ms apart at point (1, 1) of the view. This runs the
     * view's touch handling rather than only performClick.
     */
    private fun tap(view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // The condition is always true, so the wait ends at its first check.
        awaitMain { true }
    }

    @Test
    fun aFailedEntryIsCorrectedAndSentAgainThenLeavesTheDevice() {
        server = startAppServer()
        signInAs("jane")
        // State 2 marks the entry as failed. Its price "abc" is what the form later corrects.
        keepProduct("9001", "Stapler", "abc", 2)
        // the failed-entries banner's screen, then the product form's entries
        val entries = Robolectric.buildActivity(DashboardOptionsActivity::class.java,
            Intent(context, DashboardOptionsActivity::class.java).putExtra("LOAD_SCREEN", 4)).setup().get()
        val components = entries.findViewById<RecyclerView>(R.id.dashboard_options_custom_recyclerview)
        // One item, because the only kept entry is the one failed product.
        awaitMain { components.adapter?.itemCount == 1 }
        // findViewHolderForAdapterPosition returns null until the RecyclerView has laid out its
        // children.
        layOut(components)
        components.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The entries screen is built from the intent the click started, not from a hand-made one.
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
        // Focus moves to the price field before the text is set and then away to the name field.
        // Any handling that reads the value when focus leaves the field therefore sees 7.25.
        price.requestFocus()
        price.setText("7.25")
        name.requestFocus()
        // The submit button sits inside the first child of the buttons container.
        tap(form.findViewById<ViewGroup>(R.id.form_buttons_container).getChildAt(0)
            .findViewById(R.id.buttonSubmit))
        awaitMain { form.isFinishing }
        // single fails unless exactly one Stapler record reached the server, and that record must
        // carry the corrected price.
        assertEquals("7.25", server.state.recordsOf("orders", "Add_Product").single { it.getString("Name") == "Stapler" }.getString("Price"))

        // nothing is left to retry: the entry is gone and its screen closes
        shadowOf(screen).receiveResult(formIntent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        awaitMain { screen.isFinishing }
        // The count reads the device database directly, so the entry must have been removed, not
        // just hidden.
        assertEquals(0, (ZOHOCreator.getRecordDBHelper() as RecordsDBHelper).allFailedEntriesCount)
    }

    @Test
    fun theUnsyncedScreenListsAndPagesOnlyTheUnsyncedEntries() {
        server = startAppServer()
        signInAs("jane")
        // One unsynced entry (state 1) and one failed entry (state 2). Only the first should
        // appear.
        keepProduct("9001", "Stapler", "7.25", 1)
        keepProduct("9002", "Ruler", "abc", 2)
        val orders = ZCApplication("jane", "Orders", "orders", true, null)
        // The screen is opened directly, not from the app's home, so the current application is
        // set here.
        ZOHOCreator.setCurrentApplication(orders)
        // what the entries screen opens while offline
        val screen = Robolectric.buildActivity(OfflineFormActivity::class.java, Intent(context, OfflineFormActivity::class.java)
            .putExtra("ZCCOMPONENT", ZCComponent(orders, ZCComponentType.FORM, "Add Product", "Add_Product", -1))
            .putExtra("ISFAILEDENTRIES", false)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.offlineformlistview)
        // The wait only checks that an adapter exists. The count is asserted separately, so a
        // wrong count fails with its value instead of timing out.
        awaitMain { list.adapter?.itemCount != null }
        assertEquals(1, list.adapter!!.itemCount)
        layOut(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // the record pages (through the offline entries' list helper) hold that entry alone
        val pages = Robolectric.buildActivity(DetailViewListActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val summary = ViewModelProvider(pages)[RecordSummaryViewModel::class.java]
        awaitMain { summary.records.isNotEmpty() }
        // Only 9001 is paged. The failed 9002 stays out.
        assertEquals(listOf("9001"), summary.records.map { it.recordId })
    }

    @Test
    fun offlineSetupListsTheAppsAndAChosenReportIsStoredByTheSyncingService() {
        server = startAppServer()
        signInAs("jane")
        val home = openAppHome()
        home.findViewById<View>(R.id.activity_Dashboard_Bottom_Bar_Settings_Layout).performClick()
        // isShown is true only once the settings row is attached and visible, after the tab switch
        // has run.
        awaitMain { home.findViewById<View>(R.id.settings_offline_setup_layout)?.isShown == true }
        home.findViewById<View>(R.id.settings_offline_setup_layout).performClick()
        val setup = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()

        // the user's applications; the chosen one's reports come with its sections, which the
        // licence check refuses ("please subscribe")
        fun shownList() = setup.supportFragmentManager.fragments.last { it.isVisible }.requireView().let { findView(it, ListView::class.java) }
        awaitMain { shownList()?.adapter?.count == 2 }
        val apps = shownList()!!
        // The position is looked up by item, because the adapter's order is not fixed.
        val position = (0 until apps.count).first { apps.adapter.getItem(it) == "Orders" }
        apps.performItemClick(apps.adapter.getView(position, null, apps), position, 0)
        // The licence error must appear before the test goes on past the check.
        awaitMain { setup.supportFragmentManager.fragments.last().view?.findViewById<TextView>(R.id.networkerrormessageLicenseError)?.isShown == true }

        // behind the check: a report chosen as the list's tap does; the host starts the syncing
        // service the screen asked for, which stores the report's records on the device
        val orders = ZCApplication("jane", "Orders", "orders", true, null)
        val products = ZCComponent(orders, ZCComponentType.REPORT, "All Products", "All_Products", -1)
        val setupModel = ViewModelProvider(setup)[OfflineSetupViewModel::class.java]
        setupModel.markAsInProgress(orders, products)
        ZCBaseDelegate.getHelper(ApplicationUIHelper::class.java)!!.saveComponentOfflineInNewOfflineFlow(setup, orders, products)
        // This is the service intent that saveComponentOfflineInNewOfflineFlow asked the setup
        // screen to start.
        val started = shadowOf(setup).nextStartedService
        // The service is created and given one start command, with flags 0 and start id 1.
        Robolectric.buildService(OfflineComponentSyncingService::class.java, started).create().startCommand(0, 1)
        // The state is read by the key that keyOf builds from the application and the report link
        // name.
        awaitMain { setupModel.componentStates.value!![setupModel.keyOf(orders, "All_Products")] == OfflineSetupViewModel.OfflineState.STORED }
        // marked one after another, as the list marks each stored report, each stays marked
        setupModel.markAsStored(orders, ZCComponent(orders, ZCComponentType.REPORT, "All Orders", "All_Orders", -1))
        setupModel.markAsStored(orders, products)
        // Idling the main looper delivers any posted state updates before the LiveData value is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // The earlier mark for All_Orders must survive the later mark for All_Products.
        assertEquals(OfflineSetupViewModel.OfflineState.STORED, setupModel.componentStates.value!![setupModel.keyOf(orders, "All_Orders")])
        // Reads the records straight from the device table the syncing service wrote.
        val stored = (ZOHOCreator.getRecordDBHelper() as RecordsDBHelper).readViewRecords("zcViewOffline_jane_orders_All_Products")
        // The All_Products report shows the Add_Product form's records. Both sides are sorted
        // because order is not part of the check.
        assertEquals(server.state.recordsOf("orders", "Add_Product").map { it.getString("Name") }.sorted(), stored.map { it["Name"]!! }.sorted())

        // the app lists it as stored: without the network its section keeps it beside the forms,
        // and it opens from the store
        val setupSection = ZCSection(orders, "Setup", "Setup", false, "12", null, false).apply {
            addComponents(listOf(ZCComponent(orders, ZCComponentType.FORM, "Add Product", "Add_Product", 1),
                ZCComponent(orders, ZCComponentType.REPORT, "All Products", "All_Products", 2), ZCComponent(orders, ZCComponentType.REPORT, "All Orders", "All_Orders", 3)))
        }
        // With false as the first argument, the form and All_Products are kept. All_Orders was
        // only marked in the view model, not written to the device, and it is left out.
        val offline = MobileUtil.doWorkOnComponentsForOfflineAndReturnSectionList(false, orders, listOf(setupSection)).single().components
        assertEquals(listOf("Add_Product", "All_Products"), offline.map { it.componentLinkName })
        // With the server stopped, the report below can only come from the device store.
        server.stop()
        val report = ViewModelProvider(setup)[ListReportViewModel::class.java]
        // offline[1] is the All_Products component, the second entry after the form.
        report.fetchReportFromCache(offline[1], false, AsyncProperties(report))
        awaitMain { report.reportLiveData.value?.status == ResourceStatus.SUCCESS }
        // The names must match the stored rows in their stored order.
        assertEquals(stored.map { it["Name"] }, report.requireReportFromLiveData().records.map { it.getRecordValue("Name")!!.value })
    }

    @Test
    fun settingsShowTheProfileAndKeepTheDarkModeAndShakeChoicesAcrossARestart() {
        // a phone with an accelerometer, which the shake switch needs
        shadowOf(context.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        server = startAppServer()
        val user = signInAs("jane")
        val home = openAppHome()
        home.findViewById<View>(R.id.activity_Dashboard_Bottom_Bar_Settings_Layout).performClick()
        awaitMain { home.findViewById<View>(R.id.setting_screen_shake_feedback_layout)?.isShown == true }
        // The profile shows the signed-in user's display name and first email address.
        assertEquals(user.displayName, home.findViewById<TextView>(R.id.settings_screen_User_Display_Name).text.toString())
        assertEquals(user.emailAddresses[0], home.findViewById<TextView>(R.id.settings_screen_User_Email).text.toString())

        home.findViewById<View>(R.id.setting_screen_shake_feedback_layout).performClick()
        // One tap on the row turns the shake switch on.
        assertTrue(home.findViewById<SwitchCompat>(R.id.shakeFeedbackSwitch).isChecked)
        home.findViewById<View>(R.id.setting_screen_app_theme_config_layout).performClick()
        val choices = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The item at index 1 of the theme dialog selects MODE_NIGHT_YES, as the next assertion
        // checks.
        choices.performItemClick(choices.adapter.getView(1, null, choices), 1, 1)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // a new process starts with both choices
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        restartAppProcess()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The shake choice is read from the delegate of the restarted application.
        assertTrue(ZCreatorApplication.delegate.isShakeFeedbackEnabled)
    }
}
