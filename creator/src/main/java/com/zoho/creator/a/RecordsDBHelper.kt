/*
 * Reads and writes the app's local SQLite tables through the writable database of ZCDatabase's
 * Room instance. Every table of RecordsDataBaseStorage is created, if missing, in the constructor.
 * Most table names from callers go through quote, and methods that read a per-form or
 * stored-report table first check isTableAvailable, returning an empty result when it is missing.
 * Most rows are written with CONFLICT_REPLACE, so writing a row with an existing key replaces the
 * whole row. Cursors are read through rows, which closes them.
 */
package com.zoho.creator.a

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zoho.creator.a.localstorage.impl.db.ZCDatabase
import com.zoho.creator.a.localstorage.impl.db.query
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import java.sql.Timestamp

/**
 * The app's records database: the tables of RecordsDataBaseStorage, the per-form offline tables
 * and the stored report tables, in the same database file as Room's tables.
 */
class RecordsDBHelper(context: Context) : ZCRecordsDBHelper {

    /**
     * The one connection all methods share; getting it opens the database file if it is not open
     * yet.
     */
    private val db: SupportSQLiteDatabase =
        ZCDatabase.getRoomDatabase(context, RecordsDataBaseStorage).openHelper.writableDatabase

    init {
        // Runs on every construction; the CREATE TABLE IF NOT EXISTS statements leave existing
        // tables and their rows untouched.
        RecordsDataBaseStorage.onCreate(db)
    }

    /**
     * Reads every row into a list and closes the cursor through use, even when read throws; an
     * empty result gives an empty list.
     */
    private fun <T> Cursor.rows(read: Cursor.() -> T): MutableList<T> = use {
        val list = ArrayList<T>()
        while (moveToNext()) list.add(read())
        list
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is absent; a SQL NULL
     * gives null.
     */
    private fun Cursor.text(column: String): String? = getString(getColumnIndexOrThrow(column))

    /**
     * Keys are the column names, and a NULL value becomes "", so callers never see null values.
     */
    private fun Cursor.toMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        for (i in 0 until columnCount) {
            map[getColumnName(i)] = getString(i) ?: ""
        }
        return map
    }

    /**
     * Any brackets at either end are trimmed before wrapping, so "zc_orders" and "[zc_orders]"
     * both become "[zc_orders]" and are never double-wrapped.
     */
    private fun quote(tableName: String) = "[" + tableName.trim('[', ']') + "]"

    // Offline submissions

    override fun getOfflineEntriesRecIdList(offlineTableName: String, fetchFromLocalDb: Boolean): MutableList<String> {
        // Offline form tables are named with a zc_ prefix; a form without one yields an empty
        // list.
        val tableName = "zc_$offlineTableName"
        if (!isTableAvailable(tableName)) return ArrayList()
        return db.query("SELECT REC_ID FROM ${quote(tableName)}").rows { getString(0) }
    }

    override fun getActionCompLinkNameFromOfflineTable(loadRecentlyAdded: Boolean): HashMap<Int, HashMap<String, String>> {
        // ID is AUTOINCREMENT, so ID order is submission order and "ID DESC" puts the newest
        // first.
        val order = if (loadRecentlyAdded) "ID DESC" else "ID"
        val result = HashMap<Int, HashMap<String, String>>()
        db.query("offline_action", arrayOf("REC_ID", "COMP_LINK_NAME", "COMP_ID"), null, null, null, null, order)
            .rows { toMap() }.forEachIndexed { index, row -> result[index] = row }
        return result
    }

    override fun getOfflinedFormsList(): List<String> =
        db.query("SELECT DISTINCT APP_LINK_NAME, APP_OWNER, COMP_LINK_NAME FROM offline_action")
            .rows { getString(0) + "_split_" + getString(1) + "_split_" + getString(2) }

