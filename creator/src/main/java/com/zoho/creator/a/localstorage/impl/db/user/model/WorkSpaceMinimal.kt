package com.zoho.creator.a.localstorage.impl.db.user.model

import androidx.room.ColumnInfo

/** The id and name of a workspace (a partial view of WorkSpaceTable). */
data class WorkSpaceMinimal(
    @ColumnInfo("workspace_id")
    val id: String,

    @ColumnInfo("workspace_name")
    val name: String
)
