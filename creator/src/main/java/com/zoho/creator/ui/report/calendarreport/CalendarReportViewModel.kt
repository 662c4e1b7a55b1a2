package com.zoho.creator.ui.report.calendarreport

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ViewModelEvent
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.report.base.actions.ZCActionUIHolder
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * A calendar report's state: the report with the records of the month shown, placed on their days,
 * the day the calendar shows ([cal]) and its actions' results.
 */
class CalendarReportViewModel(application: Application) : ReportBaseViewModel<ZCReport>(application) {

    /** The day the calendar shows; the month of its records follows it. */
    var cal: GregorianCalendar = GregorianCalendar()

    val zcReport: ZCReport get() = requireReportFromLiveData()

    val actionResultLiveData = MutableLiveData<ViewModelEvent<Resource<CalendarReportZCActionUIHolder>>>()

    @Suppress("UNCHECKED_CAST")
    override fun onActionResult(event: ViewModelEvent<Resource<ZCActionUIHolder>>) {
        actionResultLiveData.postValue(event as ViewModelEvent<Resource<CalendarReportZCActionUIHolder>>)
    }

    override fun provideZCActionUIHolder(zcAction: ZCAction, actionUrl: List<String>, actionResult: ZCActionResult?): ZCActionUIHolder {
        return CalendarReportZCActionUIHolder(zcAction, actionUrl, actionResult)
    }

    override suspend fun actionsToBeDoneInAsyncAfterReportFetch(reportObj: ReportObjectHolder<ZCReport>) {
        loadMonth(reportObj.report)
    }

    /** The records of [cal]'s month again, placed on their days; they come to [recordsUpdated]. */
    override fun fetchRecords(isNetworkAvailable: Boolean, asyncProperties: AsyncProperties) {
        postRecords(asyncProperties) {
            val report = requireReportFromLiveData()
            loadMonth(report)
            report.records
        }
    }

    private fun loadMonth(report: ZCReport) {
        if (report.calendarInstance == null) {
            report.calendarInstance = cal
        }
        report.loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), true, zcComponent!!)
    }
}

/** A calendar action's result, with the records it acted on. */
class CalendarReportZCActionUIHolder(action: ZCAction, actionUrls: List<String>, actionResult: ZCActionResult?) :
    ZCActionUIHolder(action, actionUrls, actionResult)