    /**
     * Only offline_action rows are matched on state as well; every other table is cleared of the
     * record in any state.
     */
    override fun deleteValueFromOfflineSubmissionsTable(tableName: String, recordId: String, recordState: Int) {
        // A missing table is a no-op.
        if (!isTableAvailable(tableName)) return
        if (tableName == "offline_action") {
            db.delete(tableName, "REC_ID = ? AND STATE = ?", arrayOf(recordId, recordState.toString()))
        } else {
            // In an offline form table, every row with that REC_ID is removed.
            db.delete(quote(tableName), "REC_ID = ?", arrayOf(recordId))
        }
    }

    /** The failed submissions (state 2), shown while online. */
    val allFailedEntriesCount: Int
        get() = entriesCount("2")

    /** The submissions not yet synced (state 1), shown while offline. */
    val offlineUnsyncedEntriesCount: Int
        get() = entriesCount("1")

    /**
     * The components with submissions in this state (1 offline, 2 failed): owner, application
     * link name and name, component link name and name, and the number of submissions.
     */
    fun getOfflineEntriesByComponent(state: String): List<Map<String, String>> =
        db.query("SELECT APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME, COMP_NAME, COUNT(*) AS ENTRIES_COUNT FROM offline_action WHERE STATE = ? " +
            "GROUP BY APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME, COMP_NAME ORDER BY MIN(ID)", arrayOf(state)).rows { toMap() }

    /** The record ids of a component's submissions in this state, the oldest first. */
    fun getOfflineEntryRecordIds(appOwner: String, appLinkName: String, compLinkName: String, state: String): List<String> =
        db.query("SELECT REC_ID FROM offline_action WHERE APP_OWNER = ? AND APP_LINK_NAME = ? AND COMP_LINK_NAME = ? AND STATE = ? ORDER BY ID",
            arrayOf(appOwner, appLinkName, compLinkName, state)).rows { getString(0) }

    /**
     * COUNT(*) always returns one row; the 0 fallback covers only an empty cursor.
     */
    private fun entriesCount(state: String) =

        db.query("SELECT COUNT(*) FROM offline_action WHERE STATE = ?", arrayOf(state)).use { if (it.moveToFirst()) it.getInt(0) else 0 }

    // Tables

    override fun getRowsCount(tableName: String): Int {
        // A missing table counts as 0 rows.
        if (!isTableAvailable(tableName)) return 0
        return db.query("SELECT COUNT(*) FROM ${quote(tableName)}").use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    /**
     * Brackets are stripped because sqlite_master stores bare names, so a quoted name still
     * matches.
     */
    override fun isTableAvailable(tableName: String): Boolean =
        db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf(tableName.trim('[', ']'))).use { it.moveToFirst() }

    /**
     * True only when none of the nine fixed tables exists; per-form and stored-report tables are
     * not checked.
     */
    override fun isAllTablesDeleted(): Boolean = RecordsDataBaseStorage.TABLES.none { isTableAvailable(it) }

    /**
     * Returns the first matching row as a map, or an empty map when the table or the row is
     * missing.
     */
    override fun readValueFromTableWithRecId(tableName: String, recordId: String): HashMap<String, String> {
        if (!isTableAvailable(tableName)) return HashMap()
        return db.query("SELECT * FROM ${quote(tableName)} WHERE REC_ID = ?", arrayOf(recordId)).rows { toMap() }.firstOrNull() ?: HashMap()
    }

    /**
     * Only columnValue is bound as an argument; columnToRead and columnName are placed in the SQL
     * text as given.
     */
    override fun readValueFromTableBasedOnColumnValue(tableName: String, columnName: String, columnValue: String, columnToRead: String): String? {
        if (!isTableAvailable(tableName)) return null
        return db.query("SELECT $columnToRead FROM ${quote(tableName)} WHERE $columnName = ?", arrayOf(columnValue)).use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }

    override fun getImageBitmap(imageId: String): ByteArray? = null

