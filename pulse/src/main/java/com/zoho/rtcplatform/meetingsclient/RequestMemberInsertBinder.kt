/*
 * Binds one request-member row's captured values to a prepared statement's parameters 1 to 5, so
 * the indices must follow the insert's column order.
 */
package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.db.SqlPreparedStatement
import com.zoho.rtcplatform.meetingsclient.domain.entities.RequestType

internal class RequestMemberInsertBinder(private val pkId: Long?,
    private val confId: String, private val userId: String, private val
    impl: RequestMemberEntityQueriesImpl, private val requestType: RequestType, private
    val addedTime: Long) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement:
      SqlPreparedStatement) {
    statement.bindLong(1, pkId)
    statement.bindString(2, confId)
    statement.bindString(3, userId)
    // RequestType is stored as the string that the adapter's encode produces, which is the form
    // RequestMembersListCursorMapper later decodes.
    statement.bindString(4,
        impl.database.requestMemberEntityAdapter.requestTypeAdapter.encode(requestType))
    statement.bindLong(5, addedTime)
  }
}
