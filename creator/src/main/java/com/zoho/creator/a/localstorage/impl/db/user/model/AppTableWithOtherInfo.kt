package com.zoho.creator.a.localstorage.impl.db.user.model

import androidx.room.Embedded
import androidx.room.Relation
import com.zoho.creator.a.localstorage.impl.db.user.entities.AccessibleEnvironmentsTable
import com.zoho.creator.a.localstorage.impl.db.user.entities.WorkSpaceTable
import com.zoho.creator.a.localstorage.impl.db.user.entities.ZCAppTable

/** An application row with its accessible environments and its workspace. */
data class AppTableWithOtherInfo(
    @Embedded
    val appTable: ZCAppTable,

    @Relation(parentColumn = "application_id", entityColumn = "app_id")
    val accessibleInfo: MutableList<AccessibleEnvironmentsTable>?,

    @Relation(parentColumn = "workspace_id", entityColumn = "workspace_id", entity = WorkSpaceTable::class)
    val workSpace: WorkSpaceMinimal
)
