package com.zoho.creator.ui.report.calendarreport

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.startCreatorServer
import com.zoho.creator.ui.report.base.ReportActivity
import com.zoho.creator.ui.report.base.ZCReportUIDelegate
import com.zoho.creator.ui.report.base.interfaces.CalendarReportInterface
import com.zoho.creator.ui.report.openComponent
import com.zoho.creator.ui.report.registerReportModules
import com.zoho.creator.ui.report.textsIn
import com.zoho.creator.ui.report.waitUntil
import creatorserver.CreatorServer
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The calendar report's jobs through its screen as the app opens it, against the creator server stand-in. */
@RunWith(RobolectricTestRunner::class)
class CalendarReportJobsTest {
    private lateinit var server: CreatorServer

    @Before
    fun setUp() {
        server = startCreatorServer()
        registerReportModules()
        ZCReportUIDelegate.setReportHelper(CalendarReportInterface::class.java, CalendarReportInterfaceImpl())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun openCalendar(): ReportActivity {
        val component = openComponent(ZCComponentType.CALENDAR, "Delivery Calendar", "Delivery_Calendar")
        component.defaultDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2024-03-05")
        return Robolectric.buildActivity(ReportActivity::class.java).setup().get()
    }

    /** The texts of a list's rows, laid out on a tall screen. */
    private fun rows(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
        return textsIn(list)
    }

    @Test
    fun rp5_monthViewListsThePickedDaysRecordsAndCountsTheMonth() {
        val activity = openCalendar()
        waitUntil { activity.findViewById<TextView>(R.id.titleCal)?.text?.toString() == "March 2024" }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview_layout_for_ungrouped_calendar)
        waitUntil { rows(list).contains("Globex notebooks") }
        val texts = rows(list)
        assertEquals(listOf(true, true, false), listOf("Acme pens", "Globex notebooks", "Initech paper").map { it in texts })
        waitUntil { activity.findViewById<TextView>(com.zoho.creator.ui.report.base.R.id.footer_record_count_view)?.text == "3 Records" }
    }
}
