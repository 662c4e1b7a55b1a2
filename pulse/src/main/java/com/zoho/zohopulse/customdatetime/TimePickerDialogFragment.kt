package com.zoho.zohopulse.customdatetime

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.zoho.zohopulse.customFieldsTask.TimeDialogCallBack
import java.util.Calendar

/**
 * Picks a time of day, not earlier than the minimum time when one is set; answers "HH:mm".
 * Re-created by the system, it has no callback and closes.
 */
class TimePickerDialogFragment(private val callBack: TimeDialogCallBack? = null) : DialogFragment() {
    private var minHour = 0
    private var minMinute = 0

    fun setMinTime(hour: Int, minute: Int) {
        minHour = hour
        minMinute = minute
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (callBack == null) dismiss()
        val now = Calendar.getInstance()
        return TimePickerDialog(requireContext(), { _, hour, minute -> onTimePicked(hour, minute) },
            maxOf(now[Calendar.HOUR_OF_DAY], minHour), now[Calendar.MINUTE], true)
    }

    /** Hands on the picked time, or "error" when it lies before the minimum. */
    fun onTimePicked(hour: Int, minute: Int) {
        val early = hour < minHour || (hour == minHour && minute < minMinute)
        callBack?.onFinishDialog(if (early) "error" else "%02d:%02d".format(hour, minute))
    }
}
