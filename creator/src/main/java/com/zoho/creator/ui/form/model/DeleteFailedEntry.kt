/*
 * Removes a failed offline entry from both the current form's own submissions table and the shared
 * offline action table, matching on its record ID and on a state chosen from its sync status.
 */
package com.zoho.creator.ui.form.model

import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * Deletes failed entry asynchronously
 */
suspend fun FormViewModel.deleteFailedEntry(): Boolean{

    val recordDBHelper = ZOHOCreator.getRecordDBHelper()!!
    // The cast throws if the stored object is missing or is not a ZCRecord.
    val record = ZCBaseUtil.getUserObject("FAILEDENTRYRECORD") as ZCRecord
    // Synced records delete rows in state "3", others rows in state "2".
    val recordStateTobeDeleted = if (record.syncStatus) "3" else "2"
    val currentForm = ZOHOCreator.getCurrentForm()!!
    val appLinkName = currentForm.appLinkName
    val appOwner = currentForm.appOwner
    val componentLinkName = currentForm.componentLinkName
    val offlineAPITableName = "offline_action"
    // For app "sales", owner "o1" and component "orders", this table is zc_sales_o1_orders.
    recordDBHelper.deleteValueFromOfflineSubmissionsTable(
        "zc_" + appLinkName + "_" + appOwner + "_" + componentLinkName,
        record.recordId.toString(),
        recordStateTobeDeleted
    )
    recordDBHelper.deleteValueFromOfflineSubmissionsTable(
        offlineAPITableName,
        record.recordId.toString(),
        recordStateTobeDeleted
    )

    // Returns true on every path that finishes; any failure surfaces as an exception instead.
    return true
}
