package com.zoho.creator.a.localstorage.impl.db.utils

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zoho.creator.a.RecordsDataBaseStorage

/** A step of the records database from before Room: the old storage upgrades its own tables. */
class GenericOldMigration(startVersion: Int, endVersion: Int, private val oldDbObj: RecordsDataBaseStorage) :
    Migration(startVersion, endVersion) {

    override fun migrate(db: SupportSQLiteDatabase) {
        oldDbObj.onUpgrade(db, startVersion, endVersion)
    }
}
