/*
 * Builds a calendar report in memory with four records, places them with placeCalendarRecords, and
 * checks where they land and what the CalendarReportUtils helpers make of them. The
 * report(grouped) fixture must set columns, the start and end date fields and the optional
 * grouping before the records are added, because placement runs once, at its end. Each test then
 * reads report.groups, whose eventRecordsMap maps a day to the records shown on it, or it passes
 * the records to the month, count and day-view helpers.
 */
package com.zoho.creator.ui.report.calendarreport

import androidx.test.core.app.ApplicationProvider
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.ordersApp
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rule the calendar views rest on: a record shows on each day from its start to its end, in its group. */
@RunWith(RobolectricTestRunner::class)
class CalendarPlacementTest {
    /**
     * Turns the map's Date keys into readable strings and parses the dates given to the helpers;
     * Locale.US keeps the pattern's digits fixed.
     */
    private val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    private fun report(grouped: Boolean): ZCReport {
        val report = ZCReport(ordersApp(), ZCComponentType.CALENDAR, "Deliveries", "Deliveries")
        // record() pairs values with report.columns by index, so every record below lists its
        // values in this order: Title, Start, End, Stage.
        val columns = listOf(ZCColumn("Title", ZCFieldType.SINGLE_LINE, "Title"), ZCColumn("Start", ZCFieldType.DATE_TIME, "Start"),
            ZCColumn("End", ZCFieldType.DATE_TIME, "End"), ZCColumn("Stage", ZCFieldType.SINGLE_LINE, "Stage"))
        report.addColumns(columns)
        // Placement reads each record's span from these two columns, looked up by the names given
        // above.
        report.startDateField = report.getColumn("Start")
        report.endDateField = report.getColumn("End")
        // Only the grouped report splits by Stage; the ungrouped one has a single group, as the
        // first test asserts.
        if (grouped) report.groupByColumns = listOf(report.getColumn("Stage"))
        // Value i goes to column i and also becomes its display value; fewer values than columns
        // would throw IndexOutOfBoundsException.
        fun record(id: String, vararg values: String) = ZCRecord(id, report.columns.mapIndexed { i, c -> ZCRecordValue(c, values[i]).apply { displayValue = values[i] } })
        // The records cover one hour on one day, a span across the month's end, no dates at all,
        // and a start with no end.
        report.records.addAll(listOf(
            record("1", "Pens", "05-Mar-2024 10:00:00", "05-Mar-2024 11:00:00", "Planned"),
            record("2", "Paper", "31-Mar-2024 22:00:00", "02-Apr-2024 09:00:00", "Planned"),
            record("3", "Ink", "", "", "Shipped"),
            record("4", "Desks", "06-Mar-2024 09:00:00", "", "Shipped")))
        report.placeCalendarRecords()
        return report
    }

    @Test
    fun recordsSpanTheirDaysAndUndatedOnesShowNowhere() {
        val report = report(false)
        assertEquals(1, report.groups.size)
        // Keys become yyyy-MM-dd strings and values become lists of ids, so one assertEquals
        // compares the whole map.
        val days = report.groups[0].eventRecordsMap.mapKeys { day.format(it.key) }.mapValues { (_, r) -> r.map { it.recordId } }
        // Record 2 (31 Mar 22:00 to 2 Apr 09:00) sits under three days; record 4, with no end,
        // only under its start day; record 3 under none.
        assertEquals(mapOf("2024-03-05" to listOf("1"), "2024-03-06" to listOf("4"), "2024-03-31" to listOf("2"),
            "2024-04-01" to listOf("2"), "2024-04-02" to listOf("2")), days)
        assertEquals("Pens", report.records[0].eventTitle)
        // 10 March selects March 2024: the month list runs 1, 4, 2 by day (5, 6 and 31 March),
        // with record 2 listed once.
        report.calendarInstance = java.util.Calendar.getInstance().apply { time = day.parse("2024-03-10")!! }
        assertEquals(listOf("1", "4", "2"), CalendarReportUtils.getRecordsFromMonthEvents(report, report.groups[0].eventRecordsMap).map { it.recordId })
        // From 5 to 6 March both ends count: record 1 on the 5th and record 4 on the 6th make 2.
        assertEquals(2, CalendarReportUtils.getTotalRecordsCount(day.parse("2024-03-05")!!, day.parse("2024-03-06")!!, report))
    }

    @Test
    fun theDayViewShowsEachRecordOfTheDayFromItsStartToItsEndWithinThatDay() {
        val report = report(false)
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        // Each event is rendered as "name start - end" to the minute, so a day's events compare as
        // plain strings.
        fun events(date: String) = CalendarReportUtils.getEventsForSelectedDate(day.parse(date)!!, report.records, ApplicationProvider.getApplicationContext(), report)
            .map { "${it.name} ${time.format(it.startTime.time)} - ${time.format(it.endTime.time)}" }
        // A timed record without an end lasts half an hour; records of other days and undated ones are left out.
        assertEquals(listOf("Desks 2024-03-06 09:00 - 2024-03-06 09:30"), events("2024-03-06"))
        // A record over several days runs to the end of its first day, all of the days between, and from the start of its last.
        assertEquals(listOf("Paper 2024-03-31 22:00 - 2024-03-31 23:59"), events("2024-03-31"))
        assertEquals(listOf("Paper 2024-04-01 00:00 - 2024-04-01 23:59"), events("2024-04-01"))
        assertEquals(listOf("Paper 2024-04-02 00:00 - 2024-04-02 09:00"), events("2024-04-02"))
    }

    @Test
    fun aGroupedCalendarPlacesEachGroupsRecordsApart() {
        val report = report(true)
        // Each Stage value forms one group: Planned first, then Shipped.
        assertEquals(listOf(listOf("Planned"), listOf("Shipped")), report.groups.map { it.groupHeaderValues })
        // Of the Shipped records, only record 4 has a date, so the group has the single key 6
        // March.
        assertEquals(setOf("2024-03-06"), report.groups[1].eventRecordsMap.keys.map { day.format(it) }.toSet())
    }
}