    /** Drops every table of the records database (sign-out); Room's tables are emptied. */
    fun deleteAllTables() {
        // sqlite_ and room_ tables are left out here; Room's own entity tables are filtered in the
        // loop.
        val tables = db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name NOT LIKE 'room_%'")
            .rows { getString(0) }
        val roomDatabase = ZCDatabase.getRoomDatabase(ZCreatorApplication.delegate, RecordsDataBaseStorage)
        for (table in tables) {
            // android_metadata holds the locale Android keeps for the file, so it is kept.
            if (!roomDatabase.isRoomTable(table) && table != "android_metadata") {
                db.execSQL("DROP TABLE IF EXISTS ${quote(table)}")
            }
        }
        // Emptied rather than dropped, so Room's schema stays valid for its DAOs.
        roomDatabase.clearAllTables()
    }

    // Stored reports

    override fun getValueOfColumnFromViewDetails(columnName: String, tableName: String): String? =
        readValueFromTableBasedOnColumnValue("view_details", "TABLE_NAME", tableName, columnName)

    /**
     * TABLE_NAME is the primary key, so storing the same report again replaces its row; columns
     * not set here, such as DOWNLOADED_COUNT and FILES_DOWNLOAD_STATUS, become NULL.
     */
    override fun insertIntoViewDetailsTable(viewTableName: String, component: ZCComponent, totalRecordsCount: Int, startIndex: Int) {
        val values = ContentValues()
        values.put("TABLE_NAME", viewTableName)
        values.put("VIEW_DISP_NAME", component.componentName)
        values.put("APP_OWNER", component.appOwner)
        values.put("APP_LINK_NAME", component.appLinkName)
        values.put("COMP_LINK_NAME", component.componentLinkName)
        values.put("STATUS", "0")
        values.put("TOTAL_RECORDS_COUNT", totalRecordsCount.toString())
        values.put("START_INDEX", startIndex.toString())
        db.insert("view_details", SQLiteDatabase.CONFLICT_REPLACE, values)
    }

    /**
     * tableName is the details table to update; viewTableName picks the row by its TABLE_NAME.
     */
    override fun updateValuesInOfflineViewsDetailTable(tableName: String, value: String, columnName: String, viewTableName: String) {
        val values = ContentValues()
        values.put(columnName, value)
        db.update(tableName, SQLiteDatabase.CONFLICT_REPLACE, values, "TABLE_NAME = ?", arrayOf(viewTableName))
    }

    override fun setOneDownloadRequestTime(viewTableName: String, requestTime: Long) =
        updateValuesInOfflineViewsDetailTable("view_details", requestTime.toString(), "ONE_DOWNLOAD_REQUEST_TIME", viewTableName)

    override fun setIsDownloadCompletionViewedByUserInViewTable(viewTableName: String, isViewed: Boolean) =
        updateValuesInOfflineViewsDetailTable("view_details", if (isViewed) "1" else "0", "IS_DOWNLOAD_COMPLETION_VIEWED", viewTableName)

    /** The stored reports whose file download was paused (FILES_DOWNLOAD_STATUS 0), with TABLE_NAME and VIEW_DISP_NAME. */
    val fileDownloadPausedViewTableNamesInfo: List<Map<String, String>>
        get() = db.query("view_details", arrayOf("TABLE_NAME", "VIEW_DISP_NAME"), "FILES_DOWNLOAD_STATUS = ?", arrayOf("0"), null, null, null)
            .rows { toMap() }

    /**
     * A report's records are stored as one JSON text per record id. Field Name "A" with Age null
     * becomes {"Name":"A","Age":""}, and a record whose ID is already stored is overwritten.
     */
    override fun storeViewRecords(tableName: String, report: ZCReport, records: List<ZCRecord>) {
        db.execSQL("CREATE TABLE IF NOT EXISTS ${quote(tableName)} (ID TEXT PRIMARY KEY, ROW_VALUES TEXT)")
        for (record in records) {
            val row = org.json.JSONObject()
            for (value in record.values) {
                row.put(value.field.fieldName, value.value ?: "")
            }
            val values = ContentValues()
            values.put("ID", record.recordId)
            values.put("ROW_VALUES", row.toString())
            db.insert(quote(tableName), SQLiteDatabase.CONFLICT_REPLACE, values)
        }
    }

