// Date-time picker stand-in (the switch date-time dialog the calendar uses is not served): the
// called members only. A dialog with a date picker (and a time picker unless only the date is
// asked for), opened at the default date; its buttons hand the picked date to the listener.
package com.kunzisoft.switchdatetime

import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import java.util.Date

class SwitchDateTimeDialogFragment : DialogFragment() {

    interface OnButtonClickListener {
        fun onPositiveButtonClick(date: Date)

        fun onNegativeButtonClick(date: Date)
    }

    private var alertStyle = 0
    private var is24Hours = false
    private var dateOnly = false
    private var defaultDate: Date = Date()
    private var listener: OnButtonClickListener? = null
    private var datePicker: DatePicker? = null
    private var timePicker: TimePicker? = null

    val positiveButtonText: String get() = requireArguments().getString(POSITIVE, "")

    fun setAlertStyle(style: Int) {
        alertStyle = style
    }

    /** Opens on the calendar (the only view this picker has). */
    fun startAtCalendarView() {}

    fun set24HoursMode(is24Hours: Boolean) {
        this.is24Hours = is24Hours
    }

    /** Only the date is picked. */
    fun setDateField(dateOnly: Boolean) {
        this.dateOnly = dateOnly
    }

    fun setDefaultDateTime(date: Date) {
        defaultDate = date
    }

    fun setShowError(show: Boolean) {}

    fun setOnButtonClickListener(listener: OnButtonClickListener?) {
        this.listener = listener
    }

    /** The date and time shown in the pickers. */
    fun pickedDate(): Date {
        val calendar = Calendar.getInstance()
        calendar.time = defaultDate
        datePicker?.let { calendar.set(it.year, it.month, it.dayOfMonth) }
        timePicker?.let {
            calendar.set(Calendar.HOUR_OF_DAY, it.hour)
            calendar.set(Calendar.MINUTE, it.minute)
        }
        return calendar.time
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val calendar = Calendar.getInstance()
        calendar.time = defaultDate
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        datePicker = DatePicker(context).apply {
            init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null)
        }
        content.addView(datePicker)
        if (!dateOnly) {
            timePicker = TimePicker(context).apply {
                setIs24HourView(is24Hours)
                hour = calendar.get(Calendar.HOUR_OF_DAY)
                minute = calendar.get(Calendar.MINUTE)
            }
            content.addView(timePicker)
        }
        val arguments = requireArguments()
        val builder = if (alertStyle != 0) AlertDialog.Builder(context, alertStyle) else AlertDialog.Builder(context)
        arguments.getString(TITLE)?.takeIf { it.isNotEmpty() }?.let { builder.setTitle(it) }
        val dialog = builder.setView(content)
            .setPositiveButton(arguments.getString(POSITIVE), null)
            .setNegativeButton(arguments.getString(NEGATIVE), null)
            .create()
        dialog.setOnShowListener {
            // The listener decides whether the dialog closes, so the buttons don't dismiss by themselves.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { listener?.onPositiveButtonClick(pickedDate()) }
            // With no listener this button dismisses the dialog, while the positive one then does
            // nothing; in the library both buttons close the dialog after calling the listener, as
            // plain AlertDialog buttons do.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                listener?.onNegativeButtonClick(pickedDate()) ?: dismiss()
            }
            val themeColor = arguments.getInt(THEME_COLOR)
            if (themeColor != 0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor)
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(themeColor)
            }
        }
        return dialog
    }

    companion object {
        private const val TITLE = "title"
        private const val POSITIVE = "positive"
        private const val NEGATIVE = "negative"
        private const val THEME_COLOR = "themeColor"

        @JvmStatic
        fun newInstance(title: String, positiveButton: String, negativeButton: String, themeColor: Int): SwitchDateTimeDialogFragment {
            val fragment = SwitchDateTimeDialogFragment()
            fragment.arguments = Bundle().apply {
                putString(TITLE, title)
                putString(POSITIVE, positiveButton)
                putString(NEGATIVE, negativeButton)
                putInt(THEME_COLOR, themeColor)
            }
            return fragment
        }
    }
}
