/*
 * Defines the app's Room database over the users, workspaces, applications and
 * accessible-environment tables, with one DAO accessor per table. A single process-wide instance
 * is built lazily by getRoomDatabase using double-checked locking. Schema migrations are built
 * from the legacy storage object passed on the first call, and later calls reuse that instance.
 * The class also answers whether a raw table name belongs to Room rather than to the older
 * storage.
 */
package com.zoho.creator.a.localstorage.impl.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.zoho.creator.a.RecordsDataBaseStorage
import com.zoho.creator.a.localstorage.impl.db.common.dao.UserDao
import com.zoho.creator.a.localstorage.impl.db.common.entities.UserTable
import com.zoho.creator.a.localstorage.impl.db.user.dao.AccessibleEnvironmentDao
import com.zoho.creator.a.localstorage.impl.db.user.dao.WorkSpaceDao
import com.zoho.creator.a.localstorage.impl.db.user.dao.ZCAppDao
import com.zoho.creator.a.localstorage.impl.db.user.entities.AccessibleEnvironmentsTable
import com.zoho.creator.a.localstorage.impl.db.user.entities.WorkSpaceTable
import com.zoho.creator.a.localstorage.impl.db.user.entities.ZCAppTable
import com.zoho.creator.a.localstorage.impl.db.utils.CoreConverters
import com.zoho.creator.a.localstorage.impl.db.utils.MigrationUtil
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * Raising this version needs a matching migration in the builder below, or Room fails to open an
 * existing file of an older version; exported schemas give migrations a recorded shape to check
 * against.
 */
@Database(
    entities = [
        UserTable::class,
        WorkSpaceTable::class,
        ZCAppTable::class,
        AccessibleEnvironmentsTable::class
    ],
    version = 8,
    exportSchema = true
)
@TypeConverters(CoreConverters::class)
abstract class ZCDatabase : RoomDatabase() {

    abstract fun userDao() : UserDao

    abstract fun workspaceDao() : WorkSpaceDao

    abstract fun appDao() : ZCAppDao

    abstract fun accessibleEnvironmentsDao() : AccessibleEnvironmentDao

    /**
     * Throws NullPointerException when no user is signed in or the user has no zuId; callers use
     * it to scope per-user workspace queries.
     */
    fun requireCurrentUserZuid() : String = ZOHOCreator.getCurrentUser()!!.zuId!!

    companion object {

        /**
         * Volatile so the unlocked fast-path read in getRoomDatabase sees an instance fully
         * published by another thread.
         */
        @Volatile
        private var singleton : ZCDatabase? = null

        /**
         * Context and oldDbObj matter only on the first successful call; every later call returns
         * the cached instance and ignores both arguments.
         */
        fun getRoomDatabase(context: Context, oldDbObj: RecordsDataBaseStorage) : ZCDatabase {
            val currentSingleton = singleton
            if (currentSingleton != null) {
                return currentSingleton
            }
            // The null check is repeated under the lock so two threads that both missed the fast
            // path cannot build two databases on the same file.
            synchronized(this) {
                if(singleton == null) {
                    // The application context avoids holding an Activity; main-thread queries are
                    // allowed, and the legacy migrations plus the 7-to-8 step are registered
                    // together so any older version can reach 8.
                    singleton = Room
                        .databaseBuilder(context.applicationContext,
                            ZCDatabase::class.java,
                            "zohocreator"
                        )
                        .allowMainThreadQueries()
                        .addMigrations(
                            *MigrationUtil.getGenericOldMigrationList(oldDbObj),
                            MigrationUtil.getMigration7To8(oldDbObj)
                        )
                        .build()
                }
            }
            // Non-null here because it was set either inside the lock or by an earlier call.
            return singleton!!
        }
    }

    // Contains the valid table names which the Room DB has
    private val tableNameList = arrayListOf("users", "workspaces", "zc_applications", "accessible_app_environments")

    /**
     * Exact, case-sensitive match against the four names, so "Users" or "zc_applications " returns
     * false.
     */
    fun isRoomTable(tableName : String) = tableNameList.contains(tableName)
}