    /**
     * The JSON fields come back as strings, and "ID" is written last, so it overrides a field of
     * that name.
     */
    override fun readViewRecords(tableName: String): List<HashMap<String, String>> {
        if (!isTableAvailable(tableName)) return emptyList()
        return db.query("SELECT ID, ROW_VALUES FROM ${quote(tableName)}").rows {
            val row = org.json.JSONObject(getString(1))
            val map = HashMap<String, String>()
            row.keys().forEach { map[it] = row.getString(it) }
            map["ID"] = getString(0)
            map
        }
    }

    /**
     * Drops the records and the report's view_details row together, so offlinedApplicationList no
     * longer lists it.
     */
    override fun deleteViewTable(tableName: String) {
        db.execSQL("DROP TABLE IF EXISTS ${quote(tableName)}")
        db.delete("view_details", "TABLE_NAME = ?", arrayOf(tableName))
    }

    /** "owner_SPLIT_linkName" of each application with a report stored offline. */
    val offlinedApplicationList: List<String>
        get() = db.query("SELECT DISTINCT APP_OWNER, APP_LINK_NAME FROM view_details").rows { getString(0) + "_SPLIT_" + getString(1) }

    // Applications and their components

    override fun insertIntoZCAppTable(application: ZCApplication) {
        // The key is owner and link name, so an application is stored once however often it is
        // opened.
        val values = ContentValues()
        values.put("APP_ID", application.applicationID)
        values.put("APP_OWNER", application.appOwner)
        values.put("APP_LINK_NAME", application.appLinkName)
        values.put("APP_NAME", application.appName)
        values.put("THEME_COLOR", application.themeColor)
        values.put("LAYOUT_TYPE", application.sectionListLayoutType)
        db.insert("zc_app_table", SQLiteDatabase.CONFLICT_REPLACE, values)
    }

    /** Gives listed applications the theme and layout they had when last opened. */
    fun setApplicationSpecificPropertiesFromZCAppTable(appList: List<ZCApplication>) {
        // One query per application; an application with no stored row keeps its current values.
        for (application in appList) {
            db.query("zc_app_table", arrayOf("THEME_COLOR", "LAYOUT_TYPE"), "APP_OWNER = ? AND APP_LINK_NAME = ?",
                arrayOf(application.appOwner, application.appLinkName), null, null, null).use {
                if (it.moveToFirst()) {
                    // Both theme colours get the stored value.
                    application.themeColor = it.getInt(0)
                    application.actualThemeColor = it.getInt(0)
                    application.sectionListLayoutType = it.getInt(1)
                }
            }
        }
    }

    /**
     * The application's old rows are deleted first, so components it no longer has disappear. A
     * link name repeated across sections keeps the last name, through the (APP_ID, COMP_LINK_NAME)
     * key.
     */
    override fun storeComponentsInfoInTable(application: ZCApplication, sectionList: List<ZCSection>) {
        db.delete("components_table", "APP_ID = ?", arrayOf(application.applicationID))
        for (section in sectionList) {
            for (component in section.components) {
                val values = ContentValues()
                values.put("APP_ID", application.applicationID)
                values.put("COMP_NAME", component.componentName)
                values.put("COMP_LINK_NAME", component.componentLinkName)
                db.insert("components_table", SQLiteDatabase.CONFLICT_REPLACE, values)
            }
        }
    }

    /**
     * NULL columns come back as "".
     */
    val componentsInfoListFromComponetsTable: List<CachedComponent>
        get() = db.query("SELECT APP_ID, COMP_NAME, COMP_LINK_NAME FROM components_table")
            .rows { CachedComponent(getString(0) ?: "", getString(1) ?: "", getString(2) ?: "") }

    // Favourites

