/*
 * Room DAO for the users table, with insert, update and insertOrUpdate inherited from BaseDao.
 */
package com.zoho.creator.a.localstorage.impl.db.common.dao

import androidx.room.Dao
import com.zoho.creator.a.localstorage.impl.db.common.entities.UserTable
import com.zoho.creator.a.localstorage.impl.db.utils.BaseDao

@Dao
abstract class UserDao : BaseDao<UserTable>()
