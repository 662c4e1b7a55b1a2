/*
 * Room DAO for the workspaces table. Reads pick rows by id, name, the is_my_workspace and
 * is_default_workspace flags, and the user's zuid. Writes go through three partial projections
 * mapped onto WorkSpaceTable, so each write touches only that projection's columns. insertGeneric
 * and updateGeneric dispatch on the runtime type, so callers using GenericDaoOperation need not
 * pick the typed method. The app-list cache state lives in last_network_fetched_app_list_time, set
 * by updateAppListNetworkFetchedTime and read by isAppListCacheExists.
 */
package com.zoho.creator.a.localstorage.impl.db.user.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.zoho.creator.a.localstorage.impl.db.user.entities.WorkSpaceTable
import com.zoho.creator.a.localstorage.impl.db.user.model.AppListWorkSpaceInfo
import com.zoho.creator.a.localstorage.impl.db.user.model.WorkSpaceDetail
import com.zoho.creator.a.localstorage.impl.db.user.model.WorkSpaceMinimal
import com.zoho.creator.a.localstorage.impl.db.utils.BaseDao
import com.zoho.creator.a.localstorage.impl.db.utils.GenericDaoOperation

@Dao
abstract class WorkSpaceDao : BaseDao<WorkSpaceTable>(), GenericDaoOperation {

    /**
     * Returns null when no workspace has this id.
     */
    @Query("SELECT workspace_id from workspaces where workspace_id = :workspaceId")
    abstract fun getWorkSpaceId(workspaceId : String) : String?

    @Query("SELECT * from workspaces where is_my_workspace = 0")
    abstract fun getWorkSpaceInfo() : List<WorkSpaceTable>

    /**
     * The user's own workspace is excluded, and when several rows share a name Room returns the
     * first one the query yields.
     */
    @Query("SELECT * from workspaces where workspace_name = :workSpaceName and is_my_workspace = 0")
    abstract fun getWorkSpaceUsingName(workSpaceName : String) : WorkSpaceTable?

    @Query("SELECT * from workspaces where is_my_workspace = 1 and zuid = :currentUserZuid")
    abstract fun getMyWorkSpace(currentUserZuid : String) : WorkSpaceTable?

    @Query("SELECT * from workspaces where is_default_workspace = 1 and is_my_workspace = 0 and zuid = :currentUserZuid")
    abstract fun getDefaultWorkSpace(currentUserZuid : String) : WorkSpaceTable?

    @Query("SELECT last_network_fetched_app_list_time from workspaces where workspace_id = :workspaceId")
    abstract fun getLastAppListCacheUpdatedTime(workspaceId: String) : Long

    /**
     * Matches the work_space_id column, which holds a Long, not the string workspace_id used by
     * the other queries.
     */
    @Query("DELETE FROM workspaces where work_space_id = :id")
    abstract fun delete(id: Long)



    /**
     * With REPLACE, an insert that hits an existing key removes the old row and writes this one,
     * returning the new row ID.
     */
    @Insert(entity = WorkSpaceTable::class, onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertWorkSpaceMinimal(workSpaceMinimal : WorkSpaceMinimal) : Long

    @Insert(entity = WorkSpaceTable::class, onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertWorkSpaceDetail(workSpaceDetail : WorkSpaceDetail) : Long

    @Insert(entity = WorkSpaceTable::class, onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAppListWorkSpaceInfo(appListWorkSpaceInfo: AppListWorkSpaceInfo) : Long



    /**
     * Room matches the row by the projection's primary key and changes nothing when no row
     * matches.
     */
    @Update(entity = WorkSpaceTable::class)
    abstract fun updateGeneric(workSpaceMinimal : WorkSpaceMinimal)

    @Update(entity = WorkSpaceTable::class)
    abstract fun updateGeneric(workSpaceDetail : WorkSpaceDetail)

    @Update(entity = WorkSpaceTable::class)
    abstract fun updateGeneric(appListWorkSpaceInfo : AppListWorkSpaceInfo)

    @Query("UPDATE workspaces set last_network_fetched_app_list_time = :networkFetchedTime where workspace_id = :workspaceId")
    abstract fun updateAppListNetworkFetchedTime(workspaceId : String, networkFetchedTime : Long)

    /**
     * A stored time of 0 or below counts as no cache; any positive fetch time counts as cached.
     */
    fun isAppListCacheExists(workspaceId: String) = getLastAppListCacheUpdatedTime(workspaceId) > 0

    /**
     * Any type other than the three projections, WorkSpaceTable itself included, throws
     * UnsupportedOperationException.
     */
    override fun <TG : Any> insertGeneric(tg: TG): Long {
        return when(tg) {
            is WorkSpaceMinimal -> insertWorkSpaceMinimal(tg)
            is WorkSpaceDetail -> insertWorkSpaceDetail(tg)
            is AppListWorkSpaceInfo -> insertAppListWorkSpaceInfo(tg)
            else -> throw UnsupportedOperationException()
        }
    }

    /**
     * Inside each branch tg is smart-cast, so the call resolves to the more specific typed
     * overload rather than recursing into this generic method.
     */
    override fun <TG : Any> updateGeneric(tg: TG) {
        when(tg) {
            is WorkSpaceMinimal -> updateGeneric(tg)
            is WorkSpaceDetail -> updateGeneric(tg)
            is AppListWorkSpaceInfo -> updateGeneric(tg)
            else -> throw UnsupportedOperationException()
        }
    }

}
