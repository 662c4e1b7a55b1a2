package com.zoho.creator.a.localstorage.impl.db.user.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A workspace of the signed-in user. workspace_id is the key the applications refer to; the
 * partial views (WorkSpaceMinimal, WorkSpaceDetail, AppListWorkSpaceInfo) write some columns only,
 * so every other column has a default.
 */
@Entity(tableName = "workspaces")
data class WorkSpaceTable(
    @PrimaryKey
    @ColumnInfo("workspace_id")
    val id: String,

    @ColumnInfo("workspace_name")
    val name: String,

    @ColumnInfo(name = "is_my_workspace", defaultValue = "0")
    val isMyWorkspace: Boolean = false,

    @ColumnInfo(name = "is_default_workspace", defaultValue = "0")
    val isDefaultWorkspace: Boolean = false,

    @ColumnInfo("zuid")
    val zuid: String? = null,

    @ColumnInfo(name = "work_space_id", defaultValue = "0")
    val workSpaceId: Long = 0,

    @ColumnInfo(name = "is_install_app", defaultValue = "0")
    val isInstallApp: Boolean = false,

    @ColumnInfo(name = "is_c6_workspace", defaultValue = "0")
    val isC6Workspace: Boolean = false,

    @ColumnInfo(name = "app_count", defaultValue = "0")
    val appCount: Int = 0,

    @ColumnInfo(name = "row_data_updated_time", defaultValue = "-1")
    val rowDataUpdatedTime: Long = -1,

    @ColumnInfo(name = "last_network_fetched_app_list_time", defaultValue = "0")
    val lastNetworkFetchedAppListTime: Long = 0
)
