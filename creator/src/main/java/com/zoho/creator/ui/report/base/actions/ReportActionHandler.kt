/*
 * Runs a report's actions for a list or summary screen: report-level actions enter through
 * executeAction(action), record actions through executeAction(action, records), and UI actions
 * such as image preview or the aggregate summary through the ReportUIActionType overloads. Each
 * action either opens another screen with a request code or is handed back to clientUIHelper; the
 * clientInterceptor, when set, may take an action first. Before each of its screens opens, the
 * report is stored with ZOHOCreator.setCurrentView, and the criteria screens read it back from
 * there. isOfflineEntriesFlow must be set before the preview or summary is opened so that those
 * screens receive it. The result helpers turn finished actions into toasts, a refresh or
 * offline-table changes.
 */
package com.zoho.creator.ui.report.base.actions

import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.ZCToast
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.actions.ui.ReportActionContainerActivity
import com.zoho.creator.ui.report.base.detailview.DetailViewListActivity
import com.zoho.creator.ui.report.base.model.ReportUIAction
import com.zoho.creator.ui.report.base.model.ReportUIActionType
import com.zoho.creator.ui.report.base.model.UIActionInfo
import com.zoho.creator.ui.report.base.model.uiactions.OpenSummaryPreviewInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs a report's actions from any report screen: forms for add and edit, the record summary,
 * the search/filter/sort/group screens, print and export, and server actions (delete, duplicate,
 * custom actions, notifications) through the screen's [clientUIHelper]. The [clientInterceptor]
 * may take an action first.
 */
