// Month grid adapter stand-in (the calendar's month view took this adapter from a published
// calendar sample that no registry serves): the called members only. It lays a month out in whole
// weeks from the report's first weekday, one cell a day with its number and a dot when the day has
// events, and marks today, the current date and the picked cell.
package com.examples.android.calendar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zoho.creator.ui.report.calendarreport.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CalendarAdapter(
    private val context: Context?,
    month: Calendar,
    private val events: Map<Date, *>?,
    weekStartsOn: Int,
    private val showEventIndicator: Boolean
) : BaseAdapter() {

    private val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val cellDates = ArrayList<Calendar>()
    private val monthOfGrid: Int
    private val daysWithEvents = HashSet<String>()

    /** "yyyy-MM-dd" of every cell (callers read it as a property and with getDayString()). */
    @get:JvmName("dayStrings")
    val dayString = ArrayList<String>()

    private var defaultTextColor = Color.BLACK
    private var todayTextColor = Color.BLUE
    private var selectedDayTextColor = Color.WHITE
    private var itemSelector: Drawable? = null
    private var selectionBgNeeded = false
    private var otherMonthDaysVisible = true
    private var currentDate: String? = null
    private var selectedPosition = -1

    init {
        val first = month.clone() as Calendar
        first.set(Calendar.DAY_OF_MONTH, 1)
        monthOfGrid = first.get(Calendar.MONTH)
        val firstWeekday = if (weekStartsOn in Calendar.SUNDAY..Calendar.SATURDAY) weekStartsOn else Calendar.SUNDAY
        val lead = (first.get(Calendar.DAY_OF_WEEK) - firstWeekday + 7) % 7
        val start = first.clone() as Calendar
        start.add(Calendar.DAY_OF_MONTH, -lead)
        val cells = ((lead + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7) * 7
        for (index in 0 until cells) {
            val day = start.clone() as Calendar
            day.add(Calendar.DAY_OF_MONTH, index)
            cellDates.add(day)
            dayString.add(format.format(day.time))
        }
        events?.forEach { (date, records) ->
            if (records !is Collection<*> || records.isNotEmpty()) {
                daysWithEvents.add(format.format(date))
            }
        }
    }

    fun getDayString(): ArrayList<String> = dayString

    fun setDefaultTextColorForDay(color: Int) {
        defaultTextColor = color
    }

    fun setTodayTextColor(color: Int) {
        todayTextColor = color
    }

    fun setSelectedDayTextColor(color: Int) {
        selectedDayTextColor = color
    }

    fun setItemSelectorDrawable(drawable: Drawable?) {
        itemSelector = drawable
    }

    fun setSelectionBgNeeded(needed: Boolean) {
        selectionBgNeeded = needed
    }

    fun setPreviousNextMonthDaysVisible(visible: Boolean) {
        otherMonthDaysVisible = visible
    }

    /** The date ("yyyy-MM-dd") marked as current, or null for none. */
    fun setCurrentDate(date: String?) {
        currentDate = date
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    /** The number of week rows of the month. */
    fun getMaxWeekNumber(): Int = cellDates.size / 7

    /** The day of the month of a cell, or -1 past the grid. */
    fun getDayOfMonth(position: Int): Int = cellDates.getOrNull(position)?.get(Calendar.DAY_OF_MONTH) ?: -1

    /** The cell of the current date, else of today, else of the month's first day. */
    val todayPosition: Int
        get() {
            val today = format.format(Date())
            val inMonth = { date: String? -> dayString.indices.firstOrNull { dayString[it] == date && cellDates[it].get(Calendar.MONTH) == monthOfGrid } }
            return inMonth(currentDate) ?: inMonth(today) ?: cellDates.indexOfFirst { it.get(Calendar.MONTH) == monthOfGrid }
        }

    override fun getCount() = cellDates.size

    override fun getItem(position: Int): Any = dayString[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val context = context ?: parent!!.context
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.ui_report_calendar_month_cell, parent, false)
        val dayView = view.findViewById<TextView>(R.id.ui_report_calendar_month_cell_day)
        val indicator = view.findViewById<View>(R.id.eventIndicat)
        val day = cellDates[position]
        val date = dayString[position]
        val inMonth = day.get(Calendar.MONTH) == monthOfGrid
        dayView.text = if (inMonth || otherMonthDaysVisible) day.get(Calendar.DAY_OF_MONTH).toString() else ""
        val selected = position == selectedPosition || (selectedPosition == -1 && date == currentDate)
        dayView.setTextColor(when {
            selected && selectionBgNeeded -> selectedDayTextColor
            date == format.format(Date()) -> todayTextColor
            else -> defaultTextColor
        })
        dayView.background = if (selected && selectionBgNeeded) {
            GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(todayTextColor)
            }
        } else {
            null
        }
        view.background = itemSelector
        indicator.visibility = if (showEventIndicator && (inMonth || otherMonthDaysVisible) && date in daysWithEvents) View.VISIBLE else View.INVISIBLE
        return view
    }
}
