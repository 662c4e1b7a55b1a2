package com.zoho.creator.a.localstorage.impl.db.utils

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Transaction
import androidx.room.Update

/** Insert and update of one entity type; insertOrUpdate updates the rows that are already there. */
abstract class BaseDao<T> {

    /** Returns the new row id, or -1 when a row with the same key exists. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insert(obj: T): Long

    @Update
    abstract fun update(obj: T)

    @Transaction
    open fun insertOrUpdate(objList: List<out T>) {
        for (obj in objList) {
            if (insert(obj) == -1L) {
                update(obj)
            }
        }
    }
}
