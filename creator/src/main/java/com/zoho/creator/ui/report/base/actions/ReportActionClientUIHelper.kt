package com.zoho.creator.ui.report.base.actions

import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.report.base.model.ReportUIAction
import com.zoho.creator.ui.report.base.model.UIActionInfo

/** The screen that runs the actions a [ReportActionHandler] hands it. */
interface ReportActionClientUIHelper {
    fun executeReportActionAsync(action: ZCAction)

    fun executeReportActionAsync(action: ZCAction, records: List<ZCRecord>)

    fun showOptionForBulkSelection(action: ZCAction)

    fun executeReportUIActionAsync(action: ReportUIAction, actionInfo: UIActionInfo) {
    }

    /** The ListViewModelHelper class the record summary pages through (null: the list report's). */
    fun getListViewModelHelperClass(): String? = null

    /** The position of the record among those the summary pages through. */
    fun getCurrentRecordPositionInDetailView(zcReport: ZCReport, zcRecord: ZCRecord): Int = zcReport.records.indexOf(zcRecord)
}

/** Lets a screen take an action before the handler runs it (true: taken). */
interface ReportActionClientInterceptor {
    fun handleAction(action: ZCAction): Boolean

    fun handleAction(action: ZCAction, records: List<ZCRecord>): Boolean
}
