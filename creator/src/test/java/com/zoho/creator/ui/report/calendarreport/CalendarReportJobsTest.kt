/*
 * Drives ReportActivity on calendar components end to end under Robolectric. Each test starts the
 * creator server, opens a calendar pinned to 5 March 2024 through openCalendar, and polls the
 * screen with waitUntil until the background loads show up. The tests cover the month view's day
 * list and footer count, a long press in the day view that starts the form with the chosen time,
 * and the bookings flavour of the app. That flavour is switched on by writing a settings file and
 * rereading the app configuration before the calendar opens. tearDown resets the global bookings
 * flag and section list, so later tests see the default app.
 */
package com.zoho.creator.ui.report.calendarreport

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.zoho.creator.a.ZCAppConfiguration
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponentType
import com.alamkanak.weekview.WeekView
import com.zoho.creator.framework.startCreatorServer
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper
import com.zoho.creator.ui.form.FormActivity
import com.zoho.creator.ui.form.FormFragment
import com.zoho.creator.ui.form.FormModuleUIHelperImpl
import com.zoho.creator.ui.form.R as FormR
import com.zoho.creator.ui.report.base.ReportActivity
import com.zoho.creator.ui.report.base.ZCReportUIDelegate
import com.zoho.creator.ui.report.base.interfaces.CalendarReportInterface
import com.zoho.creator.ui.report.openComponent
import com.zoho.creator.ui.report.registerReportModules
import com.zoho.creator.ui.report.textsIn
import com.zoho.creator.ui.report.waitUntil
import creatorserver.CreatorServer
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** The calendar report's jobs through its screen as the app opens it, against the creator server stand-in. */
@RunWith(RobolectricTestRunner::class)
class CalendarReportJobsTest {
    /**
     * Set in setUp for each test and stopped in tearDown.
     */
    private lateinit var server: CreatorServer

    @Before
    fun setUp() {
        server = startCreatorServer()
        registerReportModules()
        // Registers the calendar implementation with the report delegate before any screen opens,
        // so the report screen can reach the calendar module.
        ZCReportUIDelegate.setReportHelper(CalendarReportInterface::class.java, CalendarReportInterfaceImpl())
    }

    @After
    fun tearDown() {
        // The bookings tests change these process-wide settings, so they are put back here whether
        // those tests pass or fail.
        ZOHOCreator.setBookingsService(false)
        ZOHOCreator.setCurrentSectionList(null)
        server.stop()
    }

    /**
     * The activity comes back after setup() has taken it through create, start and resume.
     */
    private fun openCalendar(name: String = "Delivery Calendar", linkName: String = "Delivery_Calendar"): ReportActivity {
        val component = openComponent(ZCComponentType.CALENDAR, name, linkName)
        // Pinning the default date makes the title, the picked day and the counts independent of
        // the date the test runs on.
        component.defaultDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2024-03-05")
        return Robolectric.buildActivity(ReportActivity::class.java).setup().get()
    }

    /** The texts of a list's rows, laid out on a tall screen. */
    private fun rows(list: RecyclerView): List<String> {
        // An exact 6000-pixel height lets the RecyclerView bind every row, not just the first few
        // that fit on a phone screen, before textsIn reads them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
        return textsIn(list)
    }

