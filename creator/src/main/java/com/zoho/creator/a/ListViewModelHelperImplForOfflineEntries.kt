/*
 * Adapts a ReportBaseViewModel to a list of offline form entries. attachToViewModelReport stores
 * the view model, and the record queries then read the report held in its live data. The reload
 * methods post the current view again as a success Resource that keeps the previous async
 * properties. Loading more records is not supported, so both load-more methods throw.
 * attachToViewModelReport must be called before any other method, or the lateinit field is read
 * unset.
 */
package com.zoho.creator.a

import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.report.base.detailview.ListViewModelHelper
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel

class ListViewModelHelperImplForOfflineEntries : ListViewModelHelper {

    private lateinit var baseViewModel: ReportBaseViewModel<ZCReport>

    override fun attachToViewModelReport(baseViewModel: ReportBaseViewModel<*>) {
        // Unchecked cast: any report view model is treated as holding a ZCReport.
        this.baseViewModel = baseViewModel as ReportBaseViewModel<ZCReport>
    }

    override fun getReportViewModel(): ReportBaseViewModel<*> {
        return baseViewModel
    }

    override fun clearRecords() {
        // The !! throws if the live data holds no report yet.
        baseViewModel.reportFromLiveData!!.clearRecords()
    }

    override fun getRecords(): List<ZCRecord> {
        return baseViewModel.reportFromLiveData!!.records
    }

    override fun isAllRecordsLoaded(): Boolean {
        return baseViewModel.requireReportFromLiveData().isLastReached
    }

    override fun getTotalRecordsCount(): Int {
        // The count is the size of the records already loaded.
        return baseViewModel.requireReportFromLiveData().records.size
    }

    override fun updateLoadMoreRecords(records: List<ZCRecord>) {
        throw UnsupportedOperationException("Load more is not supported")
    }

    override suspend fun loadMoreRecords(loadAllRecord: Boolean, showProgress: Boolean): List<ZCRecord> {
        throw UnsupportedOperationException("Load more is not supported")
    }

    override suspend fun reloadRecords(
        isFromPullToRefresh: Boolean,
        isFromRefreshButton: Boolean,
        fromWhere : Int
    ) {
        // Fetches the current form's offlined records again before the view is reposted.
        val zcForm = ZOHOCreator.currentForm!!
        ZOHOCreator.getFormOfflinedRecords(zcForm, false)
        // Reusing the current asyncProperties keeps them across the refresh; the !! throws if the
        // live data has no value.
        val currentAsyncProperties = (baseViewModel.reportLiveData.value!! as Resource<*>).asyncProperties
        baseViewModel.reportLiveData.postValue(Resource.success(ReportBaseViewModel.ReportObjectHolder(ZOHOCreator.currentView!!, false, false), currentAsyncProperties))
    }

    override suspend fun getReloadRecords(
        refreshCache: Boolean,
        isNonFilterReload: Boolean,
    ): List<ZCRecord>? {
        val currentAsyncProperties = (baseViewModel.reportLiveData.value!! as Resource<*>).asyncProperties
        baseViewModel.reportLiveData.postValue(Resource.success(ReportBaseViewModel.ReportObjectHolder(ZOHOCreator.currentView!!, false, false), currentAsyncProperties))
        // postValue is applied later on the main thread, so these records come from the value the
        // live data holds right now.
        return baseViewModel.reportFromLiveData?.records
    }
}
