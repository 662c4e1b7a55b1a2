package com.zoho.creator.ui.report.calendarreport

import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCRecordAction
import com.zoho.creator.ui.report.base.interfaces.ReportFragmentContainerUIBuilderHelper
import com.zoho.creator.ui.report.base.interfaces.ReportFragmentHelper

/** What a calendar view (month, week, day) tells the calendar report screen that holds it. */
interface CalendarViewEventListener {
    fun onRecordsListUpdatedInUI()

    fun onReportDataChangeActionPerformed()

    fun setCustomNavigationMenuAction(action: ZCRecordAction?)
}

/** The host's toolbar or header around a calendar report. */
interface CalendarReportFragmentContainerUIBuilderHelper : ReportFragmentContainerUIBuilderHelper<CalendarReportCustomProperties>

/** The calendar report screen as its toolbar sees it: it also switches between month, week and day (5, 6, 7). */
interface CalendarReportFragmentHelper : ReportFragmentHelper {
    fun switchToView(viewType: Int)

    override fun getBulkActionIfBulkAction(): ZCAction? = null

    override fun onClickForBulkActionExecutionAfterSelection(zcAction: ZCAction) {}
}
