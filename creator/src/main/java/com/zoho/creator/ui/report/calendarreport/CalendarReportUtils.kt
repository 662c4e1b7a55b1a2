package com.zoho.creator.ui.report.calendarreport

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import com.alamkanak.weekview.WeekViewEvent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.interfaces.ReportFragmentHelper
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashSet

/** The calendar report's reading of its placed records (see ZCReport.placeCalendarRecords). */
object CalendarReportUtils {

    fun setHourToStartOfDay(calendar: Calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    fun setHourToEndOfDay(calendar: Calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
    }

    private fun startOfDay(date: Date): Date = Calendar.getInstance().apply {
        time = date
        setHourToStartOfDay(this)
    }.time

    /** The records on the day of [date]. */
    fun getRecordsFromMonthEvents(eventRecordsMap: Map<Date, List<ZCRecord>>, date: Date): List<ZCRecord> {
        return eventRecordsMap[startOfDay(date)].orEmpty()
    }

    /** Each record on a day of the month the report shows, once, in the order of their days. */
    fun getRecordsFromMonthEvents(report: ZCReport, eventRecordsMap: Map<Date, List<ZCRecord>>): List<ZCRecord> {
        val shown = report.calendarInstance ?: return emptyList()
        val day = Calendar.getInstance()
        val records = LinkedHashSet<ZCRecord>()
        eventRecordsMap.keys.sorted().forEach {
            day.time = it
            if (day.get(Calendar.YEAR) == shown.get(Calendar.YEAR) && day.get(Calendar.MONTH) == shown.get(Calendar.MONTH)) {
                records.addAll(eventRecordsMap.getValue(it))
            }
        }
        return records.toList()
    }

    /** Every record of the calendar (of all groups), once, in the order of their days. */
    fun getCalendarReportRecords(report: ZCReport): List<ZCRecord> {
        val records = LinkedHashSet<ZCRecord>()
        report.groups.forEach { group ->
            group.eventRecordsMap.keys.sorted().forEach { records.addAll(group.eventRecordsMap.getValue(it)) }
        }
        return records.toList()
    }

    /** How many records (of all groups) are on a day from [startDate] to [endDate]. */
    fun getTotalRecordsCount(startDate: Date, endDate: Date, report: ZCReport): Int {
        val ids = HashSet<String>()
        report.groups.forEach { group ->
            group.eventRecordsMap.forEach { (day, records) ->
                if (!day.before(startOfDay(startDate)) && !day.after(endDate)) {
                    records.forEach { ids.add(it.recordId) }
                }
            }
        }
        return ids.size
    }

    /**
     * The day view's events of [date]: one for each of [records] (say a month's) that is on that day, from
     * its start to its end on that day (a record that starts before the day starts at midnight, one that
     * ends after it ends at its last minute).
     */
    fun getEventsForSelectedDate(date: Date, records: List<ZCRecord>?, context: Context, report: ZCReport): List<WeekViewEvent> {
        val dayStart = Calendar.getInstance().apply {
            time = date
            setHourToStartOfDay(this)
        }
        val dayEnd = (dayStart.clone() as Calendar).apply { setHourToEndOfDay(this) }
        return records.orEmpty().filter { record ->
            val start = report.getEventStartDate(record) ?: return@filter false
            val end = report.getEventEndDate(record)?.takeIf { !it.before(start) } ?: start
            !start.after(dayEnd.time) && !end.before(dayStart.time)
        }.mapIndexed { index, record ->
            val start = Calendar.getInstance()
            start.time = report.getEventStartDate(record) ?: dayStart.time
            val end = Calendar.getInstance()
            end.time = report.getEventEndDate(record) ?: start.time
            val timed = report.startDateField?.type == com.zoho.creator.framework.model.components.form.ZCFieldType.DATE_TIME
            if (start.before(dayStart) || !timed) start.time = dayStart.time
            if (end.after(dayEnd) || !timed || !end.after(start)) {
                end.time = if (timed && !end.after(dayEnd)) Date(start.timeInMillis + 30 * 60 * 1000) else dayEnd.time
            }
            WeekViewEvent(record.recordId.toLongOrNull() ?: index.toLong(), ZCViewUtil.stringFromHtml(record.eventTitle ?: "").toString(), start, end).apply {
                groupRecords = mutableListOf(record)
                color = ZCViewUtil.getColorCodeForString(record.eventTitleBgColor, ZCBaseUtil.getThemeColor(context))
                textColor = ZCViewUtil.getColorCodeForString(record.eventTitleTextColor, android.graphics.Color.WHITE)
            }
        }
    }

    /** A calendar report shows months, weeks and days; a timeline only its own view. */
    fun isCalendarViewSwitchSupportedForReport(type: ZCComponentType?): Boolean = type == ZCComponentType.CALENDAR

    /** The month, week and (when the report has one) day views to switch to. */
    fun showCalenderViewOptionsPopup(anchor: View, report: ZCReport, reportFragmentHelper: ReportFragmentHelper) {
        val popup = PopupMenu(anchor.context, anchor)
        val context = anchor.context
        popup.menu.add(0, 5, 0, context.getString(R.string.calendar_label_month))
        popup.menu.add(0, 6, 1, context.getString(R.string.calendar_label_week))
        if (report.isCalenderDayView) {
            popup.menu.add(0, 7, 2, context.getString(R.string.calendar_label_day))
        }
        popup.setOnMenuItemClickListener {
            report.calendarReportType = it.itemId
            (reportFragmentHelper as? CalendarReportFragmentHelper)?.switchToView(it.itemId)
            true
        }
        popup.show()
    }
}
