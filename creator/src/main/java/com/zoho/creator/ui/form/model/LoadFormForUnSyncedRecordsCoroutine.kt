/*
 * Fills the current form with the values of the unsynced offline record. It loads offline
 * submissions for the current form, takes the current view's records from the
 * ReportModuleUIHelper, and copies each record value into the form field with the same name.
 * Subform fields get one entry per stored row, read from a local table. It returns false only when
 * there is no current form; a missing helper or no record with id "-1" still returns true and
 * leaves the field values untouched.
 */
package com.zoho.creator.ui.form.model

import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZCOfflineUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper
import com.zoho.creator.framework.model.components.form.ZCFieldType

internal suspend fun FormViewModel.loadFormForUnSyncedRecordsCoroutine(): Boolean {
    loadedForm = ZOHOCreator.getCurrentForm();
    if (loadedForm == null) {
        return false
    }
    ZOHOCreator.loadRecordsFromOfflineSubmissions(ZOHOCreator.getCurrentForm()!!, true)
    val reportModuleUIHelper: ReportModuleUIHelper? = ZCBaseDelegate.getHelper(ReportModuleUIHelper::class.java)
    if (reportModuleUIHelper != null) {
        // A null list from the helper is treated as empty, which leaves recordObject null and
        // skips the copying.
        val records = reportModuleUIHelper.getRecords(ZOHOCreator.getCurrentView()).orEmpty();
        // Only the first unsynced record (id "-1") is loaded into the form
        var recordObject: ZCRecord? = null
        for (record in records) {
            if (record.getRecordId().equals("-1")) {
                recordObject = record
                break
            }
        }
        if (recordObject != null) {
            val recordValues = recordObject.values
            for (field in loadedForm!!.getFields()) {
                // The first record value whose field name matches wins, because of the break at
                // the end. Form fields with no match keep their existing recordValue.
                for (recordValue in recordValues) {
                    val recordField = recordValue.getField();
                    if (field.fieldName.equals(recordField.fieldName)) {
                        if (field.type.equals(ZCFieldType.SUB_FORM)) {
                            // A subform value holds comma-separated row ids; for example, "4,9"
                            // gives two rows, and each is read and added as a subform entry.
                            val recordIDs = recordValue.value
                            if (recordIDs != null && recordIDs.isNotEmpty()) {
                                val recordIDSplit = recordIDs.split(",")
                                if (recordIDSplit.isNotEmpty()) {
                                    val subForm = field.getSubForm()
                                    val helper = ZOHOCreator.getRecordDBHelper()
                                    for (recordID in recordIDSplit) {
                                        val appLinkName = ZOHOCreator.getCurrentForm()!!.getAppLinkName()
                                        val appOwner = ZOHOCreator.getCurrentForm()!!.getAppOwner()
                                        val baseFormLinkName = ZOHOCreator.getCurrentForm()!!.getComponentLinkName()
                                        val subFormLinkName = subForm!!.componentLinkName
                                        // The table name joins the parts with underscores; for
                                        // example, app "sales", owner "owner1", form "orders" and
                                        // subform "items" give "zc_sales_owner1_orders_items".
                                        val rowData = helper!!.readValueFromTableWithRecId("zc_" + appLinkName
                                                + "_"
                                                + appOwner + "_"
                                                + baseFormLinkName + "_"
                                                + subFormLinkName, recordID)
                                        val recordValueList = ArrayList<ZCRecordValue>()
                                        for (subFormField in subForm.getFields()) {
                                            var value = rowData[subFormField.fieldName]
                                            // Columns missing from the row become "", so every
                                            // subform field gets a record value.
                                            if (value == null) {
                                                value = ""
                                            }
                                            val recordValue_Local = ZCOfflineUtil.getRecordValueForOfflineValue(value, subForm, subFormField)
                                            if (ZCFieldType.isChoiceField(subFormField.type)) {
                                                // Choice options are copied from the subform field's
                                                // current recordValue, which must be non-null here.
                                                recordValue_Local.addChoices(subFormField.recordValue!!.choices)
                                            }
                                            recordValueList.add(recordValue_Local)
                                            // Lookup subform fields are linked back: the subform
                                            // gets its parent field, and both the new value's
                                            // field and the subform field get the subform as
                                            // baseForm.
                                            if (subFormField.isLookup) {
                                                subForm.baseSubFormField = field
                                                recordValue_Local.field.baseForm = subForm
                                                subFormField.baseForm = subForm
                                            }
                                        }
                                        // Every stored row is added with record id "-1", the same
                                        // id that marks the unsynced parent record.
                                        field.addSubFormEntry(ZCRecord("-1", recordValueList))
                                    }
                                }
                            }
                        }
                        // Choices are copied from the field's old recordValue before the
                        // assignment below replaces it; in the other order they would be copied
                        // from the new value onto itself.
                        if (ZCFieldType.isChoiceField(field.type)) {
                            recordValue.addChoices(field.recordValue!!.choices)
                        }
                        if (field.isLookup) {
                            recordValue.field.baseForm = loadedForm
                            field.baseForm = loadedForm
                        }
                        field.recordValue = recordValue
                        break
                    }
                }
            }
        }
    }
    return true
}
