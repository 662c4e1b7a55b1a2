/*
 * Room DAO for the zc_applications table. Reads return applications with extra info, either for
 * one workspace or for every workspace present in the workspaces table. getApplicationList chooses
 * between the two. Deletes remove rows of one app_type created at or before a cutoff time.
 */
package com.zoho.creator.a.localstorage.impl.db.user.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.zoho.creator.a.localstorage.impl.db.user.entities.ZCAppTable
import com.zoho.creator.a.localstorage.impl.db.user.model.AppTableWithOtherInfo
import com.zoho.creator.a.localstorage.impl.db.utils.BaseDao

@Dao
abstract class ZCAppDao : BaseDao<ZCAppTable>() {

    /**
     * Transaction makes Room load the whole result type inside one transaction.
     */
    @Transaction
    @Query("SELECT * FROM zc_applications where workspace_id = :workspaceId")
    abstract fun getApplicationListInternal(workspaceId: String) : List<AppTableWithOtherInfo>

    /**
     * Applications whose workspace_id does not exist in workspaces are left out.
     */
    @Transaction
    @Query("SELECT * FROM zc_applications where workspace_id IN (SELECT workspace_id FROM workspaces)")
    abstract fun getApplicationListForC5Internal() : List<AppTableWithOtherInfo>

    /**
     * Example: workspaceId null with isC5 false and current "W2" against default "W1" reads W2's
     * apps, while a null or equal current reads all apps. workspaceId null with isC5 true reads
     * the current workspace and throws if currentWorkspaceId is null. An explicit default
     * workspaceId without isC5 reads all apps; any other workspaceId reads just that workspace.
     */
    fun getApplicationList(
        workspaceId: String?,
        currentWorkspaceId: String?,
        defaultWorkspaceId: String?,
        isC5 : Boolean
    ) : List<AppTableWithOtherInfo> {
        return when {
            workspaceId == null -> {
                if(isC5) {
                    getApplicationListInternal(currentWorkspaceId!!)
                } else if (currentWorkspaceId != null && currentWorkspaceId != defaultWorkspaceId) {
                    getApplicationListInternal(currentWorkspaceId)
                } else {
                    getApplicationListForC5Internal()
                }
            }
            workspaceId == defaultWorkspaceId && !isC5 -> getApplicationListForC5Internal()
            else -> getApplicationListInternal(workspaceId)
        }
    }

    /**
     * Only rows with the given id and app type whose creation_date is not after lastFetchedTime
     * are removed; newer rows stay.
     */
    @Query("DELETE FROM zc_applications where application_id = :applicationId and creation_date <= :lastFetchedTime and app_type = :appType")
    abstract fun delete(applicationId: String, appType : Int, lastFetchedTime : Long)

    /**
     * Same cutoff rule as delete, applied to every application of this type in all workspaces.
     */
    @Query("DELETE FROM zc_applications where creation_date <= :lastFetchedTime and app_type = :appType")
    abstract fun deleteForC5(appType: Int,lastFetchedTime : Long)

    @Query("""
        SELECT EXISTS (SELECT 1 FROM zc_applications WHERE app_type = :appType)
        """
    )
    /**
     * True when at least one row has this app_type, whichever workspace it belongs to.
     */
    abstract fun isApplicationExistsForMobileAppType(appType: Int) : Boolean
}
