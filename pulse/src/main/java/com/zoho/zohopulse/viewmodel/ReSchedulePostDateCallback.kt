/*
 * Receives the date chosen in a date dialog and stores it in shared integer holders. It then opens
 * the time picker with a lower bound suited to that date. The year, month and day refs are shared
 * with the time callback, which reads them once a time is picked.
 */
package com.zoho.zohopulse.viewmodel

import android.text.format.DateUtils
import com.zoho.zohopulse.customFieldsTask.DateDialogCallBack
import com.zoho.zohopulse.customdatetime.TimePickerDialogFragment
import java.util.Calendar
import java.util.Date
import kotlin.jvm.internal.Ref

class ReSchedulePostDateCallback(private var selectedYear: Ref.IntRef,
                                 private var selectedMonth: Ref.IntRef,
                                 private var selectedDate: Ref.IntRef,
                                 private var startTimePickerDialog: TimePickerDialogFragment,
                                 private var viewModel : StreamViewModel) : DateDialogCallBack {
    override fun onClearDialog() {

    }

    override fun onFinishDialog(date: Date) {
        val cal = Calendar.getInstance()
        cal.time = date
        val year = cal[Calendar.YEAR]
        val month = cal[Calendar.MONTH]
        val dayOfMonth = cal[Calendar.DATE]
        selectedYear.element = year
        // Calendar months run from 0 to 11, so the stored month is 1-based. For example, March (2)
        // is stored as 3.
        selectedMonth.element = month + 1
        selectedDate.element = dayOfMonth
        if (DateUtils.isToday(date.time)) {
            // For today the earliest pickable time is one minute past the current minute; at
            // minute 59 the minute becomes 0 with the next hour.
            val min = if (Calendar.getInstance().get(Calendar.MINUTE) == 59)
            {
                0
            }
            else
            {
                Calendar.getInstance().get(Calendar.MINUTE)+1
            }
            // For example, at 14:30 today the minimum becomes 14:31, and at 14:59 the minute wraps
            // to 0 and the hour rises by one, giving 15:00.
            startTimePickerDialog.setMinTime(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + (if (min == 0) 1 else 0),min)
        } else {
            // Any day other than today allows the full range from midnight.
            startTimePickerDialog.setMinTime(0,0)
        }
        // The picker is opened only if it is not already added, so the same fragment is not shown
        // twice. If openFragment is null, nothing opens.
        if (!startTimePickerDialog.isAdded) {
            viewModel.openFragment?.invoke(null, startTimePickerDialog)
        }
    }
}
