package com.zoho.creator.a.localstorage.impl.db.user.model

import androidx.room.ColumnInfo

/** A workspace as the application list gives it (a partial view of WorkSpaceTable). */
data class AppListWorkSpaceInfo(
    @ColumnInfo("workspace_id")
    val id: String,

    @ColumnInfo("workspace_name")
    val name: String,

    @ColumnInfo("is_install_app")
    val haveInstallApp: Boolean,

    @ColumnInfo("is_c6_workspace")
    val isC6: Boolean
)
