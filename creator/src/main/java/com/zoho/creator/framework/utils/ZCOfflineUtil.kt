package com.zoho.creator.framework.utils

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCKanbanColumn
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport

/**
 * Records kept on the device through the records database: offline form submissions (tables
 * "zc_<app>_<owner>_<form>") and reports stored offline (view tables "zcViewOffline_<owner>_<app>_<report>").
 */
object ZCOfflineUtil {

    private fun dbHelper() = ZOHOCreator.getRecordDBHelper()

    /** The table of the records a form has stored for a lookup field, when one was downloaded. */
    fun isLookupTableAvailable(form: ZCForm, field: ZCField): Boolean {
        val tableName = "zc_" + form.appLinkName + "_" + form.appOwner + "_" + field.fieldName + "_lookup"
        return dbHelper()?.isTableAvailable(tableName) ?: false
    }

    /** A component stored offline is shown from its view table first. */
    fun shouldLoadFromCache(component: ZCComponent): Boolean {
        val tableName = component.offlineStoredTableName
        return !tableName.isNullOrEmpty() && (dbHelper()?.isTableAvailable(tableName) ?: false)
    }

    fun isPaddingInCachedReport(component: ZCComponent): Boolean {
        val tableName = component.offlineStoredTableName ?: return false
        return dbHelper()?.getValueOfColumnFromViewDetails("IS_PADDING", tableName) == "true"
    }

    fun getSavedViewTableNameForCache(report: ZCReport): String? {
        return "zcViewOffline_" + report.appOwner + "_" + report.appLinkName + "_" + report.componentLinkName
    }

    /** A form field's value as stored in an offline table (choices by key, several joined by ","). */
    fun getRecordValueForOfflineValue(value: String, form: ZCForm?, field: ZCField): ZCRecordValue {
        val recordValue = ZCRecordValue(field, value)
        recordValue.displayValue = value
        if (ZCFieldType.isMultiChoiceField(field.type)) {
            recordValue.choiceValues = ArrayList(value.split(",").filter { it.isNotEmpty() }.map { key ->
                field.recordValue?.choices?.firstOrNull { it.key == key } ?: ZCChoice(key, key)
            })
        } else if (ZCFieldType.isSingleChoiceField(field.type) && value.isNotEmpty()) {
            recordValue.choiceValue = field.recordValue?.choices?.firstOrNull { it.key == value } ?: ZCChoice(value, value)
        }
        return recordValue
    }

    /** The offline submissions of a form, as records of its fields. */
    fun getAllOfflinedRecords(recordIds: List<String>, tableName: String, fields: List<ZCField>, form: ZCForm?): List<ZCRecord> {
        val helper = dbHelper() ?: return emptyList()
        return recordIds.map { recordId ->
            val row = helper.readValueFromTableWithRecId("zc_" + tableName, recordId)
            ZCRecord(recordId, fields.map { field -> getRecordValueForOfflineValue(row[field.fieldName] ?: "", form, field) })
        }
    }

    /** The records of a report's view table, in the report's columns. */
    fun readAndSetRecordsFormDB(component: ZCComponent, report: ZCReport, isFetchFromSavedViewTable: Boolean): List<ZCRecord> {
        val tableName = (if (isFetchFromSavedViewTable) getSavedViewTableNameForCache(report) else component.offlineStoredTableName)
            ?: return emptyList()
        val rows = dbHelper()?.readViewRecords(tableName) ?: return emptyList()
        return rows.map { row ->
            ZCRecord(row["ID"] ?: "-1", report.columns.map { column -> ZCRecordValue(column, row[column.fieldName] ?: "").also { it.displayValue = it.value } })
        }
    }

    /** Kanban columns take the stored records whose grouping value is theirs. */
    fun readAndSetKanbanRecordsFromDb(report: ZCReport, columns: List<ZCKanbanColumn>, clear: Boolean, isFetchFromSavedViewTable: Boolean) {
        val records = readAndSetRecordsFormDB(report, report, true)
        val groupField = report.groupByColumns.firstOrNull()?.fieldName ?: return
        for (column in columns) {
            if (clear) column.records.clear()
            column.records.addAll(records.filter { it.getRecordValue(groupField)?.value == column.columnValue })
            column.recordCount = column.records.size
        }
    }

    fun removeDownloadedZCView(tableName: String) {
        dbHelper()?.deleteViewTable(tableName)
    }

    /**
     * Fetches a page of a report (from startSlice, maxRecCount records) and keeps it in the view
     * table; the first download registers the table in view_details and keeps the report's answer
     * (its columns and layout, see ZOHOCreatorReportUtil.getReport). Returns the page, whose
     * isLastReached ends the download.
     */
    suspend fun storeRecordsOffline(application: ZCApplication, component: ZCComponent, report: ZCReport?, startSlice: Int, maxRecCount: Int,
                                    totalCount: Int, tableName: String, isInitialDownload: Boolean, everySecRecCount: List<ZCRecord>,
                                    totalRecordsCount: Int, forceStoreInDB: Boolean): ZCReport {
        val page = ZOHOCreatorReportUtil.fetchReport(component, startSlice, maxRecCount,
            if (isInitialDownload) ZCFileUtil.getReportMetaJSONFile(component.appOwner, component.appLinkName, component.componentLinkName) else null)
        if (page.records.isEmpty()) {
            page.lastReached = true
        }
        if (isInitialDownload) {
            dbHelper()?.insertIntoViewDetailsTable(tableName, component, totalCount, startSlice)
        }
        dbHelper()?.storeViewRecords(tableName, page, page.records)
        component.offlineStoredTableName = tableName
        return page
    }
}
