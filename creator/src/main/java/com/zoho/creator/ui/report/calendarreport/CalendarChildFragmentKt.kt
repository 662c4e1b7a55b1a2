/*
 * Base fragment for child views of a calendar report, all sharing the parent fragment's
 * CalendarReportViewModel. Once the report loads successfully it builds an action handler, and
 * every successful record update makes the subclass redraw through refreshUI. A date-time picker
 * lets the user jump to a date: it redraws when the date stays in the loaded month and refetches
 * records when it leaves it. Activity results are sorted by request code into a redraw, a refetch
 * or both, with a data-change event sent to the listener first where needed.
 */
package com.zoho.creator.ui.report.calendarreport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt.resolveColor
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

abstract class CalendarChildFragmentKt : ZCFragment() {
    private lateinit var mActivity: ZCBaseActivity
    private lateinit var viewModel: CalendarReportViewModel
    internal var actionHandler: ReportActionHandler? = null
    lateinit var customProperties: CalendarReportCustomProperties
    abstract fun refreshUI()
    abstract fun getCurrentTotalRecordCount(): Int

    internal var calenderViewEventListener: CalendarViewEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity as ZCBaseActivity
        // The view model is scoped to the parent fragment, so the parent and its children all see
        // the same records and calendar state; this cast throws when there is no parent fragment.
        viewModel = (parentFragment as Fragment).let { ViewModelProvider(it)[CalendarReportViewModel::class.java] }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are tied to viewLifecycleOwner, so they are added with each new view and
        // dropped when that view is destroyed.
        initializeObservers()
    }

    private fun initializeObservers() {
        viewModel.reportLiveData.observe(viewLifecycleOwner) {
            when (it.status) {
                ResourceStatus.SUCCESS -> {
                    val holder = it.data!!
                    // The handler stays null until the first successful load and is rebuilt on
                    // every later success.
                    actionHandler = provideActionHandler(viewModel.zcComponent, holder.report as ZCReport)
                }
                else -> {}
            }
        }
        viewModel.recordsUpdated.observe(viewLifecycleOwner) {
            // Only SUCCESS triggers a redraw; all other states are ignored here.
            when (it.peekContent().status) {
                ResourceStatus.SUCCESS -> {
                    refreshUI()
                }
                else -> {}
            }
        }
    }

    /**
     * The default handler needs the parent to be a CalendarReportFragment; subclasses may override
     * to supply another handler.
     */
    protected open fun provideActionHandler(zcComponent: ZCComponent?, zcReport: ZCReport): ReportActionHandler {
        return CalendarReportActionHandler(
            requireActivity() as ZCBaseActivity,
            this,
            zcComponent,
            zcReport,
            parentFragment as CalendarReportFragment
        )
    }

    /**
     * Does nothing for a null header; the view with id titleCal gets the title color and both
     * month arrows get the icon color.
     */
    protected open fun customizeHeaderLayout(headerulayout: View?) {
        if (headerulayout == null) {
            return
        }
        headerulayout.setBackgroundColor(customProperties.headerBackgroundColor.resolveColor(mActivity))
        val calendar_prev_mnth_icon = headerulayout.findViewById(R.id.titleCal) as ZCCustomTextView
        calendar_prev_mnth_icon.setTextColor(customProperties.headerTitleColor.resolveColor(mActivity))

        val calendar_today_mnth_holiday_icon = headerulayout.findViewById(R.id.calendar_prev_mnth_icon) as ZCCustomTextView
        calendar_today_mnth_holiday_icon.setTextColor(customProperties.headerIconsColor.resolveColor(mActivity))
        val calendar_next_mnth_icon = headerulayout.findViewById(R.id.calendar_next_mnth_icon) as ZCCustomTextView
        calendar_next_mnth_icon.setTextColor(customProperties.headerIconsColor.resolveColor(mActivity))
        ViewCompat.setElevation(headerulayout, customProperties.headerViewElevation)
    }

    protected fun showSwitchDateTimePickerDialog() {
        val activity = activity ?: return
        val report = viewModel.reportFromLiveData

        val cancelTxt = getString(R.string.ui_label_cancel).uppercase(Locale.ROOT)
        val okTxt = getString(R.string.ui_label_set).uppercase(Locale.ROOT)
        // An existing picker found under the shared tag is reused, so a second dialog is not
        // stacked; otherwise a new one is made with an empty title.
        val dateTimeFragment = activity.supportFragmentManager.findFragmentByTag(TAG_DATETIME_FRAGMENT) as
                SwitchDateTimeDialogFragment? ?: SwitchDateTimeDialogFragment.newInstance("", okTxt, cancelTxt, ZCBaseUtil.getThemeColor(activity))
        dateTimeFragment.setAlertStyle(R.style.DialogThemeForDateTimePicker)
        val myDateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.US)
        dateTimeFragment.startAtCalendarView()
        dateTimeFragment.set24HoursMode(true)
        dateTimeFragment.setDateField(true)
        val calendar = Calendar.getInstance()
        var date: Date? = null
        // With a report, the picker starts at the report's calendarInstance; without one, it
        // starts at the current time.
        if (report != null) {
            date = report.calendarInstance?.time
        } else {
            date = calendar.time
        }
        // Formatting to dd-MMM-yyyy and parsing back drops the time of day, so 14:35:20 becomes
        // 00:00:00 of the same day and the hour, minute and second read below are zero. Locale.US
        // keeps the month abbreviation parseable.
        var dateString = myDateFormat.format(date)
        if (dateString.isNotEmpty()) {
            try {
                val today = myDateFormat.parse(dateString) as Date
                calendar.time = today
            } catch (e: ParseException) {
                Log.e("CalendarChildFrag",e.message?:"")
            }
        }
        val calendarYear = calendar.get(GregorianCalendar.YEAR)
        val calendarMonth = calendar.get(GregorianCalendar.MONTH)
        val calendarDay = calendar.get(GregorianCalendar.DAY_OF_MONTH)
        val calendarHour = calendar.get(GregorianCalendar.HOUR_OF_DAY)
        val calendarMinute = calendar.get(GregorianCalendar.MINUTE)
        val calendarSecond = calendar.get(GregorianCalendar.SECOND)
        val defaultTime = GregorianCalendar(calendarYear, calendarMonth, calendarDay, calendarHour, calendarMinute, calendarSecond).time
        dateTimeFragment.setDefaultDateTime(defaultTime)
        // The dialog is shown only when it is not already showing and the activity is not
        // finishing.
        if (dateTimeFragment.dialog == null && !(activity as ZCBaseActivity).isFinishing) {
            dateTimeFragment.show((activity as ZCBaseActivity).supportFragmentManager, TAG_DATETIME_FRAGMENT)
        }
        dateTimeFragment.setShowError(true)
        dateTimeFragment.setOnButtonClickListener(object : SwitchDateTimeDialogFragment.OnButtonClickListener {
            override fun onPositiveButtonClick(date: Date) {
                // The picked date is acted on only when the positive button's text matches the Set
                // label.
                if (ZCBaseUtil.isTranslatedStringEquals(dateTimeFragment.positiveButtonText, activity.getString(R.string.ui_label_set), true)) {
                    if (report == null) {
                        dateTimeFragment.dismiss()
                        return
                    }
                    val c = Calendar.getInstance()
                    c.time = date
                    report?.calendarInstance = c
                    // viewModel.cal gets a clone, so later changes to it leave
                    // report.calendarInstance untouched.
                    val clone = report!!.calendarInstance!!.clone() as GregorianCalendar
                    viewModel.cal = clone
                    // recordsMonthYear.one is compared with Calendar.MONTH and .two with
                    // Calendar.YEAR. If month 2 is loaded and month 3 is picked in the same year,
                    // records are fetched; picking a day within month 2 only redraws.
                    if (report.recordsMonthYear != null) {
                        // Records are loaded per month; fetch again when the picked date leaves the loaded month
                        if (viewModel.cal.get(GregorianCalendar.MONTH) < (report.recordsMonthYear?.one)!!
                            || viewModel.cal.get(GregorianCalendar.MONTH) > (report.recordsMonthYear?.one)!!
                            || viewModel.cal.get(GregorianCalendar.YEAR) < (report.recordsMonthYear?.two)!!
                            || viewModel.cal.get(GregorianCalendar.YEAR) > (report.recordsMonthYear?.two)!!
                        ) {
                            // The redraw for fetched records comes later, through the
                            // recordsUpdated observer.
                            viewModel.fetchRecords(
                                ZCBaseUtil.isNetworkAvailable(activity),
                                viewModel.asyncProperties { }
                            )
                        } else {
                            refreshUI()
                        }
                    } else {
                        refreshUI()
                    }
                    dateTimeFragment.dismiss()
                }
            }

            override fun onNegativeButtonClick(date: Date) {
                dateTimeFragment.dismiss()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The container gets the first chance at the result; when it reports it handled the
        // result, nothing below runs.
        if (fragmentContainer?.interceptOnActivityResult(
                requestCode,
                resultCode,
                data
            ) == true
        ) {
            return
        }
        when (requestCode) {
            // On RESULT_OK with OPENURL_AND_FINISH_THIS set, the returned intent is started and
            // the host activity closes. Otherwise a data-change event is sent and the view
            // redraws. Non-OK results still redraw.
            10,
            23 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getBooleanExtra("OPENURL_AND_FINISH_THIS", false)) {
                        mActivity.startActivity(data)
                        mActivity.finish()
                    } else {
                        dispatchReportDataChangeActionEvent()
                        refreshUI()
                    }
                } else {
                    refreshUI()
                }
              }

            // These codes refetch only on RESULT_OK and send no data-change event.
            11,
            13,
            14,
            22 -> {
                if (resultCode == Activity.RESULT_OK) {
                    initiateReportReport()
                }
            }
            // These codes send the data-change event before refetching, and only on RESULT_OK.
            15,
            16 -> {
                if (resultCode == Activity.RESULT_OK) {
                    dispatchReportDataChangeActionEvent()
                    initiateReportReport()
                }
            }
            // For these codes the global current component, application and view are reset from
            // the view model whatever the result code is. The refetch is skipped only when the
            // result is marked isCancelledOpenUrl.
            21, 25 -> {
                ZOHOCreator.setCurrentComponent(viewModel.zcComponent)
                ZOHOCreator.setCurrentApplication(viewModel.zcApp)
                ZOHOCreator.setCurrentView(viewModel.reportFromLiveData)
                if (data == null || !data.getBooleanExtra("isCancelledOpenUrl", false)) {
                    dispatchReportDataChangeActionEvent()
                    initiateReportReport()
                }
            }
        }
    }

    /**
     * Starts a record fetch with the current network state; the result comes back through the
     * observers set in initializeObservers.
     */
    private fun initiateReportReport() {
        val asyncProperties = viewModel.asyncProperties { }
        viewModel.fetchRecords(
            ZCBaseUtil.isNetworkAvailable(getActivity()),
            asyncProperties
        )
    }

    /**
     * Without a listener this does nothing.
     */
    private fun dispatchReportDataChangeActionEvent() {
        if (calenderViewEventListener != null) {
            calenderViewEventListener?.onReportDataChangeActionPerformed()
        }
    }

    companion object {
        /**
         * The same tag is used to look up and to show the picker, which is how an open picker is
         * found again.
         */
        const val TAG_DATETIME_FRAGMENT = "TAG_DATETIME_FRAGMENT"
    }
}
