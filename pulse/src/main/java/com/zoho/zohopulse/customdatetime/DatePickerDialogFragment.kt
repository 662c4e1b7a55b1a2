package com.zoho.zohopulse.customdatetime

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.zoho.zohopulse.customFieldsTask.DateDialogCallBack
import java.util.Calendar

/** Picks a date from today on; re-created by the system, it has no callback and closes. */
class DatePickerDialogFragment(private val callBack: DateDialogCallBack? = null) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (callBack == null) dismiss()
        val now = Calendar.getInstance()
        return DatePickerDialog(requireContext(), { _, year, month, day -> onDatePicked(year, month, day) },
            now[Calendar.YEAR], now[Calendar.MONTH], now[Calendar.DAY_OF_MONTH]).apply { datePicker.minDate = now.timeInMillis - 1000 }
    }

    /** Hands on the picked day ([month] counts from 0). */
    fun onDatePicked(year: Int, month: Int, day: Int) {
        callBack?.onFinishDialog(Calendar.getInstance().apply { set(year, month, day) }.time)
    }
}
