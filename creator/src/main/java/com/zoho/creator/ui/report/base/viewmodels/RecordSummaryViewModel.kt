/*
 * View model behind a record summary screen. It keeps the loaded records in a ListViewModelHelper
 * that is created by reflection from a class name. It loads, reloads and pages records, fetches a
 * subform's report holder, and runs report and UI actions. Each async step posts a loading
 * Resource and then a success or failure Resource to LiveData. setListViewModelHelper must run
 * before record counts, loading more, adding records or running actions, because those members
 * dereference the helper with !!. After actions run, onReportActionsExecuted refreshes either the
 * subform summary or the full record list.
 */
package com.zoho.creator.ui.report.base.viewmodels

import android.app.Application

import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCNotificationRecordInfo
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.SubFormReportProperties
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCBaseReport
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ViewModelEvent
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.report.base.actions.SummaryZCActionUIHolder
import com.zoho.creator.ui.report.base.actions.ZCActionUIHolder
import com.zoho.creator.ui.report.base.detailview.ListViewModelHelper
import com.zoho.creator.ui.report.base.model.ReportUIAction
import com.zoho.creator.ui.report.base.model.UIActionInfo

import kotlinx.coroutines.launch

class RecordSummaryViewModel(application: Application) : ReportBaseViewModel<ZCBaseReport>(application) {

    /**
     * Stays null until setListViewModelHelper runs; it holds the records and paging state for this
     * screen.
     */
    private var listViewModelHelper : ListViewModelHelper? = null
    var subFormReportProperties : SubFormReportProperties? = null
    var currentRecordViewPosition : Int = 0
    /**
     * Set by callers. When it is non-null, onReportActionsExecuted re-fetches the subform summary
     * from it instead of reloading the full record list.
     */
    var subformDataModel : SubformDataModel? = null

    // Instantiates the helper by its class name and binds it to this view model
    fun setListViewModelHelper(className: String){
        // The named class needs a public no-argument constructor and must implement
        // ListViewModelHelper, or reflection or the cast throws here. Calling this again replaces
        // the previous helper along with its records.
        listViewModelHelper = Class.forName(className).newInstance() as ListViewModelHelper
        listViewModelHelper!!.attachToViewModelReport(this)
    }

    /**
     * Returns the LiveData at once and fills it later from the coroutine. This method posts
     * success only for a non-null result, so a null lookup adds no success value.
     */
    fun fetchNotificationDetails(rfid: String, workSpaceName: String, asyncProperties: AsyncProperties): MutableLiveData<Resource<ZCNotificationRecordInfo>> {
        val data = MutableLiveData<Resource<ZCNotificationRecordInfo>>()
        viewModelScope.launch {
            val zcNotificationRecordInfo = executeAsync(getApplication(), asyncProperties, data) {
                ZOHOCreator.getRecordInfoFromRefId(rfid, workSpaceName)
            }
            if (zcNotificationRecordInfo != null) {
                data.postValue(Resource.success(zcNotificationRecordInfo, asyncProperties))
            }
        }
        return data
    }

    val records: List<ZCRecord> get() {
        // Gives a fresh empty list rather than throwing when no helper is attached.
        return listViewModelHelper?.getRecords() ?: ArrayList()
    }

    val isAllRecordsLoaded: Boolean get() {
        // The && short-circuits, so with no report in the LiveData this returns false without
        // touching the helper. With a report present, the helper must already be set.
        return (getReportFromLiveData() != null) && listViewModelHelper!!.isAllRecordsLoaded()
    }

    fun getTotalRecordsCount(): Int {
        // With no report this returns 0 without touching the helper. Otherwise the helper must be
        // set.
        return if (getReportFromLiveData() == null) 0 else listViewModelHelper!!.getTotalRecordsCount()
    }

