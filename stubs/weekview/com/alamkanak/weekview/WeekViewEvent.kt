// Week view stand-in (the calendar's day view was built against a changed copy of the week view
// library whose members no published version has): an event of the day, with the records it
// stands for.
package com.alamkanak.weekview

import java.util.Calendar

class WeekViewEvent(
    val id: Long,
    var name: String?,
    var startTime: Calendar,
    var endTime: Calendar
) {
    /** The records shown by this block: one, or several when they didn't fit side by side. */
    var groupRecords: MutableList<Any?> = ArrayList()
    var color: Int = 0
    var textColor: Int = 0
    var isAllDay = false
}

/** Turns dates and hours into the texts of the view's header and time column. */
interface DateTimeInterpreter {
    fun interpretDate(date: Calendar): String

    fun interpretTime(hour: Int): String
}

object MonthLoader {
    /** Asked for a month's events; a view whose events are handed in with setEventsList needn't answer. */
    interface MonthChangeListener {
        fun onMonthChange(newYear: Int, newMonth: Int): List<WeekViewEvent>? = null
    }
}
