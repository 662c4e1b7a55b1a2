package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.ColumnAdapter
import com.zoho.rtcplatform.meetingsclient.domain.entities.RequestType

/**
 * Adapter for converting RequestType values to and from String representation.
 *
 * This adapter is used by SQLDelight to map between the type-safe values
 * and their string representation in the database.
 */
class RequestTypeColumnAdapter : ColumnAdapter<RequestType, String> {
    /**
     * Converts a string from the database back to a RequestType value.
     *
     * @param databaseValue String value from the database
     * @return Corresponding RequestType value
     */
    override fun decode(databaseValue: String): RequestType {
        // Any exception from actualValueOf reaches the query caller, since nothing is caught here.
        return RequestType.actualValueOf(databaseValue)
    }

    /**
     * Converts a RequestType value to its string representation for database storage.
     *
     * @param value RequestType value
     * @return String representation of the value
     */
    override fun encode(value: RequestType): String {
        // This text is what goes into the column, so changing value changes how new rows are
        // stored.
        return value.value
    }
}
