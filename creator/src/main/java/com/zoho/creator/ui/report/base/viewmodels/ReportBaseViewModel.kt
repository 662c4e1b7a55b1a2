package com.zoho.creator.ui.report.base.viewmodels

import android.app.Application
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCBaseReport
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZCOfflineUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ViewModelEvent
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import com.zoho.creator.ui.report.base.actions.ZCActionUIHolder
import com.zoho.creator.ui.report.base.model.ReportUIAction
import com.zoho.creator.ui.report.base.model.UIActionInfo
import com.zoho.creator.ui.report.base.model.uiactions.LoadImageUIActionInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The state every report screen shares: the component, the loaded report (in [reportLiveData]),
 * record pages, the record count and the running of report and record actions. Members that
 * callers reach both as properties and through getters (getReportLiveData(), ...) carry both.
 */
@Suppress("UNCHECKED_CAST")
abstract class ReportBaseViewModel<T : ZCBaseReport>(application: Application) : BaseViewModel(application) {

    /** A loaded report; [isFromCache] when it was read from the offline store. */
    class ReportObjectHolder<T>(val report: T, val isReload: Boolean, val isFromCache: Boolean = false) {
        var oldTableNamesList: MutableList<String>? = null
    }

    @get:JvmName("zcAppValue") @set:JvmName("zcAppValue")
    var zcApp: ZCApplication? = null
    @get:JvmName("zcComponentValue") @set:JvmName("zcComponentValue")
    var zcComponent: ZCComponent? = null

    fun getZcApp(): ZCApplication? = zcApp
    fun setZcApp(app: ZCApplication?) { zcApp = app }
    fun getZcComponent(): ZCComponent? = zcComponent
    fun setZcComponent(component: ZCComponent?) { zcComponent = component }

    @get:JvmName("reportLiveDataValue")
    val reportLiveData = MutableLiveData<Resource<ReportObjectHolder<T>>>()
    fun getReportLiveData() = reportLiveData

    @get:JvmName("reportFromLiveDataValue")
    val reportFromLiveData: T?
        get() = reportLiveData.value?.data?.report
    fun getReportFromLiveData(): T? = reportFromLiveData
    fun requireReportFromLiveData(): T = reportFromLiveData!!

    @get:JvmName("recordsUpdatedValue")
    val recordsUpdated = MutableLiveData<ViewModelEvent<Resource<List<ZCRecord>>>>()
    fun getRecordsUpdated() = recordsUpdated

    @get:JvmName("recordCountLiveDataValue")
    val recordCountLiveData = MutableLiveData<Resource<Int>>()
    fun getRecordCountLiveData() = recordCountLiveData

    @get:JvmName("reportLevelActionLiveDataValue")
    val reportLevelActionLiveData = MutableLiveData<ViewModelEvent<Resource<ZCActionResult>>>()
    fun getReportLevelActionLiveData() = reportLevelActionLiveData

    /** A fresh copy of a report shown from the offline cache (see [executeReportFetchTask]). */
    @get:JvmName("updatedReportValue")
    val updatedReport = MutableLiveData<ViewModelEvent<Resource<T>>>()
    fun getUpdatedReport() = updatedReport

    var isInitialFetchCompleted = false
    var isOfflineFlow = false
    var isInitialized = false
    private var isForceOffline = false

    fun configureOfflineDetailsForComponent(component: ZCComponent, isOfflineViewLoaded: Boolean, isForceOffline: Boolean) {
        isOfflineFlow = isOfflineViewLoaded
        this.isForceOffline = isForceOffline
        isInitialized = true
    }

    fun isUserViewingOfflineView(): Boolean = isOfflineFlow
    @get:JvmName("isUserViewingOfflineViewValue")
    val isUserViewingOfflineView: Boolean
        get() = isOfflineFlow

    fun isCriteriaAppliedForReport(report: ZCReport): Boolean {
        return report.selectedCustomFilter != null || report.columns.any { it.condition != null } ||
            report.filters.any { it.selectedValues.isNotEmpty() }
    }

    fun updateRecordsCountInModel(count: Int?) {
        val report = reportFromLiveData as? ZCReport ?: return
        if (count != null) {
            report.totalNoOfRecords = count
        }
    }

    open fun clearRecords() {
        (reportFromLiveData as? ZCReport)?.clearRecords()
    }

