/*
 * Holds the records database in two maps keyed by view table name: viewTables keeps each table's
 * rows as column-to-value maps, viewDetails keeps one details row per table. Saving a report
 * offline writes through storeViewRecords, insertIntoViewDetailsTable and the update setters;
 * reading a kept report goes through readViewRecords, getRowsCount and
 * getValueOfColumnFromViewDetails. The methods for the app, component and offline-submission
 * tables do nothing or return empty values. The details setters change only a table already
 * registered by insertIntoViewDetailsTable, so that insert has to come first or the updates are
 * dropped.
 */
package com.zoho.creator.ui.report

import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport

/** The host app's records database as the report tests need it: stored views and their details, in memory. */
class InMemoryRecordsDB : ZCRecordsDBHelper {
    /**
     * Rows are appended in the order records are stored; a table counts as existing once it has an
     * entry here, even with no rows.
     */
    val viewTables = HashMap<String, MutableList<HashMap<String, String>>>()
    /**
     * One details row per view table; every value is a string, counts and flags included.
     */
    val viewDetails = HashMap<String, HashMap<String, String>>()

    override fun insertIntoZCAppTable(application: ZCApplication) {}
    override fun storeComponentsInfoInTable(application: ZCApplication, sectionList: List<ZCSection>) {}
    override fun getOfflineEntriesRecIdList(offlineTableName: String, fetchFromLocalDb: Boolean) = mutableListOf<String>()
    override fun getActionCompLinkNameFromOfflineTable(loadRecentlyAdded: Boolean) = HashMap<Int, HashMap<String, String>>()
    /**
     * Null when the table has no details row or the column was never set.
     */
    override fun getValueOfColumnFromViewDetails(columnName: String, tableName: String): String? = viewDetails[tableName]?.get(columnName)
    override fun getOfflinedFormsList() = listOf<String>()
    override fun getRowsCount(tableName: String) = viewTables[tableName]?.size ?: 0
    override fun getImageBitmap(imageId: String): ByteArray? = null
    /**
     * True once storeViewRecords has run for the table, since getOrPut adds the entry even for an
     * empty record list.
     */
    override fun isTableAvailable(tableName: String) = viewTables.containsKey(tableName)
    override fun isAllTablesDeleted() = viewTables.isEmpty()
    override fun readValueFromTableWithRecId(tableName: String, recordId: String) =
        viewTables[tableName]?.firstOrNull { it["ID"] == recordId } ?: HashMap()
    override fun readValueFromTableBasedOnColumnValue(tableName: String, columnName: String, columnValue: String, columnToRead: String): String? = null
    override fun deleteValueFromOfflineSubmissionsTable(tableName: String, recordId: String, recordState: Int) {}

    override fun storeViewRecords(tableName: String, report: ZCReport, records: List<ZCRecord>) {
        val rows = viewTables.getOrPut(tableName) { ArrayList() }
        // Each record becomes one row: field name to value, null values as "", and "ID" from
        // recordId added last, so it replaces any field also named ID. Rows are appended, so
        // storing the same records twice leaves duplicate rows.
        records.forEach { record -> rows.add(HashMap(record.values.associate { it.field.fieldName to (it.value ?: "") } + ("ID" to record.recordId))) }
    }

    /**
     * Returns the stored list itself, so later stores show up in a list read earlier.
     */
    override fun readViewRecords(tableName: String): List<HashMap<String, String>> = viewTables[tableName] ?: emptyList()

    override fun deleteViewTable(tableName: String) {
        viewTables.remove(tableName)
        // Both maps are cleared for the table, so afterwards isTableAvailable is false and the
        // details setters no longer change anything.
        viewDetails.remove(tableName)
    }

    override fun insertIntoViewDetailsTable(viewTableName: String, component: ZCComponent, totalRecordsCount: Int, startIndex: Int) {
        // Replaces any earlier details row for the table; STATUS starts at "0" and the counts are
        // kept as text.
        viewDetails[viewTableName] = hashMapOf("TABLE_NAME" to viewTableName, "VIEW_DISP_NAME" to component.componentName,
            "APP_OWNER" to component.appOwner, "APP_LINK_NAME" to component.appLinkName, "COMP_LINK_NAME" to component.componentLinkName,
            "STATUS" to "0", "TOTAL_RECORDS_COUNT" to totalRecordsCount.toString(), "START_INDEX" to startIndex.toString())
    }

    // as the database's UPDATE: only a registered view's row changes
    override fun updateValuesInOfflineViewsDetailTable(tableName: String, value: String, columnName: String, viewTableName: String) {
        viewDetails[viewTableName]?.put(columnName, value)
    }

    override fun setOneDownloadRequestTime(viewTableName: String, requestTime: Long) {
        // Stored as the time's decimal text, and only for a registered table.
        viewDetails[viewTableName]?.put("ONE_DOWNLOAD_REQUEST_TIME", requestTime.toString())
    }

    override fun setIsDownloadCompletionViewedByUserInViewTable(viewTableName: String, isViewed: Boolean) {
        // Stored as "true" or "false", and only for a registered table.
        viewDetails[viewTableName]?.put("IS_DOWNLOAD_COMPLETION_VIEWED", isViewed.toString())
    }
}
