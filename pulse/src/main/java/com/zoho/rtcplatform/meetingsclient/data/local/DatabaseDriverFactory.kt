/*
 * Builds the SQLDelight Android driver that opens the on-device meetings SQLite database, using
 * the meetings schema and the application context from AppEnvironmentManager.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import com.zoho.rtcplatform.RTCPMeetingsDatabase
import com.zoho.rtcplatform.meetingsclient.AppEnvironmentManager

internal class DatabaseDriverFactory {

    fun createDriver(): SqlDriver {
        // Each call makes a new driver over the same named database file.
        return AndroidSqliteDriver(
            schema = RTCPMeetingsDatabase.Schema,
            context = AppEnvironmentManager.applicationContext,
            name = "rtcp_meetings_database.db",
        )
    }
}
