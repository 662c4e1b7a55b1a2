package com.zoho.creator.a.localstorage.impl.db.common.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** The signed-in users, by zuid. */
@Entity(tableName = "users")
data class UserTable(
    @PrimaryKey
    @ColumnInfo("zuid")
    val zuid: String,

    @ColumnInfo("login_name")
    val loginName: String?,

    @ColumnInfo("display_name")
    val displayName: String?,

    @ColumnInfo("email")
    val email: String?
)
