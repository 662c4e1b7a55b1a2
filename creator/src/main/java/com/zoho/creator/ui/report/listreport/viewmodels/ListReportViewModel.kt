package com.zoho.creator.ui.report.listreport.viewmodels

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ViewModelEvent
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.report.base.RecordsCountViewModel
import com.zoho.creator.ui.report.base.actions.ListReportZCActionUIHolder
import com.zoho.creator.ui.report.base.actions.ZCActionUIHolder
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel

/** A list report's state: the report with its pages of records, its count and its actions' results. */
open class ListReportViewModel(application: Application) : ReportBaseViewModel<ZCReport>(application) {

    /** The count shared by the screens of one activity (the summary pages through the same records). */
    var recordsCountViewModel: RecordsCountViewModel? = null

    @get:JvmName("actionResultLiveDataValue")
    val actionResultLiveData = MutableLiveData<ViewModelEvent<Resource<ListReportZCActionUIHolder>>>()
    fun getActionResultLiveData() = actionResultLiveData

    @Suppress("UNCHECKED_CAST")
    override fun onActionResult(event: ViewModelEvent<Resource<ZCActionUIHolder>>) {
        actionResultLiveData.postValue(event as ViewModelEvent<Resource<ListReportZCActionUIHolder>>)
    }

    override fun provideZCActionUIHolder(zcAction: ZCAction, actionUrl: List<String>, actionResult: ZCActionResult?): ZCActionUIHolder {
        return ListReportZCActionUIHolder(zcAction, actionUrl, actionResult)
    }

    /** The next page of records; they come to [recordsUpdated]. */
    fun loadMoreRecords(isNetworkAvailable: Boolean, asyncProperties: AsyncProperties) {
        postRecords(asyncProperties) { loadMoreRecordsInBackground(this, isNetworkAvailable) }
    }

    /** After an action changed records on the server, the first page again. */
    fun onReportActionsExecuted(asyncProperties: AsyncProperties) {
        clearRecords()
        fetchRecords(true, asyncProperties)
    }
}

/** A table report's state: a list report's. */
open class TableViewListReportViewModel(application: Application) : ListReportViewModel(application)