    /**
     * Called only from onReportActionsExecuted, which passes isReload = true. It posts loading
     * first, then success with the records or failure with a ZCException. Other exception types
     * are not caught here.
     */
    private fun fetchRecords(isNetWorkAvailable: Boolean, asyncProperties: AsyncProperties,
                             isReload: Boolean) {
        viewModelScope.launch {
            recordsUpdated.postValue(ViewModelEvent(Resource.loading(asyncProperties)))
            try {
                val records = executeAsync(getApplication(), asyncProperties, null) {
                    loadRecordsInBackground(isReload, this@RecordSummaryViewModel, isNetWorkAvailable)
                }
                recordsUpdated.postValue(ViewModelEvent(Resource.success(records, asyncProperties)))
            } catch (exception : ZCException) {
                recordsUpdated.postValue(ViewModelEvent(Resource.failure(exception, asyncProperties)))
            }
        }
    }


    /**
     * Unpacks the model's fields into the private overload, in that overload's parameter order.
     */
    fun fetchSubFormRecordSummary(subformDataModel: SubformDataModel,
                                  asyncProperties: AsyncProperties) {
        fetchSubFormRecordSummary(subformDataModel.appLinkName, subformDataModel.viewLinkName,
            subformDataModel.viewComponentId, subformDataModel.recordId,
            subformDataModel.isLinkedSubform, subformDataModel.isNetworkAvailable,
            subformDataModel.baseViewLinkName, subformDataModel.baseReport, subformDataModel.isInlineSubform,
            subformDataModel.baseRecordId, subformDataModel.baseAppLinkName,
            subformDataModel.subformField, asyncProperties)
    }

    /**
     * baseRecordId and baseAppLinkName are nullable here, but SubformDataModel always supplies
     * non-null values.
     */
    private fun fetchSubFormRecordSummary(appLinkName: String, viewLinkName: String, viewComponentId: Long,
                                          recordId: String, isLinkedSubform: Boolean, isNetworkAvailable: Boolean,
                                          baseViewLinkName: String, baseReport: ZCReport,
                                          isInlineSubform: Boolean, baseRecordId: String?,
                                          baseAppLinkName: String?, subformField: ZCField, asyncProperties: AsyncProperties) {

        viewModelScope.launch {
            val resultHolder = executeAsync(getApplication(), asyncProperties) {
                buildSubFormReportHolder(this@RecordSummaryViewModel, subformField,
                    asyncProperties, appLinkName, viewLinkName, viewComponentId, recordId,
                    isLinkedSubform, isNetworkAvailable, baseViewLinkName, baseReport,
                    isInlineSubform, baseRecordId, baseAppLinkName)
            }
            if(resultHolder != null) {
                // The holder goes to reportLiveData, the same stream a normal report fetch feeds.
                // A null result posts nothing, so observers keep their previous value.
                reportLiveData.postValue(Resource.success(resultHolder, asyncProperties))
            }
        }
    }

    /**
     * Follows the same loading, success and failure sequence as fetchRecords, but asks
     * loadMoreRecordsInBackground for the next page instead of a reload.
     */
    fun loadMoreRecords(isNetWorkAvailable : Boolean, asyncProperties : AsyncProperties) {
        viewModelScope.launch {
            recordsUpdated.postValue(ViewModelEvent(Resource.loading(asyncProperties)))
            try {
                val records = executeAsync(getApplication(), asyncProperties, null) {
                    loadMoreRecordsInBackground(this@RecordSummaryViewModel, isNetWorkAvailable)
                }
                recordsUpdated.postValue(ViewModelEvent(Resource.success(records, asyncProperties)))
            } catch (exception : ZCException) {
                recordsUpdated.postValue(ViewModelEvent(Resource.failure(exception, asyncProperties)))
            }
        }
    }

    @WorkerThread
    override suspend fun actionsToBeDoneInAsyncAfterReportFetch(reportObj: ReportObjectHolder<ZCBaseReport>) {
    }

    /**
     * Holds everything needed to rebuild a subform summary, so onReportActionsExecuted can repeat
     * the fetch after an action.
     */
    class SubformDataModel(val appLinkName: String, val viewLinkName: String, val viewComponentId: Long,
                          val recordId: String, val isLinkedSubform: Boolean, val isNetworkAvailable: Boolean,
                          val baseViewLinkName: String, val baseReport: ZCReport,
                          val isInlineSubform: Boolean, val baseRecordId: String,
                          val baseAppLinkName: String, val subformField: ZCField)

