/*
 * Builds the Room migrations that carry an older database forward, each holding the same
 * RecordsDataBaseStorage handle: one generic migration per single-version step from 1 up to 7, and
 * a dedicated step from 7 to 8 requested separately.
 */
package com.zoho.creator.a.localstorage.impl.db.utils

import androidx.room.migration.Migration
import com.zoho.creator.a.RecordsDataBaseStorage

object MigrationUtil {

    private fun getGenericOldMigration(startVersion:Int, endVersion:Int,oldDbObj: RecordsDataBaseStorage):Migration{
        return GenericOldMigration(startVersion, endVersion,oldDbObj)
    }

    /**
     * The steps are consecutive one-version hops, so Room can chain them from any start version;
     * for example, a version-4 database runs 4→5, 5→6 and 6→7.
     */
    fun getGenericOldMigrationList(oldDbObj: RecordsDataBaseStorage): Array<Migration>{
        val list:MutableList<Migration> = arrayListOf()
        list.add(getGenericOldMigration(1,2,oldDbObj))
        list.add(getGenericOldMigration(2,3,oldDbObj))
        list.add(getGenericOldMigration(3,4,oldDbObj))
        list.add(getGenericOldMigration(4,5,oldDbObj))
        list.add(getGenericOldMigration(5,6,oldDbObj))
        list.add(getGenericOldMigration(6,7,oldDbObj))
        return list.toTypedArray()
    }

    fun getMigration7To8(oldDbObj: RecordsDataBaseStorage): Migration{
        return Migration7To8(oldDbObj)
    }
}
