/*
 * Moves the records database from version 7 to 8. The old storage upgrades its own tables first,
 * then the four Room tables are created.
 */
package com.zoho.creator.a.localstorage.impl.db.utils

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zoho.creator.a.RecordsDataBaseStorage

/**
 * Version 8 adds Room's tables (users, workspaces, applications and their environments) beside
 * the records database's own, which the old storage brings up to date first.
 */
class Migration7To8(private val oldDbObj: RecordsDataBaseStorage) : Migration(7, 8) {

    override fun migrate(db: SupportSQLiteDatabase) {
        oldDbObj.onUpgrade(db, 7, 8)
        // Each statement must match its Room entity's columns, types, nullability, defaults and
        // keys exactly, because Room checks the schema after migrating and fails if they differ.
        // IF NOT EXISTS lets the step run over tables that are already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`zuid` TEXT NOT NULL, `login_name` TEXT, `display_name` TEXT, `email` TEXT, PRIMARY KEY(`zuid`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `workspaces` (`workspace_id` TEXT NOT NULL, `workspace_name` TEXT NOT NULL, `is_my_workspace` INTEGER NOT NULL DEFAULT 0, `is_default_workspace` INTEGER NOT NULL DEFAULT 0, `zuid` TEXT, `work_space_id` INTEGER NOT NULL DEFAULT 0, `is_install_app` INTEGER NOT NULL DEFAULT 0, `is_c6_workspace` INTEGER NOT NULL DEFAULT 0, `app_count` INTEGER NOT NULL DEFAULT 0, `row_data_updated_time` INTEGER NOT NULL DEFAULT -1, `last_network_fetched_app_list_time` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`workspace_id`))")
        // The deferred foreign key is checked only at commit, so within one transaction an
        // application can be written before its workspace. Deleting a workspace removes its
        // applications, and changing its id updates theirs.
        db.execSQL("CREATE TABLE IF NOT EXISTS `zc_applications` (`application_id` TEXT NOT NULL, `workspace_id` TEXT NOT NULL, `link_name` TEXT NOT NULL, `display_name` TEXT NOT NULL, `category` INTEGER NOT NULL, `is_editable` INTEGER NOT NULL, `is_owner` INTEGER NOT NULL, `icon_theme` INTEGER NOT NULL, `icon_type` INTEGER NOT NULL, `icon_text` TEXT, `creation_date` INTEGER NOT NULL, `shared_group_name` TEXT, `date_format` TEXT, `time_zone` TEXT, `created_by` TEXT, `current_environment` TEXT NOT NULL, `sequence_number` INTEGER NOT NULL, `app_type` INTEGER, `zc_mobile_app_type` INTEGER NOT NULL, `row_data_updated_time` INTEGER NOT NULL, `zc_mobile_app_status` INTEGER NOT NULL, PRIMARY KEY(`application_id`, `creation_date`), FOREIGN KEY(`workspace_id`) REFERENCES `workspaces`(`workspace_id`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED)")
        // Rows are keyed by the application and environment pair, so one application can list each
        // environment only once.
        db.execSQL("CREATE TABLE IF NOT EXISTS `accessible_app_environments` (`environment` TEXT NOT NULL, `app_id` TEXT NOT NULL, `sequence_number` INTEGER NOT NULL, `row_data_updated_time` INTEGER NOT NULL, PRIMARY KEY(`app_id`, `environment`))")
    }
}
