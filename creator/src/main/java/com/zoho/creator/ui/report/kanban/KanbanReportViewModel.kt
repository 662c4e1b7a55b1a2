package com.zoho.creator.ui.report.kanban

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.report.ZCKanbanColumn
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ViewModelEvent
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.report.base.actions.ZCActionUIHolder
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel
import kotlinx.coroutines.launch

/**
 * A kanban report's state: the report with its records placed in its columns, a reload of the
 * board, a column's next records and the move of a dropped record to its new column.
 */
class KanbanReportViewModel(application: Application) : ReportBaseViewModel<ZCReport>(application) {

    val zcReport: ZCReport get() = requireReportFromLiveData()

    /** The board reloaded (a custom filter, an action's result). */
    val reportRefreshEvent = MutableLiveData<ViewModelEvent<Resource<ZCReport>>>()

    /** A column's next records, placed in the columns. */
    val columnLoadMoreEvent = MutableLiveData<ViewModelEvent<Resource<ZCReport>>>()

    /** A dropped record moved to its new column on the server, then the board reloaded. */
    val recordUpdateOnDropEvent = MutableLiveData<ViewModelEvent<Resource<ZCReport>>>()

    val actionResultLiveData = MutableLiveData<ViewModelEvent<Resource<ZCActionUIHolder>>>()

    override fun onActionResult(event: ViewModelEvent<Resource<ZCActionUIHolder>>) {
        actionResultLiveData.postValue(event)
    }

    fun reloadReport(asyncProperties: AsyncProperties) {
        post(reportRefreshEvent, asyncProperties) {}
    }

    fun loadMoreRecordsForColumns(asyncProperties: AsyncProperties) {
        viewModelScope.launch {
            columnLoadMoreEvent.postValue(ViewModelEvent(Resource.loading(asyncProperties)))
            val loaded = executeAsync(getApplication(), asyncProperties, null) {
                val report = zcReport
                report.addRecords(ZOHOCreatorReportUtil.fetchRecordsPage(report, zcComponent!!, report.records.size + 1))
                report.placeKanbanRecords()
                (asyncProperties.executable as? ReloadReportExecutable)?.execute(this@KanbanReportViewModel)
                zcReport
            }
            columnLoadMoreEvent.postValue(ViewModelEvent(if (loaded != null) Resource.success(loaded, asyncProperties)
                else Resource.failure(ZCException("Unable to update the board", ZCException.GENERAL_ERROR, ""), asyncProperties)))
        }
    }

    /** Sets the dropped record's field to the value of [to]'s column on the server. */
    fun updateRecordOnDrop(from: ZCKanbanColumn, to: ZCKanbanColumn, asyncProperties: AsyncProperties) {
        val record = from.selectedRecordForUpdate ?: return
        val report = zcReport
        report.fromKanbanColumnForUpdate = from
        report.toKanbanColumnForUpdate = to
        post(recordUpdateOnDropEvent, asyncProperties) {
            ZOHOCreatorReportUtil.moveRecordToKanbanColumn(report, record, to)
        }
    }

    /** Runs [work], then the call's executable (a reload of the board by default), and posts the report to [event]. */
    private fun post(event: MutableLiveData<ViewModelEvent<Resource<ZCReport>>>, asyncProperties: AsyncProperties, work: suspend () -> Unit) {
        viewModelScope.launch {
            event.postValue(ViewModelEvent(Resource.loading(asyncProperties)))
            val report = executeAsync(getApplication(), asyncProperties, null) {
                work()
                (asyncProperties.executable as? ReloadReportExecutable ?: ReloadReportExecutable()).execute(this@KanbanReportViewModel)
                zcReport
            }
            event.postValue(ViewModelEvent(if (report != null) Resource.success(report, asyncProperties)
                else Resource.failure(ZCException("Unable to update the board", ZCException.GENERAL_ERROR, ""), asyncProperties)))
        }
    }

    /** The report's first page of records again (with its custom filter), placed in its columns. */
    internal suspend fun reloadRecordsInBackground() {
        val report = zcReport
        val records = ZOHOCreatorReportUtil.fetchRecordsPage(report, zcComponent!!, 1)
        report.clearRecords()
        report.addRecords(records)
        report.placeKanbanRecords()
    }
}
