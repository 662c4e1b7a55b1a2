/*
 * Room uses the two converters to write a Date as a nullable Long and read it back; null stays
 * null both ways.
 */
package com.zoho.creator.a.localstorage.impl.db.utils

import androidx.room.TypeConverter
import java.util.Date

/** Dates are stored as epoch milliseconds. */
class CoreConverters {
    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? = date?.time

    @TypeConverter
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }
}
