/*
 * Room entity for one stored application. The composite key of application_id and creation_date
 * lets the same application id appear in several rows with different creation dates. A deferred
 * foreign key ties each row to a workspaces row, cascading deletes and workspace_id changes. The
 * columns declared in the class body are mutable, keep their defaults unless set, and Room fills
 * them when it reads rows.
 */
package com.zoho.creator.a.localstorage.impl.db.user.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import com.zoho.creator.framework.model.ZCEnvironment
import java.util.Date

/**
 * Deferred means the parent workspace may be inserted later in the same transaction; the check
 * runs at commit.
 */
@Entity(
    tableName = "zc_applications",
    primaryKeys = ["application_id", "creation_date"],
    foreignKeys = [
        ForeignKey(
            entity = WorkSpaceTable::class,
            parentColumns = ["workspace_id"],
            childColumns = ["workspace_id"],
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE,
            deferred = true
        )
    ]
)
/**
 * Equality and hashCode use only the constructor properties, so two rows that differ only in
 * appType or the other body columns compare equal.
 */
data class ZCAppTable(

    @ColumnInfo("application_id")
    val applicationId : String,

    @ColumnInfo("workspace_id")
    val workSpaceId : String,

    @ColumnInfo("link_name")
    val linkName : String,

    @ColumnInfo("display_name")
    val displayName : String,

    @ColumnInfo("category")
    val category : Int,

    @ColumnInfo("is_editable")
    val isEditable : Boolean,

    @ColumnInfo("is_owner")
    val isOwner : Boolean,

    @ColumnInfo("icon_theme")
    val iconTheme : Int,

    @ColumnInfo("icon_type")
    val iconType : Int,

    @ColumnInfo("icon_text")
    val iconText : String?,

    @ColumnInfo("creation_date")
    val creationDate : Date,

    @ColumnInfo("shared_group_name")
    val sharedGroupName : String?,

    @ColumnInfo("date_format")
    val dateFormat : String?,

    @ColumnInfo("time_zone")
    val timeZone : String?,

    @ColumnInfo("created_by")
    val createdBy : String?,

    @ColumnInfo("current_environment")
    val currentEnvironment : ZCEnvironment,

    @ColumnInfo("sequence_number")
    val sequenceNumber : Int
) {

    /**
     * Nullable; a row left with null never matches the app_type = :appType filters in the DAO
     * delete and exists queries.
     */
    @ColumnInfo("app_type")
    var appType : Int? = null

    @ColumnInfo("zc_mobile_app_type")
    var zcMobileAppType : Int = 0

    /**
     * Stays -1 until a caller assigns a time.
     */
    @ColumnInfo("row_data_updated_time")
    var rowDataUpdatedTime : Long = -1

    @ColumnInfo("zc_mobile_app_status")
    var zcMobileAppStatus : Int = 1

    /**
     * Empty companion so extension members can be declared on ZCAppTable.Companion.
     */
    companion object
}