    @Test
    fun monthViewListsThePickedDaysRecordsAndCountsTheMonth() {
        val activity = openCalendar()
        // The "March 2024" title shows that the default date has been applied.
        waitUntil { activity.findViewById<TextView>(R.id.titleCal)?.text?.toString() == "March 2024" }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview_layout_for_ungrouped_calendar)
        // Rows arrive from the server asynchronously, so the test waits for the second title
        // before it reads the list.
        waitUntil { rows(list).contains("Globex notebooks") }
        val texts = rows(list)
        // The first two titles belong to 5 March and the third does not; checking all three
        // together shows the full picture on failure.
        assertEquals(listOf(true, true, false), listOf("Acme pens", "Globex notebooks", "Initech paper").map { it in texts })
        // The footer counts the whole month's records (3), not only the picked day's rows.
        waitUntil { activity.findViewById<TextView>(com.zoho.creator.ui.report.base.R.id.footer_record_count_view)?.text == "3 Records" }
    }

    @Test
    fun aTimePickedInTheDayViewOpensTheFormWithThatTime() {
        // Registers the form module, so the report can start FormActivity when a slot is picked.
        ZCBaseDelegate.setUIModuleHelper(FormModuleUIHelper::class.java, FormModuleUIHelperImpl())
        val activity = openCalendar()
        waitUntil { activity.findViewById<TextView>(R.id.titleCal)?.text?.toString() == "March 2024" }
        // The toolbar's view switch, then Day.
        activity.invalidateOptionsMenu()
        val menu = shadowOf(activity).optionsMenu
        (0 until menu.size()).map { menu.getItem(it) }.first { it.title == "Month" && it.isVisible }.actionView!!.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(7))
        // The week view's geometry is read next, so the test waits until it has been laid out.
        waitUntil { activity.findViewById<WeekView>(R.id.weekView)?.isLaidOut == true }
        val week = activity.findViewById<WeekView>(R.id.weekView)

        // A long press on the free 8 o'clock slot of 5 March selects half an hour, drawn on screen, then the finger lifts.
        val y = week.topTimeLineY + 8 * week.hourHeight + 5
        touch(week, MotionEvent.ACTION_DOWN, week.width - 20f, y)
        // Advances the clock one second with the finger down, so the press counts as a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawFrame(activity)
        touch(week, MotionEvent.ACTION_UP, week.width - 20f, y)

        // Waits for the form that the selection started and for its on-load to finish.
        val form = openStartedForm(activity)
        waitUntil { fieldText(form, "Scheduled") == "05-Mar-2024 08:00:00" }
        // The selected half hour runs from 08:00 to 08:30.
        assertEquals("05-Mar-2024 08:30:00", fieldText(form, "Until"))
    }

    @Test
    fun theBookingsCalendarFoldsToThePickedDaysWeekAndAddsAnAppointment() {
        // The bookings flavour of the app: its settings (urlRequirements.txt in its files, over zc.properties) say so,
        // read as the app's start reads them (which also registers its modules).
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The file must exist before initializeAppConfigurationSettings reads it.
        File(context.filesDir, "urlRequirements.txt").writeText("http\n${server.domain}\n${server.domain}\nZohoCreator\ncreatorapi\ntrue\n1\ntrue\n")
        ZCAppConfiguration.initializeAppConfigurationSettings(context)
        val activity = openCalendar("Appointments", "Appointments")
        // The app's sections, as its (licensed) start loaded them.
        val app = ZOHOCreator.getCurrentApplication()!!
        // Fetches the details of both components in one blocking call.
        val components = runBlocking { ZOHOCreator.getComponentDetails(app, mutableListOf("Appointments", "Add_Appointment")) }
        // Wraps them in one section as the app's current sections; tearDown clears this list
        // again.
        ZOHOCreator.setCurrentSectionList(listOf(ZCSection(app, "Bookings", "Bookings", false, "15", null, false).apply { addComponents(components) }))
        // Rereads the view on each call, because the count text changes as the screen moves from
        // month to day.
        val count = { activity.findViewById<TextView>(R.id.events_count_view)?.text?.toString() }
        // Before any day is picked, the count covers all three appointments.
        waitUntil { count() == "3 appointments" }

        // A tap on 5 March folds the month to that week and lists the day's appointments.
        val pager = activity.findViewById<ViewPager2>(R.id.calendar_view_pager)
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0; the current page's item
        // view is itself the RecyclerView of day cells.
        val month = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView as RecyclerView
        val fifth = (0 until month.childCount).map { month.getChildAt(it) }.first { textsIn(it).firstOrNull() == "5" }
        fifth.performClick()
        val list = activity.findViewById<RecyclerView>(R.id.records_listview)
        // A frame is drawn on each poll, so pending layout and animation move on before the list
        // is read.
        waitUntil { drawFrame(activity); list.isShown && rows(list).containsAll(listOf("Ann Lee", "Raj Kumar")) }
        // The third customer has no appointment on 5 March, and once a day is picked the count
        // reads "today".
        assertEquals(listOf(false, "today"), listOf("Mia Wong" in rows(list), count()))

        activity.findViewById<View>(R.id.add_record_btn).performClick()
        val form = openStartedForm(activity)
        // The new form opens with an empty Starts field.
        waitUntil { "Add Appointment" in textsIn(form.window.decorView) && fieldText(form, "Starts") == "" }

        // Submitted on 5 March, it reaches the server; Back shows the day again with it.
        field(form, "Customer")!!.setText("Zoe Park")
        // A click on Starts opens a date picker; confirming it opens a time picker.
        field(form, "Starts")!!.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(2024, 2, 5); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // Lets the time picker, posted after the date is confirmed, appear.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(9, 0); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // The submit button is in the first child of the buttons container.
        val submit = form.findViewById<ViewGroup>(FormR.id.form_buttons_container).getChildAt(0).findViewById<View>(FormR.id.buttonSubmit)
        // A press and release at (1, 1), inside the button's bounds.
        touch(submit, MotionEvent.ACTION_DOWN, 1f, 1f)
        touch(submit, MotionEvent.ACTION_UP, 1f, 1f)
        // Reads the server's stored records fresh on each call.
        val booked = { server.state.recordsOf("orders", "Add_Appointment") }
        waitUntil { booked().any { it.optString("Customer") == "Zoe Park" } }
        // The stored start joins the picked date with the picked time of 9:00.
        assertEquals("05-Mar-2024 09:00:00", booked().first { it.optString("Customer") == "Zoe Park" }.getString("Starts"))
        // The form clears for the next entry and runs its on-load again before Back leaves it.
        val fragment = form.supportFragmentManager.findFragmentById(FormR.id.form_fragment_place) as FormFragment
        // The form is ready for the next entry once Customer is empty and no deluge task is still
        // running.
        waitUntil { fieldText(form, "Customer") == "" && fragment.delugeExectionThreadPoolSize() == 0 }
        form.finish()
        // Robolectric does not deliver activity results by itself, so the form's result code and
        // intent are handed to the report activity here.
        shadowOf(activity).receiveResult(form.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        waitUntil { drawFrame(activity); activity.findViewById<RecyclerView>(R.id.records_listview)?.let { it.isShown && "Zoe Park" in rows(it) } == true }
    }

    /**
     * A screen 1280dp wide and 800dp high, held in landscape.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land")
    fun onATabletHeldInLandscapeTheBookingsCalendarShowsItsWeekAndOffersAddInTheMenu() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        File(context.filesDir, "urlRequirements.txt").writeText("http\n${server.domain}\n${server.domain}\nZohoCreator\ncreatorapi\ntrue\n1\ntrue\n")
        ZCAppConfiguration.initializeAppConfigurationSettings(context)
        val activity = openCalendar("Appointments", "Appointments")
        // Landscape hides the add button, so Add is in the toolbar's menu in week mode.
        waitUntil { activity.findViewById<TextView>(R.id.events_count_view)?.text?.toString() == "today" }
        activity.invalidateOptionsMenu()
        val menu = shadowOf(activity).optionsMenu
        val shown = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() }
        // On failure, the message lists the visible titles; startsWith allows for any text after
        // "Add".
        assertEquals(shown.toString(), true, shown.any { it.startsWith("Add") })
    }

    /** Draws the screen once, as the display does on each frame. */
    private fun drawFrame(activity: ReportActivity) {
        // Bitmap.createBitmap throws on a zero width or height, so the decor view must have been
        // laid out first.
        activity.window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
    }

    /** The form screen that [activity] started, opened as the system would. */
    private fun openStartedForm(activity: ReportActivity): FormActivity {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so polling stops at the first one.
        waitUntil { intent = shadowOf(activity).nextStartedActivity; intent != null }
        assertEquals(FormActivity::class.java.name, intent!!.component!!.className)
        // Builds the form from that intent and takes it through setup().
        val form = Robolectric.buildActivity(FormActivity::class.java, intent).setup().get()
        // Once built, the form runs its on-load in the background and posts its end (an alert, if
        // it failed) to the form: a test that ended before would leave that to a later test's set-up.
        val fragment = form.supportFragmentManager.findFragmentById(FormR.id.form_fragment_place) as FormFragment
        // The form is ready when it has at least one field view and no deluge task left.
        waitUntil { (form.findViewById<ViewGroup>(FormR.id.form_fields_container)?.childCount ?: 0) > 0 && fragment.delugeExectionThreadPoolSize() == 0 }
        return form
    }

    /**
     * Null when the form has no field with that name.
     */
    private fun fieldText(form: FormActivity, name: String) = field(form, name)?.text?.toString()

    /**
     * A field's view is tagged with the field's name; its value is the fieldValueEditText inside
     * it.
     */
    private fun field(form: FormActivity, name: String) = form.findViewById<ViewGroup>(FormR.id.form_fields_container)
        ?.findViewWithTag<View>(name)?.findViewById<TextView>(FormR.id.fieldValueEditText)

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // Down time and event time are the same moment; the event is taken from the pool and
        // handed back after dispatch.
        MotionEvent.obtain(time, time, action, x, y, 0).also { view.dispatchTouchEvent(it) }.recycle()
    }
}