    @WorkerThread
    override fun executeActionInBackground(zcAction: ZCAction, selectedRecordIds: List<ZCRecord>,
                                                 asyncProperties : AsyncProperties, isNetworkAvailable : Boolean) {
        viewModelScope.launch {
            actionResultLiveData.postValue(ViewModelEvent(Resource.loading(asyncProperties)))
            // Clears the helper's records before the action runs, so records stays empty until
            // something reloads them, such as onReportActionsExecuted.
            listViewModelHelper!!.clearRecords()
            try {
                val actionContainer = executeAsync(getApplication(), asyncProperties, null) {
                    buildActionUiHolder(this@RecordSummaryViewModel, zcAction, selectedRecordIds,
                        isNetworkAvailable)
                }
                actionResultLiveData.postValue(ViewModelEvent(Resource.success(actionContainer, asyncProperties)))
            } catch (exception : ZCException) {
                actionResultLiveData.postValue(ViewModelEvent(Resource.failure(exception, asyncProperties)))
            }
        }
    }

    fun onReportActionsExecuted(asyncProperties: AsyncProperties) {
        // For example, a summary opened for a subform has subformDataModel set and re-fetches its
        // holder. Otherwise a reload runs with the current network state and isReload = true.
        if (subformDataModel != null) {
            fetchSubFormRecordSummary(subformDataModel!!, asyncProperties)
        } else {
            fetchRecords(ZCBaseUtil.isNetworkAvailable(getApplication()), asyncProperties, true)
        }
    }

    override fun provideZCActionUIHolder(zcAction: ZCAction, actionUrl: List<String>, actionResult: ZCActionResult?): ZCActionUIHolder {
        // The summary-specific holder type is what actionResultLiveData carries to observers.
        return SummaryZCActionUIHolder(zcAction, actionUrl, actionResult)
    }

    fun addRecords(records: List<ZCRecord>) {
        // Hands the given records to the helper's load-more update. The helper must already be
        // set.
        listViewModelHelper!!.updateLoadMoreRecords(records)
    }

    /**
     * Receives loading, then success or failure, for each executeActionInBackground call.
     */
    val actionResultLiveData = MutableLiveData<ViewModelEvent<Resource<SummaryZCActionUIHolder>>>()
    /**
     * Receives loading, then success or failure, for each executeUIActionInBackground call.
     */
    val uiActionResultViewModel = MutableLiveData<ViewModelEvent<Resource<ZCActionResult>>>()

    @WorkerThread
    override fun executeUIActionInBackground(uiAction: ReportUIAction, actionInfo: UIActionInfo, asyncProperties: AsyncProperties,
                                             isNetworkAvailable: Boolean) {
        viewModelScope.launch {
            uiActionResultViewModel.postValue(ViewModelEvent(Resource.loading(asyncProperties)))
            // This lookup and cast run before the try block, so anything they throw is not turned
            // into a failure Resource. The report held here must be a ZCReport.
            val report = requireReportFromLiveData() as ZCReport
            try {
                val uiActionResult = executeAsync(getApplication(), asyncProperties, null){
                    buildUIActionResult(uiAction, actionInfo, report)
                }
                uiActionResultViewModel.postValue(ViewModelEvent(Resource.success(uiActionResult, asyncProperties)))
            } catch (exception : ZCException) {
                uiActionResultViewModel.postValue(ViewModelEvent(Resource.failure(exception, asyncProperties)))
            }
        }
    }

    /** The summary's action holder (the generic one cannot be inferred where it is posted). */
    private suspend fun buildActionUiHolder(viewModel: RecordSummaryViewModel, zcAction: ZCAction, records: List<ZCRecord>,
                                            isNetworkAvailable: Boolean): SummaryZCActionUIHolder =
        buildActionUiHolder<SummaryZCActionUIHolder>(viewModel as ReportBaseViewModel<*>, zcAction, records, isNetworkAvailable)
}
