/*
 * Room DAO for accessible_app_environments rows, using only BaseDao's insert, update and
 * insertOrUpdate.
 */
package com.zoho.creator.a.localstorage.impl.db.user.dao

import androidx.room.Dao
import com.zoho.creator.a.localstorage.impl.db.user.entities.AccessibleEnvironmentsTable
import com.zoho.creator.a.localstorage.impl.db.utils.BaseDao

@Dao
abstract class AccessibleEnvironmentDao : BaseDao<AccessibleEnvironmentsTable>()
