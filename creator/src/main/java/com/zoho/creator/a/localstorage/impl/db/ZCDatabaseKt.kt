/*
 * Adds SQLiteDatabase-style positional query overloads to SupportSQLiteDatabase. The fullest
 * overload turns its arguments into a SupportSQLiteQueryBuilder query and runs it. The two shorter
 * overloads fill in distinct as false and then a null limit.
 */
@file:JvmName("ZCDatabaseKt")

package com.zoho.creator.a.localstorage.impl.db

import android.database.Cursor
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQueryBuilder

fun SupportSQLiteDatabase.query(distinct: Boolean, table: String, columns: Array<String>?, selection: String?, selectionArgs: Array<String>?, groupBy: String?, having: String?, orderBy: String?, limit: String?): Cursor {
    // A null limit becomes an empty string before it reaches the builder, so callers may pass null
    // for no limit.
    var builder = SupportSQLiteQueryBuilder.builder(table)
        .columns(columns)
        .selection(selection, selectionArgs)
        .groupBy(groupBy)
        .having(having)
        .orderBy(orderBy)
        .limit(limit ?: "")
    // The builder returns a builder, so the reassignment keeps the distinct flag in the query.
    if(distinct) {
        builder = builder.distinct()
    }

    // Runs the built query on this database; the caller owns the returned Cursor and must close
    // it.
    return query(builder.create())
}

fun SupportSQLiteDatabase.query(table: String, columns: Array<String>?, selection: String?, selectionArgs: Array<String>?, groupBy: String?, having: String?, orderBy: String?, limit: String?) : Cursor {
    return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit)
}

fun SupportSQLiteDatabase.query(table: String, columns: Array<String>?, selection: String?, selectionArgs: Array<String>?, groupBy: String?, having: String?, orderBy: String?) : Cursor {
    return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null)
}
