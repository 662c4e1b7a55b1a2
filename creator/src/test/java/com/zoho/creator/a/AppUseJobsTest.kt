/*
 * Robolectric tests that drive the app's screens against CreatorServer. A signed-in user opens the
 * orders app's dashboard, a report, the settings or feedback screens, then taps rows, menus and
 * buttons. Each test checks the intents started, the fragments shown, the server's state or the
 * support outbox. signIn starts the server and must come first: openApp calls it only while server
 * is unset, and openReport always calls it. awaitMain follows each step whose result comes from
 * background work. @After stops the server and clears the current section list.
 */
package com.zoho.creator.a

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.zoho.creator.a.sectionlist.ApplicationDashboardActivityKt
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.utils.JSONParserNew
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.form.FormActivity
import com.zoho.creator.ui.form.FormFragment
import com.zoho.creator.ui.page.PageActivity
import com.zoho.creator.ui.report.base.ReportActivity
import com.zoho.creator.ui.report.base.ReportFragment
import com.zoho.creator.ui.report.rowsOf
import com.zoho.creator.ui.report.textsIn
import creatorserver.CreatorServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import support.SupportDeskStandIn
import java.util.Locale

/** Using an application, its language, bulk edit, feedback, error reports, approvals. */
@RunWith(RobolectricTestRunner::class)
class AppUseJobsTest {
    /**
     * A getter, so each use reads the application the runner made for the current test.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var server: CreatorServer

    @After
    fun stopServer() {
        server.stop()
        // The section list openApp sets would stand for the licence check's answer in a later class.
        ZOHOCreator.setCurrentSectionList(null)
    }

    /**
     * Each call starts a new server and restarts the app process, so any earlier sign-in state in
     * this JVM is dropped.
     */
    private fun signIn() {
        server = startAppServer()
        signInAs("jane")
        // the splash has run in this process
        ZOHOCreator.setIsAppMemoryNotCleared(true)
    }

    /**
     * The app's dashboard as the home opens it once the app's sections are loaded. The stand-in
     * never grants the licence that the section list asks for, so the test begins behind that
     * check: it reads the server's sections without the licence flag.
     */
    private fun openApp(linkName: String = "orders", layout: Int? = null): ApplicationDashboardActivityKt {
        // A test that has already signed in reuses its server instead of starting a second one.
        if (!::server.isInitialized) signIn()
        // first throws when the server lists no app with this link name.
        val app: ZCApplication = ZOHOCreator.getApplicationListSync(false).first { it.appLinkName == linkName }
        // putOpt with a null layout adds nothing, so the server's own layout stays. Layout 5 is
        // the drawer layout that componentList looks for.
        val sections = serverGet(server, "/api/v2/jane/$linkName/sections").apply { remove("license_enabled") }.putOpt("layout", layout)
        // The current application and section list are set before the activity is built, because
        // its set-up runs inside setup().
        ZOHOCreator.setCurrentApplication(app)
        ZOHOCreator.setCurrentSectionList(JSONParserNew.parseForSectionListV2(sections.toString(), app))
        val dashboard = Robolectric.buildActivity(ApplicationDashboardActivityKt::class.java,
            Intent(context, ApplicationDashboardActivityKt::class.java).putExtra("ISCACHED", true).putExtra("ISFROMDASHBOARD", true)
                .putExtra("ZCAPPLICATION", app)).setup().get()
        // The list's adapter is set from background work, so the looper is run until it exists.
        awaitMain { componentList(dashboard)?.adapter != null }
        return dashboard
    }

    /** The list of the app's components: the one-column list, or the drawer of a drawer layout. */
    private fun componentList(dashboard: ApplicationDashboardActivityKt): RecyclerView? =
        dashboard.findViewById(if (dashboard.viewModel.zcApp?.sectionListLayoutType == 5) R.id.lstViewStratScreenHamburger else R.id.sectionsCustomRecyclerView)

