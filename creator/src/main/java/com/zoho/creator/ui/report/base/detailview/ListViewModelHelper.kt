package com.zoho.creator.ui.report.base.detailview

import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel

/**
 * The records a record summary pages through, as the screen that opened it holds them (a list
 * report's records, a map's records at one place, offline entries). The summary names its class
 * in the LIST_VIEW_MODEL_HELPER extra; it must have a no-argument constructor.
 */
interface ListViewModelHelper {
    fun attachToViewModelReport(baseViewModel: ReportBaseViewModel<*>)

    fun getReportViewModel(): ReportBaseViewModel<*>

    fun clearRecords()

    fun getRecords(): List<ZCRecord>

    fun isAllRecordsLoaded(): Boolean

    fun getTotalRecordsCount(): Int

    /** Adds the records of a page loaded after those held. */
    fun updateLoadMoreRecords(records: List<ZCRecord>)

    suspend fun loadMoreRecords(isForced: Boolean, isInitial: Boolean): List<ZCRecord>?

    suspend fun reloadRecords(isDateCriteriaEdit: Boolean, isClearCriteriaEdit: Boolean, totalRecordsToBeShown: Int)

    suspend fun getReloadRecords(isDateCriteriaEdit: Boolean, isClearCriteriaEdit: Boolean): List<ZCRecord>?
}
