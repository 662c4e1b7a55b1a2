/*
 * Adapts a map report's view model to the list-view helper interface: each call reads the report
 * held in the view model's live data and forwards paging, reload and count requests to it, passing
 * the view model's component where the report needs it. attachToViewModelReport must run before
 * any other method, because the lateinit field stays unset until then.
 */
package com.zoho.creator.ui.report.map

import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.detailview.ListViewModelHelper
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel

class ListViewModelImplForMapReport : ListViewModelHelper {

    private lateinit var baseViewModel: ReportBaseViewModel<ZCReport>

    override fun attachToViewModelReport(baseViewModel: ReportBaseViewModel<*>) {
        this.baseViewModel = baseViewModel as ReportBaseViewModel<ZCReport>
    }

    override fun getReportViewModel(): ReportBaseViewModel<*> {
        return this.baseViewModel
    }

    override fun clearRecords() {
        // Uses the nullable getter with !!, so this throws a NullPointerException when the live
        // data holds no report.
        baseViewModel.getReportFromLiveData()!!.clearRecords()
    }

    override fun getRecords(): MutableList<ZCRecord> {
        return ZCViewUtil.getRecords(baseViewModel.requireReportFromLiveData())
    }

    override fun isAllRecordsLoaded(): Boolean {
        return baseViewModel.requireReportFromLiveData().isLastReached()
    }

    override fun getTotalRecordsCount(): Int {
        // Counts only the records the report currently holds.
        return baseViewModel.requireReportFromLiveData().getRecords().size
    }

    override suspend fun loadMoreRecords(isForced: Boolean, isInitial: Boolean): MutableList<ZCRecord>? {
        // The result of the report's loadMore is passed through unchanged and may be null; the !!
        // on zcComponent throws if the view model has no component.
        return baseViewModel.requireReportFromLiveData().loadMore(isForced, isInitial, baseViewModel.zcComponent!!)
    }

    override suspend fun reloadRecords(isDateCriteriaEdit: Boolean, isClearCriteriaEdit: Boolean, totalRecordsToBeShown: Int) {
        baseViewModel.requireReportFromLiveData().reloadRecords(isDateCriteriaEdit, isClearCriteriaEdit, baseViewModel.zcComponent!!, totalRecordsToBeShown)
    }

    override suspend fun getReloadRecords(isDateCriteriaEdit: Boolean, isClearCriteriaEdit: Boolean): MutableList<ZCRecord> {
        return baseViewModel.requireReportFromLiveData().getReloadRecords(isDateCriteriaEdit,isClearCriteriaEdit, baseViewModel.zcComponent!!)
    }

    override fun updateLoadMoreRecords(records: List<ZCRecord>) {
        // Skips adding when the given list equals the report's own record list, so passing back
        // the report's list does not append its records a second time.
        if (records != null && records != baseViewModel.requireReportFromLiveData().getRecords()) {
            baseViewModel.requireReportFromLiveData().addRecords(records)
        }
    }

}