    fun addComponentToFavorites(component: ZCComponent) {
        // Keyed by owner, application and component link name; adding a favourite again resets
        // ADDED_TIME and moves it to the end of the list.
        val values = ContentValues()
        values.put("APP_OWNER", component.appOwner)
        values.put("APP_LINK_NAME", component.appLinkName)
        values.put("APP_NAME", component.zcApp?.appName)
        values.put("COMP_TYPE", component.type.name)
        values.put("COMP_NAME", component.componentName)
        values.put("COMP_LINK_NAME", component.componentLinkName)
        // No application, or no environment, stores PRODUCTION.
        values.put("ENVIRONMENT", (component.zcApp?.currentEnvironment ?: ZCEnvironment.PRODUCTION).name)
        values.put("ICON_VALUE", component.iconValue)
        values.put("ICON_TYPE", component.iconType)
        values.put("ADDED_TIME", System.currentTimeMillis())
        db.insert("favorite_components", SQLiteDatabase.CONFLICT_REPLACE, values)
    }

    fun removeComponentFromFavorites(component: ZCComponent) {
        db.delete("favorite_components", "APP_OWNER = ? AND APP_LINK_NAME = ? AND COMP_LINK_NAME = ?",
            arrayOf(component.appOwner, component.appLinkName, component.componentLinkName))
    }

    /**
     * Oldest favourite first. The application is rebuilt from the stored owner, name and link name
     * only.
     */
    fun getFavoriteComponentsList(): MutableList<ZCComponent> =
        db.query("SELECT * FROM favorite_components ORDER BY ADDED_TIME").rows {
            val application = ZCApplication(text("APP_OWNER"), text("APP_NAME"), text("APP_LINK_NAME"), false, null)
            application.currentEnvironment = ZCEnvironment.valueOf(text("ENVIRONMENT") ?: ZCEnvironment.PRODUCTION.name)
            // A COMP_TYPE name that is not a ZCComponentType constant makes valueOf throw
            // IllegalArgumentException.
            val component = ZCComponent(application, ZCComponentType.valueOf(text("COMP_TYPE")!!), text("COMP_NAME"), text("COMP_LINK_NAME"), -1)
            // The icon is set only when ICON_VALUE is stored; ICON_TYPE is read together with it.
            text("ICON_VALUE")?.let { component.setIconUnicodeValue(it, getInt(getColumnIndexOrThrow("ICON_TYPE"))) }
            component
        }

    // Recently opened components

    fun insertAccessedComponent(appName: String?, environment: ZCEnvironment?, demoUserId: String?, component: ZCComponent) {
        // ENVIRONMENT is part of the key, so one component opened in two environments keeps two
        // rows. Reopening it replaces its row with a new ACCESSED_TIME.
        val values = ContentValues()
        values.put("APP_OWNER", component.appOwner)
        values.put("APP_LINK_NAME", component.appLinkName)
        values.put("APP_NAME", appName)
        values.put("COMP_TYPE", component.type.name)
        values.put("COMP_NAME", component.componentName)
        values.put("COMP_LINK_NAME", component.componentLinkName)
        values.put("IS_STORED_OFFLINE", if (component.shouldStoredInOffline) 1 else 0)

        values.put("ENVIRONMENT", (environment ?: ZCEnvironment.PRODUCTION).name)
        values.put("DEMO_USER_ID", demoUserId)
        values.put("ICON_VALUE", component.iconValue)
        values.put("ICON_TYPE", component.iconType)
        values.put("ACCESSED_TIME", System.currentTimeMillis())
        db.insert("accessed_components", SQLiteDatabase.CONFLICT_REPLACE, values)
    }

    /** The opened components, the latest first. */
    fun getAccessedComponents(): List<AccessedComponents> =
        db.query("SELECT * FROM accessed_components ORDER BY ACCESSED_TIME DESC").rows {
            // Unlike favourites, a NULL ENVIRONMENT stays null here rather than becoming
            // PRODUCTION.
            AccessedComponents(text("APP_OWNER") ?: "", text("APP_LINK_NAME") ?: "", text("APP_NAME") ?: "",
                ZCComponentType.valueOf(text("COMP_TYPE")!!), text("COMP_NAME") ?: "", text("COMP_LINK_NAME") ?: "",
                getInt(getColumnIndexOrThrow("IS_STORED_OFFLINE")) == 1, text("ENVIRONMENT")?.let { ZCEnvironment.valueOf(it) },
                text("DEMO_USER_ID"), Timestamp(getLong(getColumnIndexOrThrow("ACCESSED_TIME"))),
                text("ICON_VALUE"), getInt(getColumnIndexOrThrow("ICON_TYPE")))
        }

