/*
 * Keeps the per-conference list of spotlighted users in the SpotLightMemberEntity table through a
 * SqlDriver, with writes for adding or replacing one entry, removing one entry, removing a
 * conference's entries and clearing every conference. Each write runs its statement and then calls
 * notifyQueries with listener lists from this class and from the meetings member queries, so live
 * Query objects built on those lists can re-run. The two reads are a yes/no check for any
 * spotlighted user in a conference and a joined member list. That list maps columns through the
 * caller's mapper and the adapters held by the database object.
 */
package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import com.zoho.rtcplatform.SpotLightMemberEntityQueries
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

/**
 * Gets its transaction support from TransacterImpl over the same driver, and reads other query
 * objects and adapters through the database reference.
 */
internal class SpotLightMemberEntityQueriesImpl(
  private val database: RTCPMeetingsDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), SpotLightMemberEntityQueries {
  /**
   * Listener list shared by every isSpotLightMembersAvailable query; the write methods below pass
   * it to notifyQueries.
   */
  internal val isSpotLightMembersAvailable: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list shared by every getSpotLightMembersList query; the writes notify it together
   * with the member-table lists.
   */
  internal val getSpotLightMembersList: MutableList<Query<*>> = copyOnWriteList()

  /**
   * EXISTS yields 0 or 1, so the result is true only for 1; the !! depends on EXISTS never
   * returning NULL.
   */
  public override fun isSpotLightMembersAvailable(confId: String): Query<Boolean> = IsSpotLightMembersAvailableQuery(confId) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  public override fun insertOrReplaceSpotlightMember(
    pkId: Long?,
    confId: String,
    userId: String,
    addedTime: Long,
  ) {
    // The same integer goes to execute and to notifyQueries and identifies this statement to the
    // driver. Under SQLite's OR REPLACE, a row that conflicts on a unique key is deleted and the
    // new row is written in its place.
    driver.execute(-2005681718, """
        |INSERT OR REPLACE INTO SpotLightMemberEntity(
        |    pkId,
        |    confId,
        |    userId,
        |    addedTime
        |) VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          // A null pkId binds SQL NULL, and the parameter indexes follow the column order in the
          // statement.
          bindLong(1, pkId)
          bindString(2, confId)
          bindString(3, userId)
          bindLong(4, addedTime)
        }
    // Notifies seven lists, including both of this class's lists, because the spotlight list query
    // also reads MeetingsMemberEntity.
    notifyQueries(-2005681718) {
      database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone +
          database.meetingsMemberEntityQueries.getMeetingMembersExcludingGuestsWithMemberRoleNone +
          database.meetingsMemberEntityQueries.getStageMembers +
          database.spotLightMemberEntityQueries.getSpotLightMembersList +
          database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembers +
          database.meetingsMemberEntityQueries.getMeetingMembers +
          database.spotLightMemberEntityQueries.isSpotLightMembersAvailable
    }
  }

  /**
   * Removes only the row matching both confId and userId; if nothing matches, no row changes, but
   * listeners are still notified.
   */
  public override fun deleteSpotLightMember(confId: String, userId: String) {
    driver.execute(1065073871, """
        |DELETE FROM SpotLightMemberEntity WHERE confId = ? AND userId = ?
        """.trimMargin(), 2) {
          bindString(1, confId)
          bindString(2, userId)
        }
    notifyQueries(1065073871) {
      database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone +
          database.meetingsMemberEntityQueries.getMeetingMembersExcludingGuestsWithMemberRoleNone +
          database.meetingsMemberEntityQueries.getStageMembers +
          database.spotLightMemberEntityQueries.getSpotLightMembersList +
          database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembers +
          database.meetingsMemberEntityQueries.getMeetingMembers +
          database.spotLightMemberEntityQueries.isSpotLightMembersAvailable
    }
  }

  /**
   * Removes the spotlight rows of one conference, leaving other conferences' rows in place.
   */
  public override fun deleteAllSpotLightMembers(confId: String) {
    driver.execute(-1166531481, """DELETE FROM SpotLightMemberEntity WHERE confId = ?""", 1) {
          bindString(1, confId)
        }
    notifyQueries(-1166531481) {
      database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone +
          database.meetingsMemberEntityQueries.getMeetingMembersExcludingGuestsWithMemberRoleNone +
          database.meetingsMemberEntityQueries.getStageMembers +
          database.spotLightMemberEntityQueries.getSpotLightMembersList +
          database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembers +
          database.meetingsMemberEntityQueries.getMeetingMembers +
          database.spotLightMemberEntityQueries.isSpotLightMembersAvailable
    }
  }

  /**
   * Takes no parameters and deletes the rows of every conference.
   */
  public override fun clearSpotLightMembers() {
    driver.execute(-1677092162, """DELETE FROM SpotLightMemberEntity""", 0)
    notifyQueries(-1677092162) {
      database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone +
          database.meetingsMemberEntityQueries.getMeetingMembersExcludingGuestsWithMemberRoleNone +
          database.meetingsMemberEntityQueries.getStageMembers +
          database.spotLightMemberEntityQueries.getSpotLightMembersList +
          database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembers +
          database.meetingsMemberEntityQueries.getMeetingMembers +
          database.spotLightMemberEntityQueries.isSpotLightMembersAvailable
    }
  }

  /**
   * Columns 0 to 17 are MeetingsMemberEntity.* in table order, and column 18 is the spotlight
   * row's userId. Stored 1 maps to true, any other integer to false, and NULL stays null. Integer
   * columns are narrowed with toInt.
   */
  public override fun <T : Any> getSpotLightMembersList(confId: String, mapper: (
    pkId: Long?,
    _id: String?,
    userName: String?,
    displayPicID: String?,
    viewType: ViewType?,
    memberType: MemberType?,
    role: MemberRole?,
    audioUnmuted: Boolean?,
    videoMuted: Boolean?,
    cameraPaused: Boolean?,
    screenShareMuted: Boolean?,
    whiteboardMuted: Boolean?,
    raisedHandTime: Long?,
    totalSpeakingTime: Int?,
    lastDominantTime: Int?,
    socketId: String?,
    clientId: String?,
    remoteHandleId: Int?,
    userId: String,
  ) -> T): Query<T> = GetSpotLightMembersListQuery(confId) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)?.let { database.meetingsMemberEntityAdapter.viewTypeAdapter.decode(it)
          },
      cursor.getString(5)?.let { database.meetingsMemberEntityAdapter.memberTypeAdapter.decode(it)
          },
      cursor.getString(6)?.let { database.meetingsMemberEntityAdapter.roleAdapter.decode(it) },
      cursor.getLong(7)?.let { it == 1L },
      cursor.getLong(8)?.let { it == 1L },
      cursor.getLong(9)?.let { it == 1L },
      cursor.getLong(10)?.let { it == 1L },
      cursor.getLong(11)?.let { it == 1L },
      cursor.getLong(12),
      cursor.getLong(13)?.toInt(),
      cursor.getLong(14)?.toInt(),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getLong(17)?.toInt(),
      cursor.getString(18)!!
    )
  }

  /**
   * Each execute re-reads the table with the confId captured at creation, so a re-run after a
   * write sees current rows.
   */
  private inner class IsSpotLightMembersAvailableQuery<out T : Any>(
    public val confId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(isSpotLightMembersAvailable, mapper) {
    /**
     * LIMIT 1 inside EXISTS stops the scan at the first matching row.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(1911700742, """SELECT EXISTS(SELECT 1 FROM SpotLightMemberEntity WHERE confId = ? LIMIT 1)""",
        1) {
          bindString(1, confId)
        }

    /**
     * Label that names the query and its .sq source.
     */
    public override fun toString(): String = "SpotLightMemberEntity.sq:isSpotLightMembersAvailable"
  }

  /**
   * The mapper receives a cursor positioned on each joined row from execute.
   */
  private inner class GetSpotLightMembersListQuery<out T : Any>(
    public val confId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSpotLightMembersList, mapper) {
    /**
     * The viewType filter drops spotlight rows with no matching member, because their joined
     * columns are NULL. Rows are ordered by addedTime, oldest first, and capped at seven, so with
     * nine spotlighted users only the seven earliest added are returned.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(-899318267,
        """SELECT MeetingsMemberEntity.*, SpotLightMemberEntity.userId FROM SpotLightMemberEntity LEFT JOIN MeetingsMemberEntity ON SpotLightMemberEntity.userId = MeetingsMemberEntity.userId WHERE SpotLightMemberEntity.confId = ? AND MeetingsMemberEntity.viewType = 'user' ORDER BY SpotLightMemberEntity.addedTime ASC LIMIT 7""",
        1) {
      bindString(1, confId)
    }

    /**
     * Label that names the query and its .sq source.
     */
    public override fun toString(): String = "SpotLightMemberEntity.sq:getSpotLightMembersList"
  }
}