    fun fetchReportFromCache(component: ZCComponent, isNetworkAvailable: Boolean, asyncProperties: AsyncProperties) {
        fetchReport(component, isNetworkAvailable, asyncProperties, true, false, null)
    }

    @JvmOverloads
    fun fetchReportFromNetwork(component: ZCComponent, isNetworkAvailable: Boolean, asyncProperties: AsyncProperties, isReload: Boolean = false) {
        fetchReport(component, isNetworkAvailable, asyncProperties, false, isReload, null)
    }

    fun fetchReportUsingRecordId(component: ZCComponent, isNetworkAvailable: Boolean, asyncProperties: AsyncProperties, recordId: String) {
        fetchReport(component, isNetworkAvailable, asyncProperties, false, false, recordId)
    }

    private fun fetchReport(component: ZCComponent, isNetworkAvailable: Boolean, asyncProperties: AsyncProperties,
                            fromCache: Boolean, isReload: Boolean, recordId: String?) {
        zcComponent = component
        viewModelScope.launch {
            reportLiveData.postValue(Resource.loading(asyncProperties))
            val holder = executeAsync(getApplication(), asyncProperties, reportLiveData) {
                val report = loadReportInBackground(component, fromCache, recordId)
                val holder = ReportObjectHolder(report as T, isReload, fromCache)
                actionsToBeDoneInAsyncAfterReportFetch(holder)
                holder
            }
            if (holder != null) {
                reportLiveData.postValue(Resource.success(holder, asyncProperties))
            }
        }
    }

    /**
     * The report with its first page; asked [fromStore] (a report kept offline, shown before its
     * fresh copy), its records are those in the store.
     */
    @WorkerThread
    protected open suspend fun loadReportInBackground(component: ZCComponent, fromStore: Boolean, recordId: String?): ZCBaseReport {
        val report = ZOHOCreatorReportUtil.getReport(fromStore, component)
        if (fromStore) {
            val stored = ZCOfflineUtil.readAndSetRecordsFormDB(component, report, false)
            if (stored.isNotEmpty()) {
                report.clearRecords()
                report.addRecords(stored)
                report.isShowingOfflineView = true
                // The store holds the whole report: no page follows.
                report.lastReached = true
            }
        }
        if (recordId != null) {
            // A record past the first page is fetched by its ID; the report then holds it alone.
            if (report.records.none { it.recordId == recordId }) {
                val record = ZOHOCreatorReportUtil.fetchRecordsPage(report,
                    ZCComponent(component.zcApp, component.type, component.componentName, component.componentLinkName, -1, "ID=$recordId"), 1)
                report.clearRecords()
                report.addRecords(record)
            }
            // A record summary opens at the record.
            if (this is RecordSummaryViewModel) {
                currentRecordViewPosition = maxOf(0, report.records.indexOfFirst { it.recordId == recordId })
            }
        }
        ZOHOCreator.setCurrentView(report)
        return report
    }

    /** Fetches a fresh copy of the report for a screen that first showed the cached one. */
    fun executeReportFetchTask() {
        val component = zcComponent ?: return
        val asyncProperties = AsyncProperties(this)
        viewModelScope.launch {
            updatedReport.postValue(ViewModelEvent(Resource.loading(asyncProperties)))
            try {
                val report = executeAsync(getApplication(), asyncProperties, null) {
                    loadReportInBackground(component, false, null) as T
                }
                updatedReport.postValue(ViewModelEvent(Resource.success(report, asyncProperties)))
            } catch (exception: ZCException) {
                updatedReport.postValue(ViewModelEvent(Resource.failure(exception, asyncProperties)))
            }
        }
    }

    /** The first page of records again (with the report's criteria); the report keeps its columns. */
    open fun fetchRecords(isNetworkAvailable: Boolean, asyncProperties: AsyncProperties) {
        postRecords(asyncProperties) { loadRecordsInBackground(true, this@ReportBaseViewModel, isNetworkAvailable) }
    }

    protected fun postRecords(asyncProperties: AsyncProperties, load: suspend () -> List<ZCRecord>?) {
        viewModelScope.launch {
            recordsUpdated.postValue(ViewModelEvent(Resource.loading(asyncProperties)))
            val records = try {
                executeAsync(getApplication(), asyncProperties, null) { load() }
            } catch (exception: ZCException) {
                recordsUpdated.postValue(ViewModelEvent(Resource.failure(exception, asyncProperties)))
                return@launch
            }
            recordsUpdated.postValue(ViewModelEvent(
                if (records != null) Resource.success(records, asyncProperties)
                else Resource.failure(ZCException("Unable to load records", ZCException.GENERAL_ERROR, ""), asyncProperties)))
        }
    }

