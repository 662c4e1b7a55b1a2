/*
 * Creates the fixed tables of the records database with CREATE TABLE IF NOT EXISTS, so running it
 * again is harmless. RecordsDBHelper calls onCreate each time it is constructed. The keys declared
 * here are what make that helper's CONFLICT_REPLACE inserts update a row instead of adding one.
 */
package com.zoho.creator.a

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The records database's own tables (besides Room's): offline submissions, stored reports,
 * favourites, recently opened components, cached components, unread notifications, pending gallery
 * installs and launcher shortcuts. Every table is created when missing, so an upgrade from any
 * older version only has to create what it lacks.
 */
object RecordsDataBaseStorage {

    /**
     * The tables created below; isAllTablesDeleted checks exactly these names.
     */
    val TABLES = listOf("offline_action", "view_details", "zc_app_table", "components_table", "favorite_components",
        "accessed_components", "unread_notifications", "pending_gallery_installs", "app_shortcuts")

    fun onCreate(db: SupportSQLiteDatabase) {
        // ID gives submission order; STATE holds "1" for unsynced and "2" for failed submissions,
        // as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS offline_action (ID INTEGER PRIMARY KEY AUTOINCREMENT, REC_ID TEXT, APP_OWNER TEXT, APP_LINK_NAME TEXT, COMP_LINK_NAME TEXT, COMP_ID TEXT, COMP_NAME TEXT, STATE TEXT, ERROR_MESSAGE TEXT, ACTION_TIME INTEGER)")
        // One row per stored report, keyed by the report's table name; counts and indexes are kept
        // as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS view_details (TABLE_NAME TEXT PRIMARY KEY, VIEW_DISP_NAME TEXT, APP_OWNER TEXT, APP_LINK_NAME TEXT, COMP_LINK_NAME TEXT, STATUS TEXT, TOTAL_RECORDS_COUNT TEXT, DOWNLOADED_COUNT TEXT, START_INDEX TEXT, FILES_DOWNLOAD_STATUS TEXT, IS_PADDING TEXT, GROUP_BY_COLUMNS TEXT, ONE_DOWNLOAD_REQUEST_TIME TEXT, IS_DOWNLOAD_COMPLETION_VIEWED TEXT)")
        // Keyed by owner and link name; APP_ID is not part of the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS zc_app_table (APP_ID TEXT, APP_OWNER TEXT, APP_LINK_NAME TEXT, APP_NAME TEXT, THEME_COLOR INTEGER, LAYOUT_TYPE INTEGER, PRIMARY KEY (APP_OWNER, APP_LINK_NAME))")
        // Keyed by application id and component link name; components_table rows are replaced per
        // application.
        db.execSQL("CREATE TABLE IF NOT EXISTS components_table (APP_ID TEXT, COMP_NAME TEXT, COMP_LINK_NAME TEXT, PRIMARY KEY (APP_ID, COMP_LINK_NAME))")
        db.execSQL("CREATE TABLE IF NOT EXISTS favorite_components (APP_OWNER TEXT, APP_LINK_NAME TEXT, APP_NAME TEXT, COMP_TYPE TEXT, COMP_NAME TEXT, COMP_LINK_NAME TEXT, ENVIRONMENT TEXT, ICON_VALUE TEXT, ICON_TYPE INTEGER, ADDED_TIME INTEGER, PRIMARY KEY (APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME))")
        // ENVIRONMENT is in the key, so the same component has a separate history row per
        // environment.
        db.execSQL("CREATE TABLE IF NOT EXISTS accessed_components (APP_OWNER TEXT, APP_LINK_NAME TEXT, APP_NAME TEXT, COMP_TYPE TEXT, COMP_NAME TEXT, COMP_LINK_NAME TEXT, IS_STORED_OFFLINE INTEGER, ENVIRONMENT TEXT, DEMO_USER_ID TEXT, ICON_VALUE TEXT, ICON_TYPE INTEGER, ACCESSED_TIME INTEGER, PRIMARY KEY (APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME, ENVIRONMENT))")
        db.execSQL("CREATE TABLE IF NOT EXISTS unread_notifications (RFID TEXT PRIMARY KEY)")
        db.execSQL("CREATE TABLE IF NOT EXISTS pending_gallery_installs (TASK_ID TEXT PRIMARY KEY, APP_OWNER TEXT, APP_LINK_NAME TEXT, APP_NAME TEXT, ICON_TEXT TEXT, THEME_COLOR INTEGER)")
        db.execSQL("CREATE TABLE IF NOT EXISTS app_shortcuts (SHORTCUT_ID TEXT PRIMARY KEY, APP_OWNER TEXT, APP_LINK_NAME TEXT, COMP_LINK_NAME TEXT, ENVIRONMENT TEXT)")
    }

    /**
     * Creates only the tables that are missing; existing tables keep their columns and rows,
     * whatever the versions passed.
     */
    fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }
}