open class ReportActionHandler @JvmOverloads constructor(
    val activity: ZCBaseActivity,
    val fragment: ZCFragment?,
    val component: ZCComponent?,
    val report: ZCReport,
    val clientUIHelper: ReportActionClientUIHelper,
    var clientInterceptor: ReportActionClientInterceptor? = null
) {
    /** Told when a UI action is done. */
    interface ActionCallback {
        fun onActionCompleted() {
        }
    }

    /**
     * Is passed to the summary image preview and to the record-summary intent as OFFLINE_ENTRIES.
     * It stays false until setOfflineEntriesFlow is called.
     */
    private var isOfflineEntriesFlow = false

    fun setOfflineEntriesFlow(isOfflineEntriesFlow: Boolean) {
        this.isOfflineEntriesFlow = isOfflineEntriesFlow
    }

    /** A report-level action (add, search, print, ...) or a bulk action awaiting its records. */
    fun executeAction(action: ZCAction) {
        // A null interceptor gives null, which is not true, so the action goes on to the switch
        // below. When the interceptor returns true, the handler does nothing more.
        if (clientInterceptor?.handleAction(action) == true) {
            return
        }
        when (action.type) {
            ZCActionType.ADD -> startForm(null, 13)
            ZCActionType.SEARCH, ZCActionType.FILTER, ZCActionType.SORT, ZCActionType.GROUP_BY -> {
                // The criteria screens read this view through ZOHOCreator.getCurrentView()!! in
                // onCreate. Without it they would fail on a null view.
                ZOHOCreator.setCurrentView(report)
                val intent = Intent(activity, ReportActionContainerActivity::class.java)
                intent.putExtra("REPORT_ACTION_SCREEN", "REPORT_ACTION_APPLY_CRITERIA")
                // This is the same "actionType" key the group/sort screen reads from its
                // arguments, and it falls back to SORT when the key is absent.
                intent.putExtra("actionType", action.type)
                startActivityCompact(intent, 14)
            }
            // At report level these actions have no records yet, so the screen is asked to let the
            // user pick them.
            ZCActionType.DELETE, ZCActionType.DUPLICATE, ZCActionType.BULK_EDIT, ZCActionType.EXPORT_SELECTED_RECORD -> clientUIHelper.showOptionForBulkSelection(action)
            // The print dialog gets a new ArrayList of every record the report currently holds.
            ZCActionType.PRINT -> ZCViewUtil.showPrintSettingsDialog(activity, report, ArrayList(report.records), true, null, report.componentName)
            ZCActionType.EXPORT, ZCActionType.EXPORT_WHOLE_REPORT -> export(action)
            // The syncing service stores the report, as Offline setup has it do.
            ZCActionType.SAVE_OFFLINE -> component?.let {
                ZCBaseDelegate.getHelper(ApplicationUIHelper::class.java)?.saveComponentOfflineInNewOfflineFlow(activity, report.zcApp, it)
            }
            // The empty callback means that whether the offline state changed is ignored on this
            // path.
            ZCActionType.REMOVE_OFFLINE, ZCActionType.GO_OFFLINE, ZCActionType.GO_ONLINE -> handleZCViewOfflineAction(action.type) { }
            else -> clientUIHelper.executeReportActionAsync(action)
        }
    }

    fun executeAction(action: ZCAction, record: ZCRecord) {
        executeAction(action, listOf(record))
    }

    /** A record action on the given records. */
    fun executeAction(action: ZCAction, records: List<ZCRecord>) {
        if (clientInterceptor?.handleAction(action, records) == true) {
            return
        }
        when (action.type) {
            // Only the first record is used, and the list must not be empty. An empty list would
            // throw on records[0].
            ZCActionType.EDIT -> startForm(records[0], 16)
            ZCActionType.RECORD_SUMMARY -> openRecordSummary(records[0])
            ZCActionType.BULK_EDIT -> {
                // The view first: setting it clears the bulk-edit records.
                ZOHOCreator.setCurrentView(report)
                ZOHOCreatorReportUtil.setCurrentBulkEditRecords(records)
                // The field picker lists the report's form for bulk edit, loaded first.
                activity.lifecycleScope.launch {
                    // The bulk-edit form loads on the IO dispatcher. The bulk-edit screen opens on
                    // the main thread only after the load returns.
                    try {
                        withContext(Dispatchers.IO) { ZOHOCreatorFormUtil.getFormForBulkEdit(report) }
                    } catch (e: ZCException) {
                        // If the load fails, the alert shows the exception message and no
                        // bulk-edit screen opens.
                        ZCBaseUtil.showAlertDialog(activity, e.message, "")
                        return@launch
                    }
                    // The screen is named by a class-name string and started with request code 7
                    // through startActivityCompact.
                    startActivityCompact(Intent().setClassName(activity, "com.zoho.creator.a.BulkEditActivity"), 7)
                }
            }
            ZCActionType.PRINT -> ZCViewUtil.showPrintSettingsDialog(activity, report, ArrayList(records), true, null, report.componentName)
            ZCActionType.EXPORT_SELECTED_RECORD -> export(action, records)
            else -> clientUIHelper.executeReportActionAsync(action, records)
        }
    }

    /** A tapped image's file preview opens from here; the screen does the other UI actions. */
    open fun executeAction(action: ReportUIActionType, actionInfo: UIActionInfo) {
        // The preview opens only when both the action and the info type match. Otherwise any
        // ReportUIAction goes to the screen, and other ReportUIActionType values are dropped.
        if (action == ReportUIAction.OPEN_SUMMARY_PREVIEW && actionInfo is OpenSummaryPreviewInfo) {
            val holder = actionInfo.fileDownloadDataHolder
            ZCReportUIUtil.callSummaryPreviewActivity(activity, isOfflineEntriesFlow, holder, holder.urlString, holder.imgPosition)
        } else if (action is ReportUIAction) {
            clientUIHelper.executeReportUIActionAsync(action, actionInfo)
        }
    }

    fun executeAction(action: ReportUIActionType, callback: ActionCallback) {
        // Adapts the callback interface to the lambda overload.
        executeAction(action) { callback.onActionCompleted() }
    }

    /** The aggregate summary shows the report's record count; other UI actions need their info. */
    fun executeAction(action: ReportUIActionType, onCompleted: () -> Unit) {
        if (action == ReportUIAction.VIEW_AGGREGATE_SUMMARY) {
            // The toast shows the count from ZCViewUtil.getFilteredCount for the report.
            ZCToast.makeText(activity, ZCViewUtil.getFilteredCount(report).toString(), Toast.LENGTH_SHORT).show(true)
        }
        // Runs synchronously for every action, including those that had no effect here.
        onCompleted()
    }

    fun canExecuteActionForRecord(action: ZCAction, record: ZCRecord): Boolean {
        // The || short-circuits, so an action that needs no permission is always allowed. Among
        // those that do, only EDIT, DELETE and DUPLICATE check the report's flags; any other type
        // passes.
        return !ZCActionType.isPermissionRequiredField(action.type) || when (action.type) {
            ZCActionType.EDIT -> report.isEditAllowed
            ZCActionType.DELETE -> report.isDeleteAllowed
            ZCActionType.DUPLICATE -> report.isDuplicateAllowed
            else -> true
        }
    }

    /**
     * A record action's result: true when handled here (a failed action's message). Otherwise the
     * screen shows the result.
     */
    fun handleReportActionResult(holder: ZCActionUIHolder): Boolean {
        val result = holder.actionResult
        // A null result, or an error with a null or empty message, gets the generic error toast.
        // Example: isError true with message "" shows the toast and returns true. An error with a
        // message returns false, and the screen shows it.
        if (result == null || (result.isError && result.mainErrorMessage.isNullOrEmpty())) {
            ZCToast.makeText(activity, activity.getString(com.zoho.creator.ui.report.base.R.string.commonerror_erroroccured), Toast.LENGTH_SHORT).show(true)
            return true
        }
        return false
    }

    /** A report-level action's result (notifications, offline): its message, then [onRefresh]. */
    fun handleReportLevelActionResult(result: ZCActionResult, onRefresh: () -> Unit) {
        // For example, an error with a message shows that message and skips onRefresh. A success
        // with an empty message shows no toast but still refreshes.
        val message = if (result.isError) result.mainErrorMessage else result.successMessage
        if (!message.isNullOrEmpty()) {
            ZCToast.makeText(activity, message, Toast.LENGTH_SHORT).show(true)
        }
        if (!result.isError) {
            onRefresh()
        }
    }

    /** Saving or removing the report offline, or showing it offline or online; [onUpdated] is told whether the state changed. */
    fun handleZCViewOfflineAction(type: ZCActionType, onUpdated: (Boolean) -> Unit) {
        when (type) {
            ZCActionType.SAVE_OFFLINE, ZCActionType.GO_OFFLINE -> {
                val tableName = ZCViewUtil.getOfflineTableName(report)
                // SAVE_OFFLINE sets isShowingOfflineView to false, and GO_OFFLINE sets it to true.
                report.isShowingOfflineView = type == ZCActionType.GO_OFFLINE
                // Reports whether the offline table exists, so it gives false when there is no DB
                // helper.
                onUpdated(ZOHOCreator.getRecordDBHelper()?.isTableAvailable(tableName) == true)
            }
            ZCActionType.REMOVE_OFFLINE -> {
                ZOHOCreator.getRecordDBHelper()?.deleteViewTable(ZCViewUtil.getOfflineTableName(report))
                // Reports true even when the DB helper is null and nothing was deleted.
                onUpdated(true)
            }
            ZCActionType.GO_ONLINE -> {
                report.isShowingOfflineView = false
                onUpdated(true)
            }
            else -> onUpdated(false)
        }
    }

    /**
     * Launching from the fragment when one exists sends the result to the fragment's
     * onActivityResult rather than to the activity's.
     */
    fun startActivityCompact(intent: Intent, requestCode: Int) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Both the add path (record null, request 13) and the edit path (request 16) pass
     * FORM_LINK_NAME from the report's base form.
     */
    private fun startForm(record: ZCRecord?, requestCode: Int) {
        val helper = ZCBaseDelegate.getHelper(FormModuleUIHelper::class.java)
        val intent = Intent(activity, helper.getIntentClass(ZCComponentType.FORM))
        ZOHOCreator.setCurrentView(report)
        if (record != null) {
            intent.putExtra("FORM_ENTRY_TYPE", 3)
            // The edit path identifies the record by its id and the report by its link name.
            intent.putExtra("RECORDLINKID", record.recordId)
            intent.putExtra("VIEW_LINK_NAME", report.componentLinkName)
        } else {
            intent.putExtra("FORM_ENTRY_TYPE", 1)
            // The add path has no record, so a form component is built from the base form's link
            // name and made current.
            val form = ZCComponent(report.zcApp, ZCComponentType.FORM, report.baseFormLinkName, report.baseFormLinkName, -1)
            ZOHOCreator.setCurrentComponent(form)
        }
        intent.putExtra("FORM_LINK_NAME", report.baseFormLinkName)
        startActivityCompact(intent, requestCode)
    }

    private fun openRecordSummary(record: ZCRecord) {
        ZOHOCreator.setCurrentView(report)
        val intent = Intent(activity, DetailViewListActivity::class.java)
        // indexOf gives -1 when the record is not among the report's records, and maxOf clamps it
        // to 0, so the summary opens at the first record.
        intent.putExtra("POSITION", maxOf(0, clientUIHelper.getCurrentRecordPositionInDetailView(report, record)))
        intent.putExtra("IS_FROM_RECORDLISTING", true)
        intent.putExtra("OFFLINE_ENTRIES", isOfflineEntriesFlow)
        // The extra is set only when the screen names a helper class. A null leaves it out.
        clientUIHelper.getListViewModelHelperClass()?.let { intent.putExtra("LIST_VIEW_MODEL_HELPER", it) }
        startActivityCompact(intent, 10)
    }

    private fun export(action: ZCAction, records: List<ZCRecord>? = null) {
        // A CSV export URL is built; null records (the whole-report path) pass no ids, and
        // otherwise each record's id is passed.
        val urlPair = ZOHOCreatorReportUtil.getReportExportURL(report.zcApp, "csv", report.componentLinkName, 0, 1, records?.map { it.recordId }, null, null)
        // The download is saved as the report link name plus ".csv".
        ZCViewUtil.downloadRecords(activity, fragment, urlPair, report.componentLinkName + ".csv", null)
    }
}
