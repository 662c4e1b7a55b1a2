/*
 * Adapts a report view model to ListViewModelHelper by delegating every call to the ZCReport held
 * in the view model's live data. attachToViewModelReport must run first; until then the lateinit
 * field throws on access.
 */
package com.zoho.creator.ui.report.base

import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.report.base.detailview.ListViewModelHelper
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel

/** A record summary opened from a list report: it pages through the report's records, loading more pages from the server. */
class ListViewModelHelperImplForListReport : ListViewModelHelper {

    private lateinit var baseViewModel: ReportBaseViewModel<*>

    private val report: ZCReport
        get() = baseViewModel.requireReportFromLiveData() as ZCReport

    override fun attachToViewModelReport(baseViewModel: ReportBaseViewModel<*>) {
        this.baseViewModel = baseViewModel
    }

    override fun getReportViewModel(): ReportBaseViewModel<*> = baseViewModel

    override fun clearRecords() {
        report.clearRecords()
    }

    /**
     * Unlike the other members, this uses a safe cast and gives an empty list before a report is
     * loaded.
     */
    override fun getRecords(): List<ZCRecord> = (baseViewModel.reportFromLiveData as? ZCReport)?.records ?: emptyList()

    override fun isAllRecordsLoaded(): Boolean = report.isLastReached

    /**
     * A negative total falls back to the loaded count, e.g. -1 with 25 records loaded gives 25.
     */
    override fun getTotalRecordsCount(): Int = report.totalNoOfRecords.takeIf { it >= 0 } ?: report.records.size

    override fun updateLoadMoreRecords(records: List<ZCRecord>) {
        // Skips the add when passed the report's own list, which would otherwise append its
        // records to itself.
        if (records !== report.records) {
            report.addRecords(records)
        }
    }

    /**
     * These calls need the view model's zcComponent; null throws NullPointerException.
     */
    override suspend fun loadMoreRecords(isForced: Boolean, isInitial: Boolean): List<ZCRecord>? =
        report.loadMore(isForced, isInitial, baseViewModel.zcComponent!!)

    override suspend fun reloadRecords(isDateCriteriaEdit: Boolean, isClearCriteriaEdit: Boolean, totalRecordsToBeShown: Int) {
        report.reloadRecords(isDateCriteriaEdit, isClearCriteriaEdit, baseViewModel.zcComponent!!, totalRecordsToBeShown)
    }

    override suspend fun getReloadRecords(isDateCriteriaEdit: Boolean, isClearCriteriaEdit: Boolean): List<ZCRecord>? =
        report.getReloadRecords(isDateCriteriaEdit, isClearCriteriaEdit, baseViewModel.zcComponent!!)
}
