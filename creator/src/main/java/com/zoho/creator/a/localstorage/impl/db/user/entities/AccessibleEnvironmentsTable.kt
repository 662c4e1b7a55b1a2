package com.zoho.creator.a.localstorage.impl.db.user.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.zoho.creator.framework.model.ZCEnvironment

/** The environments of an application the user can open, in the order the server lists them. */
@Entity(tableName = "accessible_app_environments", primaryKeys = ["app_id", "environment"])
data class AccessibleEnvironmentsTable(
    @ColumnInfo("environment")
    val environment: ZCEnvironment,

    @ColumnInfo("app_id")
    val appId: String,

    @ColumnInfo("sequence_number")
    val sequenceNumber: Int,

    @ColumnInfo("row_data_updated_time")
    var rowDataUpdatedTime: Long = -1
)
