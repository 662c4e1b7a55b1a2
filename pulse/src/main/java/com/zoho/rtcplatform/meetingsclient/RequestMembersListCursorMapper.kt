/*
 * Turns one cursor row into a caller-chosen T by reading columns 0 to 5 in a fixed order, decoding
 * the stored request type back into RequestType, and handing all six values to the mapper lambda.
 */
package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.db.SqlCursor
import com.zoho.rtcplatform.meetingsclient.domain.entities.RequestType

internal class RequestMembersListCursorMapper<T>(private val mapper: (
  pkId : Long,
  confId : String,
  userId : String,
  requestType : RequestType,
  addedTime : Long,
  userJSON : String?
) ->
T, private val impl: RequestMemberEntityQueriesImpl): Function1<SqlCursor, T> {
  override fun invoke(cursor: SqlCursor): T {
    // The !! calls throw if any of columns 0 to 4 is null, so only userJSON in column 5 may be
    // null.
    val pkIdCursor : Long = cursor.getLong(0)!!
    val confIdCursor : String = cursor.getString(1)!!
    val userIdCursor : String = cursor.getString(2)!!
    val requestTypeCursor : String = cursor.getString(3)!!
    val requestTypeCursorInternal :
RequestType = impl.database.requestMemberEntityAdapter.requestTypeAdapter.decode(requestTypeCursor)
    val addedTimeCursor : Long = cursor.getLong(4)!!
    val userJSONCursor : String? = cursor.getString(5)
    return mapper(pkIdCursor, confIdCursor, userIdCursor, 
        requestTypeCursorInternal, addedTimeCursor, userJSONCursor)
  }
}