    /** Taps the component row named [name] and gives the screen it starts. */
    private fun open(dashboard: ApplicationDashboardActivityKt, name: String): Intent? {
        // Non-null only after openApp's wait for the adapter.
        val list = componentList(dashboard)!!
        // Only rows present as children of the list are matched, and first throws when none shows
        // the name.
        rowsOf(list)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.component_list_item_name)?.text == name }.performClick()
        // Null when the tap shows the component in place instead of starting an activity, as in
        // the drawer layout test.
        return shadowOf(dashboard).nextStartedActivity
    }

    /**
     * The fragment shown in fragment_place, where a drawer layout puts the tapped component.
     */
    private fun shownInPlace(dashboard: ApplicationDashboardActivityKt) = dashboard.supportFragmentManager.findFragmentById(R.id.fragment_place)

    /** A report of the orders app, opened as a section's tap opens it. */
    private fun openReport(name: String, linkName: String): ReportActivity {
        // Always signs in anew, so a test using this must not also have called openApp.
        signIn()
        val app = ZOHOCreator.getApplicationListSync(false).first { it.appLinkName == "orders" }
        // The component is made by hand, not taken from the sections, so a report the server
        // lacks, such as Old_Orders, can still be opened.
        val component = ZCComponent(app, ZCComponentType.REPORT, name, linkName, 1)
        ZOHOCreator.setCurrentApplication(app)
        ZOHOCreator.setCurrentComponent(component)
        return Robolectric.buildActivity(ReportActivity::class.java, Intent(context, ReportActivity::class.java).putExtra("ZCCOMPONENT", component)).setup().get()
    }

    /** The toolbar's action named [title], as the report screen shows it. */
    private fun menuAction(activity: Activity, title: String): View {
        var action: View? = null
        // the report adds its actions once it has loaded
        awaitMain {
            // Invalidating the menu on each pass rebuilds it, so actions the report adds after
            // loading reach optionsMenu.
            activity.invalidateOptionsMenu()
            val menu = shadowOf(activity).optionsMenu
            // An item counts only when its title matches, it is visible and it has an action view;
            // otherwise the wait goes on.
            action = menu?.let { (0 until it.size()).map { i -> it.getItem(i) }.firstOrNull { item -> item.title == title && item.isVisible }?.actionView }
            action != null
        }
        return action!!
    }

    /**
     * Depth-first search for the first ListView; used on the content view of a popup window.
     */
    private fun listIn(view: View): ListView? = view as? ListView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { listIn(group.getChildAt(it)) } }

    /**
     * A row whose item is a String gives that string. Otherwise the first text of a newly made row
     * view is used.
     */
    private fun rowText(list: ListView, position: Int) = list.getItemAtPosition(position) as? String
        ?: textsIn(list.adapter.getView(position, null, list)).firstOrNull()

    @Test
    fun anAppsSectionsListItsComponentsApprovalsAndSettingsAndEachOpensItsScreen() {
        val dashboard = openApp()
        // Each row contributes its last text, in list order.
        assertEquals(listOf("Sales", "Add Order", "All Orders", "Sales Dashboard", "Orders Pivot", "Setup", "Add Product", "All Products",
            "Approvals", "Pending", "Completed", "More", "Store Map", "Field Types", "Field Type Entries", "All Suppliers", "All Invoices",
            "Bookings", "Appointments", "Add Appointment", "Settings", "Settings"), rowsOf(componentList(dashboard)!!).map { it.last() })
        // The form intent must carry the component with the form's link name.
        val form = open(dashboard, "Add Order")!!
        assertEquals(FormActivity::class.java.name, form.component!!.className)
        assertEquals("Add_Order", form.getParcelableExtra<ZCComponent>("ZCCOMPONENT")!!.componentLinkName)
        // open returns the next started activity, so each tap is checked before the next one.
        assertEquals(ReportActivity::class.java.name, open(dashboard, "All Orders")!!.component!!.className)
        assertEquals(PageActivity::class.java.name, open(dashboard, "Sales Dashboard")!!.component!!.className)
        assertEquals(ApprovalTasksActivity::class.java.name, open(dashboard, "Pending")!!.component!!.className)
        assertEquals(ApplicationSettingsActivity::class.java.name, open(dashboard, "Settings")!!.component!!.className)
    }

    @Test
    fun inADrawerLayoutTheFirstComponentAndEachOneTappedOpenInPlace() {
        // Layout 5 makes componentList use the hamburger list.
        val dashboard = openApp(layout = 5)
        // The first component is shown in place without any tap and becomes the current component.
        awaitMain { shownInPlace(dashboard) is FormFragment }
        assertEquals("Add_Order", ZOHOCreator.getCurrentComponent()!!.componentLinkName)
        // No activity is started; the report takes the form's place instead.
        assertEquals(null, open(dashboard, "All Orders"))
        awaitMain { shownInPlace(dashboard) is ReportFragment }
        open(dashboard, "Settings")
        awaitMain { shownInPlace(dashboard) is AppSettingsFragment }
        // The settings fragment's view is itself a ListView of the app's language codes.
        assertEquals(listOf("en", "fr"), (shownInPlace(dashboard)!!.requireView() as ListView).let { list -> (0 until list.count).map { list.getItemAtPosition(it) } })
    }

    @Test
    fun aLanguageChosenInTheAppsSettingsIsKeptAndTheAppShowsIt() {
        val dashboard = openApp()
        val opened = open(dashboard, "Settings")
        val settings = Robolectric.buildActivity(ApplicationSettingsActivity::class.java, opened).setup().get()
        val languages = settings.supportFragmentManager.fragments.single { it is AppSettingsFragment }.requireView() as ListView
        assertEquals(listOf("en", "fr"), (0 until languages.count).map { languages.getItemAtPosition(it) })
        // Position 1 picks the second language, fr.
        languages.performItemClick(null, 1, 0)
        assertTrue(settings.isFinishing)
        // The result tells the dashboard that the language changed.
        assertTrue(shadowOf(settings).resultIntent.getBooleanExtra("IS_TRANSLATION_CHANGED", false))
        // the dashboard reloads the sections in the new language, which the stand-in refuses (no licence)
        shadowOf(dashboard).receiveResult(opened, Activity.RESULT_OK, shadowOf(settings).resultIntent)
        // The licence error message sits inside the network error layout.
        val licence = dashboard.findViewById<View>(R.id.networkerrorlayout).findViewById<View>(R.id.networkerrormessageLicenseError)
        awaitMain { licence.isShown }
        // opened again, the application shows in its language
        try {
            // openApp reuses the running server and reads the sections again. The finally block
            // puts the default locale back so later tests do not run in the chosen language,
            // whether or not the assertion passes.
            assertEquals("fr", openApp().resources.configuration.locales[0].language)
        } finally {
            Locale.setDefault(Locale.US)
        }
    }

    @Test
    fun fieldsPickedForBulkEditAreSetOnEachChosenRecord() {
        val report = openReport("All Products", "All_Products")
        // the menu comes with the report; the list's rows, which bulk edit selects, come a moment later
        awaitMain { (report.findViewById<RecyclerView>(R.id.list_report_recyclerview).adapter?.itemCount ?: 0) > 0 }
        // More opens a popup window of further actions, and the latest popup's list is searched
        // for Bulk edit.
        menuAction(report, "More").performClick()
        val actions = listIn(shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).latestPopupWindow.contentView)!!
        actions.performItemClick(null, (0 until actions.count).first { rowText(actions, it) == "Bulk edit" }, 0)
        // Select all marks every record in the list for the edit.
        report.findViewById<View>(R.id.bulk_selection_select_all_button_layout).performClick()
        menuAction(report, "Bulk edit").performClick()
        // The report starts the picker for a result, and the looper is run until that start is
        // recorded.
        awaitMain { shadowOf(report).peekNextStartedActivityForResult() != null }
        // The picker is built from the intent the report started, as the system would build it.
        val picker = Robolectric.buildActivity(BulkEditActivity::class.java, shadowOf(report).nextStartedActivityForResult.intent).setup().get()
        val fields = picker.findViewById<ListView>(R.id.bulk_edit_list_view)
        // Only Name and Price are offered for this form.
        assertEquals(listOf("Name", "Price"), (0 until fields.count).map { (fields.getItemAtPosition(it) as ZCField).fieldName })
        // Position 1 is Price; getView supplies the row view the click needs.
        fields.performItemClick(fields.adapter.getView(1, null, fields), 1, 1)
        picker.findViewById<View>(R.id.doneActionLayout).performClick()
        val formIntent = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(4, formIntent.getIntExtra("FORM_ENTRY_TYPE", 0))
        val form = Robolectric.buildActivity(FormActivity::class.java, formIntent).setup().get()
        val shown = form.findViewById<ViewGroup>(R.id.form_fields_container)
        // Only the picked field is shown on the form.
        awaitMain { shown.childCount == 1 }
        val price = shown.findViewWithTag<View>("Price").findViewById<EditText>(R.id.fieldValueEditText)
        price.requestFocus()
        // Focus moves off the field after typing, as when a user leaves it, before submit is
        // tapped.
        price.setText("3.00")
        (form.supportFragmentManager.findFragmentById(R.id.form_fragment_place) as FormFragment).requestFocusToDummyView()
        val submit = form.findViewById<ViewGroup>(R.id.form_buttons_container).getChildAt(0).findViewById<View>(R.id.buttonSubmit)
        // Submit is tapped with a down and an up touch event rather than performClick.
        val time = SystemClock.uptimeMillis()
        submit.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        submit.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        awaitMain { form.isFinishing }
        // The form ends with RESULT_OK once the edit is submitted.
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        // The picker gets the form's result as the system would deliver it, and finishes.
        shadowOf(picker).receiveResult(formIntent, Activity.RESULT_OK, null)
        assertTrue(picker.isFinishing)
        // Both products get 3.00 while their names stay the same, so only the picked field
        // changed.
        assertEquals(listOf("3.00", "3.00"), server.state.recordsOf("orders", "Add_Product").map { it.getString("Price") })
        assertEquals(listOf("Pen", "Notebook"), server.state.recordsOf("orders", "Add_Product").map { it.getString("Name") })
    }

    @Test
    fun thePickerLeavesOutFieldsItCannotSetKeepsTheFormWholeAndPairsAnOutsideFieldWithItsId() {
        signIn()
        val app = ZOHOCreator.getApplicationListSync(false).first { it.appLinkName == "orders" }
        // The form is built by hand with five fields of kinds the picker has to sort.
        val form = ZCForm(app, "Add Order", "Add_Order")
        form.fields.addAll(listOf(ZCField("Customer", ZCFieldType.EXTERNAL_FIELD, "Customer"), ZCField("Invoice", ZCFieldType.FILE_UPLOAD, "Invoice"),
            ZCField("Code", ZCFieldType.SINGLE_LINE, "Code").apply { isUnique = true }, ZCField("Customer_ID", ZCFieldType.SINGLE_LINE, "Customer ID").apply { isHidden = true },
            ZCField("Note", ZCFieldType.MULTI_LINE, "Note")))
        ZOHOCreator.setCurrentApplication(app)
        ZOHOCreator.setCurrentForm(form)
        val picker = Robolectric.buildActivity(BulkEditActivity::class.java).setup().get()
        val fields = picker.findViewById<ListView>(R.id.bulk_edit_list_view)
        // Of the five fields, only Customer and Note are listed; the file upload, the unique field
        // and the hidden field are left out.
        assertEquals(listOf("Customer", "Note"), (0 until fields.count).map { (fields.getItemAtPosition(it) as ZCField).fieldName })
        // Filtering the list leaves the form's own field list whole.
        assertEquals(5, form.fields.size)
        fields.performItemClick(fields.adapter.getView(0, null, fields), 0, 0)
        picker.findViewById<View>(R.id.doneActionLayout).performClick()
        // Picking Customer also picks the hidden Customer_ID, which comes first.
        assertEquals(listOf("Customer_ID", "Customer"), form.bulkEditFields.map { it.fieldName })
        // back from the form: the picks are dropped, to be made again
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(emptyList<ZCField>(), form.bulkEditFields)
        // A cancelled form keeps the picker open.
        assertFalse(picker.isFinishing)
    }

    @Test
    fun feedbackFromTheSettingsIsSentWithTheLogsAndGivesSupportTheChosenApp() {
        signIn()
        val settings = Robolectric.buildActivity(DashboardOptionsActivity::class.java,
            Intent(context, DashboardOptionsActivity::class.java).putExtra("LOAD_SCREEN", 2)).setup().get()
        settings.findViewById<View>(R.id.setting_screen_feedback_layout).performClick()
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        feedback.findViewById<EditText>(R.id.feedback_message_edittext).setText("The totals look wrong")
        // Turns on sending the logs with the feedback.
        feedback.findViewById<View>(R.id.feedback_include_logs_switch).performClick()
        // Opens the list of apps that support can be given edit access to; here it holds one app.
        feedback.findViewById<View>(R.id.feedback_edit_access_layout).performClick()
        awaitMain { feedback.findViewById<RecyclerView>(R.id.fragment_recycler_view)?.adapter?.itemCount == 1 }
        val apps = feedback.findViewById<RecyclerView>(R.id.fragment_recycler_view)
        rowsOf(apps)
        apps.getChildAt(0).performClick()
        awaitMain { feedback.findViewById<TextView>(R.id.feedback_edit_access_app_name).text == "Orders" }
        // Done sends the feedback. The wait ends only when the screen has finished and the server
        // records edit access for orders.
        shadowOf(feedback).clickMenuItem(R.id.action_done)
        awaitMain { feedback.isFinishing && server.state.editSupportGiven("orders") }
        // The support outbox holds one file per message sent, and single fails when there is none
        // or more than one.
        val sent = SupportDeskStandIn.outbox(context).listFiles()!!.single().readText()
        assertTrue(sent, sent.startsWith("The totals look wrong") && sent.contains("Edit Access Application: jane / orders"))
        assertTrue(sent, sent.contains("attachment: Error_Logs.txt"))
    }

    @Test
    fun aFailedLoadIsReportedWithItsLogsFromTheReportButton() {
        // a report the server no longer has, as an old shortcut opens it
        val report = openReport("Old Orders", "Old_Orders")
        // The button shows once loading the report has failed.
        awaitMain { report.findViewById<View>(R.id.btnReportThisIssue)?.isShown == true }
        report.findViewById<View>(R.id.btnReportThisIssue).performClick()
        val screen = Robolectric.buildActivity(ReportErrorActivity::class.java, shadowOf(report).nextStartedActivity).setup().get()
        // The email field is filled with the signed-in user's address.
        assertEquals("jane@example.com", screen.findViewById<TextView>(R.id.report_error_email).text.toString())
        screen.findViewById<View>(R.id.report_error_include_log_switch).performClick()
        screen.findViewById<View>(R.id.report_error_send_button).performClick()
        awaitMain { screen.isFinishing }
        val sent = SupportDeskStandIn.outbox(context).listFiles()!!.single().readText()
        assertTrue(sent, sent.contains("Title: [owner] Error occurred - Old Orders - Orders") && sent.contains("No report Old_Orders"))
        // the error's log is in the report once
        assertEquals(sent, 1, sent.split("No report Old_Orders").size - 1)
        assertTrue(sent, sent.contains("attachment: Error_Logs.txt"))
        // After sending, the button hides and the error text changes to the reported message.
        awaitMain { !report.findViewById<View>(R.id.btnReportThisIssue).isShown }
        assertEquals(context.getString(R.string.feedback_message_reported), report.findViewById<TextView>(R.id.networkerrormessage).text.toString())
    }

    @Test
    fun aPendingApprovalIsApprovedOnTheServerAndLeavesThePendingTasks() {
        val dashboard = openApp()
        // Tapping Pending starts the tasks screen, which is built here from that intent.
        val tasks = Robolectric.buildActivity(ApprovalTasksActivity::class.java, open(dashboard, "Pending")).setup().get()
        val list = tasks.findViewById<ListView>(R.id.mark_Favorite_Components_ListView)
        // One pending task loads from the server.
        awaitMain { list.adapter?.count == 1 }
        assertEquals("Record 4002", list.adapter.getItem(0))
        // The tap opens a dialog, whose first listed action is then clicked; the wait that follows
        // expects the task to leave the list.
        list.performItemClick(null, 0, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        awaitMain { list.adapter.count == 0 }
        // The server's completed list must now begin with the approved record.
        val completed = serverGet(server, "/api/v2/jane/orders/approvals?type=completed").getJSONArray("tasks")
        assertEquals("4002", completed.getJSONObject(0).getString("record_id"))
        // With no tasks left, the empty message shows.
        assertTrue(tasks.findViewById<TextView>(R.id.mark_Favorite_No_Components_TextView).isShown)
    }
}
