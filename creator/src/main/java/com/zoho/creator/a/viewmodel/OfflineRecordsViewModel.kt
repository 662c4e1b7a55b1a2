/*
 * Shows and deletes the entries that one form keeps on the device. initialize must run first,
 * because readEntries asserts zcComponent. readEntries gets the form, takes the record ids of this
 * screen's state from the database, and keeps only the form's offline records with those ids. It
 * also narrows the current report to those records. Both fetching and deleting end in readEntries,
 * so a delete posts the refreshed list together with the number of records it was asked to remove.
 */
package com.zoho.creator.a.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.a.MobileUtil
import com.zoho.creator.a.RecordsDBHelper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.launch

/**
 * The entries one form keeps on the device: its failed submissions (state 2) or those not yet
 * synced (state 1), read from the form's offline table; deleting one removes it from both tables.
 */
class OfflineRecordsViewModel(application: Application) : BaseViewModel(application) {

    /**
     * records holds only the entries of the chosen state.
     */
    class OfflineRecordsInfo(val form: ZCForm, val records: List<ZCRecord>?)

    /**
     * deletedRecordsCount is the number of records passed in, not a count confirmed by the
     * database.
     */
    class DeleteInfo(val refreshedData: OfflineRecordsInfo, val deletedRecordsCount: Int)

    val dataInfoLiveData = MutableLiveData<Resource<OfflineRecordsInfo>>()
    val deleteActionLiveDataEvent = MutableLiveData<Resource<DeleteInfo>>()
    var isFailedEntries = false
        private set
    var zcComponent: ZCComponent? = null
        private set
    var zcApplication: ZCApplication? = null
        private set

    fun initialize(application: ZCApplication, component: ZCComponent, isFailedEntries: Boolean) {
        zcApplication = application
        zcComponent = component
        this.isFailedEntries = isFailedEntries
    }

    /**
     * Throws unless dataInfoLiveData already holds a Resource whose data is set, which happens
     * after a successful fetch.
     */
    fun requireZCFormFromLiveData(): ZCForm = dataInfoLiveData.value!!.data!!.form

    private fun recordsDBHelper() = MobileUtil.initializeAndGetZCRecordsDBHelper(getApplication()) as RecordsDBHelper

    /**
     * Failed entries are state "2" and unsynced ones "1", the same codes the delete converts to an
     * integer.
     */
    private fun state() = if (isFailedEntries) "2" else "1"

    private suspend fun readEntries(): OfflineRecordsInfo {
        val component = zcComponent!!
        // The network flag is passed to the form lookup; a null form throws here.
        val form = ZOHOCreatorFormUtil.getSelectedForm(component, ZCBaseUtil.isNetworkAvailable(getApplication()))!!
        val recordIds = recordsDBHelper().getOfflineEntryRecordIds(component.appOwner, component.appLinkName, component.componentLinkName, state())
        val records = ZOHOCreator.getFormOfflinedRecords(form, true).filter { it.recordId in recordIds }
        // The record pages show the form's offline report (now the current view), which holds
        // every kept entry of the form: only this screen's stay in it.
        ZOHOCreator.currentView?.let { report ->
            report.records.retainAll(records)
            // The report's total is set to match the narrowed list, so its count agrees with its
            // records.
            report.totalNoOfRecords = records.size
        }
        return OfflineRecordsInfo(form, records)
    }

    fun fetchOfflineEntries(asyncProperties: AsyncProperties) {
        viewModelScope.launch {
            executeAsync(getApplication(), asyncProperties, dataInfoLiveData) { readEntries() }?.let {
                dataInfoLiveData.postValue(Resource.success(it, asyncProperties))
            }
        }
    }

    fun deleteRecordsFromOffline(form: ZCForm, records: List<ZCRecord>, asyncProperties: AsyncProperties) {
        viewModelScope.launch {
            executeAsync(getApplication(), asyncProperties, deleteActionLiveDataEvent) {
                val helper = recordsDBHelper()
                for (record in records) {
                    // Each record is deleted from the form's own offline table, named "zc_" plus
                    // the form's offline table name, and then from offline_action, both with the
                    // same state.
                    helper.deleteValueFromOfflineSubmissionsTable("zc_" + ZOHOCreator.getOfflineTableName(form), record.recordId, state().toInt())
                    helper.deleteValueFromOfflineSubmissionsTable("offline_action", record.recordId, state().toInt())
                }
                // The entries are read again after the deletes, so the posted data already lacks
                // the removed records.
                DeleteInfo(readEntries(), records.size)
            }?.let {
                deleteActionLiveDataEvent.postValue(Resource.success(it, asyncProperties))
            }
        }
    }
}