    fun fetchRecordCount() {
        val component = zcComponent ?: return
        val asyncProperties = AsyncProperties(this).apply { showLoading = false }
        viewModelScope.launch {
            recordCountLiveData.postValue(Resource.loading(asyncProperties))
            val count = executeAsync(getApplication(), asyncProperties, recordCountLiveData) {
                val report = reportFromLiveData as? ZCReport
                if (report != null && report.isLastReached && !isCriteriaAppliedForReport(report)) report.records.size
                else ZOHOCreatorReportUtil.getRecordsCountForReport(component, report)
            }
            if (count != null) {
                recordCountLiveData.postValue(Resource.success(count, asyncProperties))
            }
        }
    }

    fun executeAction(action: ZCAction, asyncProperties: AsyncProperties, isNetworkAvailable: Boolean) {
        executeActionInBackground(action, emptyList(), asyncProperties, isNetworkAvailable)
    }

    fun executeAction(action: ZCAction, records: List<ZCRecord>, asyncProperties: AsyncProperties, isNetworkAvailable: Boolean) {
        executeActionInBackground(action, records, asyncProperties, isNetworkAvailable)
    }

    fun executeUIAction(uiAction: ReportUIAction, actionInfo: UIActionInfo, asyncProperties: AsyncProperties) {
        executeUIActionInBackground(uiAction, actionInfo, asyncProperties, ZCBaseUtil.isNetworkAvailable(getApplication()))
    }

    /** Runs the action on the server; the result goes to [onActionResult]. */
    @WorkerThread
    open fun executeActionInBackground(zcAction: ZCAction, selectedRecordIds: List<ZCRecord>, asyncProperties: AsyncProperties,
                                       isNetworkAvailable: Boolean) {
        viewModelScope.launch {
            onActionResult(ViewModelEvent(Resource.loading(asyncProperties)))
            try {
                val holder = executeAsync(getApplication(), asyncProperties, null) {
                    buildActionUiHolder<ZCActionUIHolder>(this@ReportBaseViewModel, zcAction, selectedRecordIds, isNetworkAvailable)
                }
                onActionResult(ViewModelEvent(Resource.success(holder, asyncProperties)))
            } catch (exception: ZCException) {
                onActionResult(ViewModelEvent(Resource.failure(exception, asyncProperties)))
            }
        }
    }

    /** Where a report screen's view model posts its action results. */
    protected open fun onActionResult(event: ViewModelEvent<Resource<ZCActionUIHolder>>) {
    }

    @WorkerThread
    open fun executeUIActionInBackground(uiAction: ReportUIAction, actionInfo: UIActionInfo, asyncProperties: AsyncProperties,
                                         isNetworkAvailable: Boolean) {
    }

    open fun provideZCActionUIHolder(zcAction: ZCAction, actionUrl: List<String>, actionResult: ZCActionResult?): ZCActionUIHolder {
        return ZCActionUIHolder(zcAction, actionUrl, actionResult)
    }

    @WorkerThread
    open suspend fun actionsToBeDoneInAsyncAfterReportFetch(reportObj: ReportObjectHolder<T>) {
    }

    /**
     * The report a datablock of a record's summary shows (blocking; called off the main thread): the
     * record's own report for a block of its fields (type 1), the related records held for the
     * record (key "viewID_recordID") for a related block.
     */
    fun fetchRelatedDatablockSync(datablock: ZCDatablock, record: ZCRecord): ZCReport? {
        val report = reportFromLiveData as? ZCReport ?: return null
        if (datablock.blockType == 1) {
            return report
        }
        val key = "${datablock.viewID}_${record.recordId}"
        report.relatedDatablocksViewMap[key]?.let { return it }
        // The block's report, with the records whose related field holds this record.
        val component = ZCComponent(report.getSubformZCApplicationObject(datablock.appLinkName), ZCComponentType.REPORT, datablock.title,
            datablock.viewLinkName, -1, "${datablock.relatedFieldName}=${record.recordId}")
        val related = runBlocking { ZOHOCreatorReportUtil.getReport(false, component) }
        related.baseRecordIdForRelatedDataBlockCase = record.recordId
        report.relatedDatablocksViewMap[key] = related
        return related
    }

