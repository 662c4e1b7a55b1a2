/*
 * Holds the SQL for waiting-room requests and keeps live queries current. The list and count
 * queries register in two listener lists. Every write method runs one statement through the driver
 * and then calls notifyRequests, which wakes both lists so each open query runs again. Only the
 * list query joins the member table, and only when a member row with viewType 'user' matches.
 */
package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import com.zoho.rtcplatform.RequestMemberEntityQueries
import com.zoho.rtcplatform.meetingsclient.domain.entities.RequestType

/**
 * The statements of RequestMemberEntity: one row per user and request state of a conference.
 * A waiting-room request is 'waiting_room' until the host lets the user in (the row goes) or
 * turns them away ('rejected'). The list joins the member's name when the member row is known.
 */
internal class RequestMemberEntityQueriesImpl(
  internal val database: RTCPMeetingsDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), RequestMemberEntityQueries {
  /**
   * The list queries register here while they are observed. notifyRequests wakes them after each
   * write.
   */
  internal val getRequestMembersList: MutableList<Query<*>> = copyOnWriteList()

  internal val getRequestMembersCount: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Both lists are notified on every write, because any insert, delete or state change can alter
   * both the list and the count.
   */
  private fun notifyRequests(identifier: Int) =
      notifyQueries(identifier) { getRequestMembersList + getRequestMembersCount }

  override fun <T : Any> getRequestMembersList(confId: String, mapper: (
    pkId: Long,
    confId: String,
    userId: String,
    requestType: RequestType,
    addedTime: Long,
    name: String?,
  ) -> T): Query<T> = GetRequestMembersListQuery(confId, RequestMembersListCursorMapper(mapper, this))

  /**
   * COUNT(*) always returns one row, so column 0 is never null and the !! holds.
   */
  override fun getRequestMembersCount(confId: String): Query<Long> =
      GetRequestMembersCountQuery(confId) { cursor -> cursor.getLong(0)!! }

  override fun insertOrReplaceRequestMember(
    pkId: Long?,
    confId: String,
    userId: String,
    requestType: RequestType,
    addedTime: Long,
  ) {
    // INSERT OR REPLACE means that a row which clashes on a key or unique constraint is replaced
    // rather than making the insert fail.
    driver.execute(-1502344618, """
        |INSERT OR REPLACE INTO RequestMemberEntity(pkId, confId, userId, requestType, addedTime)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5, RequestMemberInsertBinder(pkId, confId, userId, this, requestType, addedTime))
    notifyRequests(-1502344618)
  }

  override fun deleteAllWaitingRequests(confId: String) {
    driver.execute(1190478411,
        """DELETE FROM RequestMemberEntity WHERE confId = ? AND requestType = 'waiting_room'""", 1) {
      bindString(1, confId)
    }
    notifyRequests(1190478411)
  }

  override fun deleteWaitingRequest(confId: String, userId: String) {
    driver.execute(-1766105539,
        """DELETE FROM RequestMemberEntity WHERE confId = ? AND userId = ? AND requestType = 'waiting_room'""", 2) {
      bindString(1, confId)
      bindString(2, userId)
    }
    notifyRequests(-1766105539)
  }

  override fun deleteWaitingRequests(confId: String, userIds: Collection<String>) {
    // The inner SQLDelight helper builds the IN placeholder group for userIds.size values. A null
    // identifier keeps the driver from caching the statement, since its text changes with the
    // size.
    val userIdsIndexes = createArguments(count = userIds.size)
    driver.execute(null,
        """DELETE FROM RequestMemberEntity WHERE confId = ? AND userId IN $userIdsIndexes AND requestType = 'waiting_room'""",
        1 + userIds.size) {
      bindString(1, confId)
      // Index 1 holds confId, so the user ids start at 2. For three ids, they bind at 2, 3 and 4,
      // which gives 1 + 3 = 4 arguments.
      userIds.forEachIndexed { index, userId -> bindString(index + 2, userId) }
    }
    notifyRequests(-1766105538)
  }

  override fun changeWaitingRequestAsRejected(confId: String, userId: String) {
    // Only rows that are still 'waiting_room' change, so running it again on a rejected user does
    // nothing. OR REPLACE drops any row that the new state would clash with.
    driver.execute(-2049470271,
        """UPDATE OR REPLACE RequestMemberEntity SET requestType = 'rejected' WHERE confId = ? AND userId = ? AND requestType = 'waiting_room'""", 2) {
      bindString(1, confId)
      bindString(2, userId)
    }
    notifyRequests(-2049470271)
  }

  override fun changeWaitingRequestsAsRejected(confId: String, userIds: Collection<String>) {
    val userIdsIndexes = createArguments(count = userIds.size)
    driver.execute(null,
        """UPDATE OR REPLACE RequestMemberEntity SET requestType = 'rejected' WHERE confId = ? AND userId IN $userIdsIndexes AND requestType = 'waiting_room'""",
        1 + userIds.size) {
      bindString(1, confId)
      userIds.forEachIndexed { index, userId -> bindString(index + 2, userId) }
    }
    notifyRequests(-2049470270)
  }

  override fun clearRequestMembers() {
    // This has no confId filter, so it clears the rows of every conference.
    driver.execute(1433297224, """DELETE FROM RequestMemberEntity""", 0)
    notifyRequests(1433297224)
  }

  private inner class GetRequestMembersListQuery<out T : Any>(
    val confId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getRequestMembersList, mapper) {
    /**
     * The LEFT JOIN keeps requests that have no matching member, and for those the name is null.
     * Rows come back oldest first by addedTime.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1149254126, """
        |SELECT RequestMemberEntity.pkId, RequestMemberEntity.confId, RequestMemberEntity.userId,
        |    RequestMemberEntity.requestType, RequestMemberEntity.addedTime, MeetingsMemberEntity.name
        |FROM RequestMemberEntity LEFT JOIN MeetingsMemberEntity
        |    ON MeetingsMemberEntity.confId = RequestMemberEntity.confId
        |    AND MeetingsMemberEntity.userId = RequestMemberEntity.userId AND MeetingsMemberEntity.viewType = 'user'
        |WHERE RequestMemberEntity.confId = ? AND RequestMemberEntity.requestType = 'waiting_room'
        |ORDER BY RequestMemberEntity.addedTime ASC
        """.trimMargin(), 1) {
      bindString(1, confId)
    }

    override fun toString(): String = "RequestMemberEntity.sq:getRequestMembersList"
  }

  private inner class GetRequestMembersCountQuery<out T : Any>(
    val confId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getRequestMembersCount, mapper) {
    /**
     * This uses the same confId and 'waiting_room' filter as the list query.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1017404427,
        """SELECT COUNT(*) FROM RequestMemberEntity WHERE confId = ? AND requestType = 'waiting_room'""", 1) {
      bindString(1, confId)
    }

    override fun toString(): String = "RequestMemberEntity.sq:getRequestMembersCount"
  }
}
