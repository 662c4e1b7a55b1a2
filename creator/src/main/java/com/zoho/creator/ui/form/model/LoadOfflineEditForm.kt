package com.zoho.creator.ui.form.model

import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * Loads Offline Edit Form Asynchronously
 */
suspend fun FormViewModel.loadOfflineEditForm(): Boolean{
    // Any other form type leaves the loaded form untouched
    when(intent_zc_form_type){
        1 -> {
            loadedForm = ZOHOCreatorFormUtil.getSelectedForm(zcComponent!!, false)
        }
        2 -> loadedForm = ZOHOCreatorFormUtil.getFormForAddRecord(ZOHOCreator.getCurrentView()!!, calSelectedStartDate, calSelectedEndDate, calGroupedFieldParams, false)
    }
    // Stops before setting the offline-edit flags when no form was resolved, including for other
    // form types with no earlier form.
    if (loadedForm == null) return false
    loadedForm!!.offlineEntryEdit = true
    loadedForm!!.offlineEntryToEditRecordId = offlineRecordID_fromIntent

    val isFailedEntry = intent_isFailedEntry
    // Throws if the stored object is missing or is not a ZCRecord. A kept entry opened for editing
    // is handed over as the failed entry's record; a bulk submission's entry under its own key.
    val record = ZCBaseUtil.getUserObject(if (isOfflineEntryEdit) "FAILEDENTRYRECORD" else "BULKSUBMITENTRY") as ZCRecord
    constructFormForOfflineEdit(isFailedEntry, record)

    return true
}
