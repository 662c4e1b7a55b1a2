package com.zoho.creator.a.localstorage.impl.db.user.model

import androidx.room.ColumnInfo

/** A workspace with its application count and the time it was stored (a partial view of WorkSpaceTable). */
data class WorkSpaceDetail(
    @ColumnInfo("workspace_id")
    val id: String,

    @ColumnInfo("workspace_name")
    val name: String,

    @ColumnInfo("is_c6_workspace")
    val isC6: Boolean,

    @ColumnInfo("app_count")
    val appCount: Int,

    @ColumnInfo("row_data_updated_time")
    val updatedTime: Long
)
