package com.zoho.creator.framework.interfaces

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport

/** The host's records database: cached apps and components, offline entries and stored views. */
interface ZCRecordsDBHelper {
    fun insertIntoZCAppTable(application: ZCApplication)

    fun storeComponentsInfoInTable(application: ZCApplication, sectionList: List<ZCSection>)

    fun getOfflineEntriesRecIdList(offlineTableName: String, fetchFromLocalDb: Boolean): MutableList<String>

    /** Offline submissions by position: each a map with REC_ID, COMP_LINK_NAME and COMP_ID. */
    fun getActionCompLinkNameFromOfflineTable(loadRecentlyAdded: Boolean): HashMap<Int, HashMap<String, String>>

    fun getValueOfColumnFromViewDetails(columnName: String, tableName: String): String?

    fun getOfflinedFormsList(): List<String>

    fun getRowsCount(tableName: String): Int

    fun getImageBitmap(imageId: String): ByteArray?

    fun isTableAvailable(tableName: String): Boolean

    fun isAllTablesDeleted(): Boolean

    fun readValueFromTableWithRecId(tableName: String, recordId: String): HashMap<String, String>

    fun readValueFromTableBasedOnColumnValue(tableName: String, columnName: String, columnValue: String, columnToRead: String): String?

    fun deleteValueFromOfflineSubmissionsTable(tableName: String, recordId: String, recordState: Int)

    /** The state given as text ("2", "3"), as the form's failed-entry deletion names it. */
    fun deleteValueFromOfflineSubmissionsTable(tableName: String, recordId: String, recordState: String) =
        deleteValueFromOfflineSubmissionsTable(tableName, recordId, recordState.toInt())

    /** The names of a stored offline record's hidden fields, comma-separated (null when none are kept). */
    fun getFormHiddenFieldsInRecord(form: ZCForm, isSubForm: Boolean, subForm: ZCForm?, recordId: String?): String? = null

    /** The names of a stored offline record's disabled fields, comma-separated (null when none are kept). */
    fun getFormDisabledFieldsInRecord(form: ZCForm, isSubForm: Boolean, subForm: ZCForm?, recordId: String?): String? = null

    /** Keeps a report's records in a view table (each record's values by field link name). */
    fun storeViewRecords(tableName: String, report: ZCReport, records: List<ZCRecord>)

    /** The values of the records kept in a view table, by field link name, each with its "ID". */
    fun readViewRecords(tableName: String): List<HashMap<String, String>>

    fun deleteViewTable(tableName: String)

    /**
     * Registers a stored view in view_details: its table, names, STATUS "0" (being stored), the
     * records to store and the index the download starts at.
     */
    fun insertIntoViewDetailsTable(viewTableName: String, component: ZCComponent, totalRecordsCount: Int, startIndex: Int) {}

    /** Sets a column of a stored view's row (by TABLE_NAME) in a details table such as view_details. */
    fun updateValuesInOfflineViewsDetailTable(tableName: String, value: String, columnName: String, viewTableName: String) {}

    /** How long the first page of a stored view took to fetch, in milliseconds. */
    fun setOneDownloadRequestTime(viewTableName: String, requestTime: Long) {}

    fun setIsDownloadCompletionViewedByUserInViewTable(viewTableName: String, isViewed: Boolean) {}

    /** Removes a push notification's row (by its reference id) from the notification log. */
    fun deleteNotificationFromTable(refId: String) {}
}