    /**
     * The records of the report's first page again; `isReload` clears the held ones first. A
     * record summary pages through the report's records, so there they replace the held ones.
     */
    protected suspend fun loadRecordsInBackground(isReload: Boolean, viewModel: ReportBaseViewModel<*>, isNetworkAvailable: Boolean): List<ZCRecord> {
        val report = viewModel.reportFromLiveData as ZCReport
        val component = viewModel.zcComponent!!
        if (isReload) {
            report.clearRecords()
        }
        val records = ZOHOCreatorReportUtil.fetchRecordsPage(report, component, 1)
        if (viewModel is RecordSummaryViewModel) {
            report.addRecords(records)
        }
        return records
    }

    /** The next page of records, after those the report holds. */
    protected suspend fun loadMoreRecordsInBackground(viewModel: ReportBaseViewModel<*>, isNetworkAvailable: Boolean): List<ZCRecord> {
        val report = viewModel.reportFromLiveData as ZCReport
        return ZOHOCreatorReportUtil.fetchRecordsPage(report, viewModel.zcComponent!!, report.records.size + 1)
    }

    /** Runs a record or report action on the server and wraps its result for the screen. */
    protected suspend fun <H : ZCActionUIHolder> buildActionUiHolder(viewModel: ReportBaseViewModel<*>, action: ZCAction,
                                                                       records: List<ZCRecord>, isNetworkAvailable: Boolean): H {
        val report = viewModel.reportFromLiveData as ZCReport
        val result = ZOHOCreatorReportUtil.executeAction(report, action, records)
        val holder = viewModel.provideZCActionUIHolder(action, emptyList(), result)
        holder.recordIds = records.map { it.recordId }
        // A record action changes the report's records on the server: the records the report
        // does not hold yet (a duplicate's copies, or all of them where the screen cleared its
        // own before the action) come back with the result.
        if (!result.isError && records.isNotEmpty() && viewModel.zcComponent != null) {
            val held = report.records.map { it.recordId }.toSet()
            holder.refreshedRecords = ZOHOCreatorReportUtil.fetchRecordsPage(report, viewModel.zcComponent!!, 1)
                .filter { it.recordId !in held }
        }
        return holder as H
    }

    /**
     * A subform's record summary: the subform's report ([viewLinkName] of [appLinkName]) holding
     * the one row [recordId], which the screen then pages through as its component.
     */
    protected suspend fun buildSubFormReportHolder(viewModel: ReportBaseViewModel<*>, subformField: ZCField, asyncProperties: AsyncProperties,
                                                   appLinkName: String, viewLinkName: String, viewComponentId: Long, recordId: String,
                                                   isLinkedSubform: Boolean, isNetworkAvailable: Boolean, baseViewLinkName: String,
                                                   baseReport: ZCReport, isInlineSubform: Boolean, baseRecordId: String?,
                                                   baseAppLinkName: String?): ReportObjectHolder<T>? {
        val component = ZCComponent(baseReport.getSubformZCApplicationObject(appLinkName), ZCComponentType.REPORT, viewLinkName, viewLinkName, -1,
            "ID=$recordId")
        val report = ZOHOCreatorReportUtil.getReport(false, component)
        report.records.filter { it.recordId != recordId }.let { report.records.removeAll(it) }
        viewModel.zcComponent = component
        return ReportObjectHolder(report as T, false)
    }

    /**
     * Does a UI action of a record's screen: LOAD_IMAGE downloads an image into its view, as the
     * report's own image loading does (its screen shows the progress, the image, and a tap on it
     * opens the file preview). It leaves no result for the screen to show (null).
     */
    protected suspend fun buildUIActionResult(uiAction: ReportUIAction, actionInfo: UIActionInfo, report: ZCReport): ZCActionResult? {
        if (uiAction == ReportUIAction.LOAD_IMAGE && actionInfo is LoadImageUIActionInfo) {
            withContext(Dispatchers.Main) {
                val fragment = runCatching { FragmentManager.findFragment<Fragment>(actionInfo.imageView) }.getOrNull() as? ZCFragment ?: return@withContext
                ZCReportUIUtil.loadBitmap(fragment.requireActivity() as AppCompatActivity, fragment, actionInfo.imageUrl, actionInfo.imageView,
                    actionInfo.recordId, actionInfo.recordValue, actionInfo.progressBarLayout, actionInfo.fieldLayout as? LinearLayout,
                    actionInfo.holderObject, actionInfo.position)
            }
        }
        return null
    }
}