    /**
     * Clears the whole history.
     */
    fun deleteAccessedComponents() {
        db.delete("accessed_components", null, null)
    }

    // Notifications

    fun addUnreadNotification(rfid: String) {
        // RFID is the primary key, so the same notification is held once.
        val values = ContentValues()
        values.put("RFID", rfid)
        db.insert("unread_notifications", SQLiteDatabase.CONFLICT_REPLACE, values)
    }

    /**
     * An empty table gives an empty list, never null.
     */
    val allUnreadNotificationList: List<String>?
        get() = db.query("SELECT RFID FROM unread_notifications").rows { getString(0) }

    fun clearUnreadNotificationList() {
        db.delete("unread_notifications", null, null)
    }

    override fun deleteNotificationFromTable(refId: String) {
        db.delete("unread_notifications", "RFID = ?", arrayOf(refId))
    }

    // Gallery installs in progress

    fun addPendingGalleryAppInstallationInfo(application: ZCApplication) {
        val values = ContentValues()
        values.put("TASK_ID", application.installationTaskId)
        values.put("APP_OWNER", application.appOwner)
        values.put("APP_LINK_NAME", application.appLinkName)
        values.put("APP_NAME", application.appName)
        values.put("ICON_TEXT", application.appIconText)
        values.put("THEME_COLOR", application.themeColor)
        db.insert("pending_gallery_installs", SQLiteDatabase.CONFLICT_REPLACE, values)
    }

    fun getPendingGalleryAppsInstallationInfo(): MutableList<ZCApplication> =
        db.query("SELECT * FROM pending_gallery_installs").rows {
            val application = ZCApplication(text("APP_OWNER"), text("APP_NAME"), text("APP_LINK_NAME"), false, null)
            application.installationTaskId = text("TASK_ID")
            application.appCategory = 1
            application.appIconType = 1
            application.appIconText = text("ICON_TEXT")
            application.themeColor = getInt(getColumnIndexOrThrow("THEME_COLOR"))
            // Set the same as themeColor, from the stored colour.
            application.themeColorFromResponse = application.themeColor
            application
        }

    /**
     * One delete per id; ids with no row are ignored.
     */
    fun removePendingGalleryAppsInstallationInfo(taskIds: List<String>) {
        for (taskId in taskIds) {
            db.delete("pending_gallery_installs", "TASK_ID = ?", arrayOf(taskId))
        }
    }

    // Launcher shortcuts

    fun setAppShortcutInfo(shortcutId: String, component: ZCComponent) {
        // Keyed by SHORTCUT_ID, so re-pinning a shortcut id points it at the new component.
        val values = ContentValues()
        values.put("SHORTCUT_ID", shortcutId)
        values.put("APP_OWNER", component.appOwner)
        values.put("APP_LINK_NAME", component.appLinkName)
        values.put("COMP_LINK_NAME", component.componentLinkName)
        values.put("ENVIRONMENT", (component.zcApp?.currentEnvironment ?: ZCEnvironment.PRODUCTION).name)
        db.insert("app_shortcuts", SQLiteDatabase.CONFLICT_REPLACE, values)
    }

    /**
     * null when no shortcut has this id; a missing ENVIRONMENT reads as PRODUCTION.
     */
    fun getAppShortcutInfo(shortcutId: String): AppShortcutInfo? =
        db.query("SELECT * FROM app_shortcuts WHERE SHORTCUT_ID = ?", arrayOf(shortcutId)).rows {
            AppShortcutInfo(text("APP_OWNER") ?: "", text("APP_LINK_NAME") ?: "", text("COMP_LINK_NAME") ?: "",
                ZCEnvironment.valueOf(text("ENVIRONMENT") ?: ZCEnvironment.PRODUCTION.name))
        }.firstOrNull()

    /** The component a launcher shortcut opens. */
    class AppShortcutInfo(val appOwner: String, val appLinkName: String, val compLinkName: String, val environment: ZCEnvironment)
}
