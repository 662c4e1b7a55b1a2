/*
 * Defines a SQLDelight database over a SqlDriver with three meeting tables: spotlight members,
 * member requests and meeting members. The class extends TransacterImpl, and each of its three
 * query objects gets this database and the same driver. The member and request column adapters are
 * exposed as internal fields, and there is no adapter for the spotlight table. The nested Schema
 * builds all tables and unique indexes on a fresh database at version 4, and migrate upgrades
 * older databases one version step at a time. Every statement uses IF NOT EXISTS, so running a
 * step again leaves existing tables and indexes as they are.
 */
package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.zoho.rtcplatform.MeetingsMemberEntity
import com.zoho.rtcplatform.RTCPMeetingsDatabase
import com.zoho.rtcplatform.RequestMemberEntity

internal class RTCPMeetingsDatabaseImpl(
  driver: SqlDriver,
  internal val meetingsMemberEntityAdapter: MeetingsMemberEntity.Adapter,
  internal val requestMemberEntityAdapter: RequestMemberEntity.Adapter,
) : TransacterImpl(driver), RTCPMeetingsDatabase {
  /**
   * Each query object gets this database as its transacter, so its statements can run inside this
   * database's transactions.
   */
  override val meetingsMemberEntityQueries: MeetingsMemberEntityQueriesImpl =
      MeetingsMemberEntityQueriesImpl(this, driver)

  override val requestMemberEntityQueries: RequestMemberEntityQueriesImpl =
      RequestMemberEntityQueriesImpl(this, driver)

  override val spotLightMemberEntityQueries: SpotLightMemberEntityQueriesImpl =
      SpotLightMemberEntityQueriesImpl(this, driver)

  public object Schema : SqlDriver.Schema {
    // Version 4 matches the tables that create builds. If this number is raised, migrate needs a
    // matching branch, or existing databases keep an older table layout.
    override val version: Int
      get() = 4

    override fun create(driver: SqlDriver) {
      // A spotlight row holds only the conference, the user and the time it was added. The unique
      // index below allows at most one row per user in each conference.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS SpotLightMemberEntity(
          |    pkId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
          |    confId TEXT NOT NULL,
          |    userId TEXT NOT NULL,
          |    addedTime INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // requestType defaults to 'none' and is part of the unique key. A user can therefore hold
      // one row for each request type in a conference.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS RequestMemberEntity(
          |    pkId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
          |    confId TEXT NOT NULL,
          |    userId TEXT NOT NULL,
          |    requestType TEXT NOT NULL DEFAULT 'none',
          |    addedTime INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // With these defaults, inserts can leave out most flags. Audio and video start enabled (1),
      // while restricted audio, speaking and ringing start off (0). audioWeight starts at 0 and
      // stagePosition at 9999, and name, the stream ids and the grid page may be null.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS MeetingsMemberEntity(
          |    pkId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
          |    confId TEXT NOT NULL,
          |    userId TEXT NOT NULL,
          |    name TEXT,
          |    viewType TEXT NOT NULL DEFAULT 'user',
          |    memberType TEXT NOT NULL DEFAULT 'silent',
          |    role TEXT NOT NULL DEFAULT 'NONE',
          |    audioEnabled INTEGER NOT NULL DEFAULT 1,
          |    enableAudioRestricted INTEGER NOT NULL DEFAULT 0,
          |    videoEnabled INTEGER NOT NULL DEFAULT 1,
          |    speaking INTEGER NOT NULL DEFAULT 0,
          |    ringing INTEGER NOT NULL DEFAULT 0,
          |    addedTime INTEGER NOT NULL,
          |    audioWeight INTEGER NOT NULL DEFAULT 0,
          |    stagePosition INTEGER NOT NULL DEFAULT 9999,
          |    stageStreamId TEXT,
          |    gridStreamId TEXT,
          |    gridPageNumber INTEGER
          |)
          """.trimMargin(), 0)
      // In SQLite, a plain insert that repeats an indexed key violates these unique indexes and
      // fails.
      driver.execute(null, "CREATE UNIQUE INDEX IF NOT EXISTS IndexSpotlightConfIdUserId ON SpotLightMemberEntity (confId, userId)",
          0)
      driver.execute(null, "CREATE UNIQUE INDEX IF NOT EXISTS IndexRequestConfIdUserIdRequestType ON RequestMemberEntity (confId, userId, requestType)",
          0)
      // viewType is part of the key, so the same user in one conference can have one row for each
      // view type.
      driver.execute(null, "CREATE UNIQUE INDEX IF NOT EXISTS IndexParticipantConfIdUserIdViewType ON MeetingsMemberEntity (confId, userId, viewType)",
          0)
    }

    // Each branch runs only when the upgrade crosses its version. Going from 2 to 4 runs both
    // blocks in order, while going from 3 to 4 runs only the second.
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int
    ) {
      // Databases at version 2 or lower had a RequestsEntity table. It is dropped, and any rows in
      // it are lost, then the request and spotlight tables and their indexes are created.
      if (oldVersion <= 2 && newVersion > 2) {
        driver.execute(null, "DROP TABLE IF EXISTS RequestsEntity", 0)
        driver.execute(null, """
            |CREATE TABLE IF NOT EXISTS RequestMemberEntity(
            |    pkId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
            |    confId TEXT NOT NULL,
            |    userId TEXT NOT NULL,
            |    requestType TEXT NOT NULL DEFAULT 'none',
            |    addedTime INTEGER NOT NULL
            |)
            """.trimMargin(), 0)
        driver.execute(null, "CREATE UNIQUE INDEX IF NOT EXISTS IndexRequestConfIdUserIdRequestType ON RequestMemberEntity (confId, userId, requestType)",
            0)
        driver.execute(null, """
            |CREATE TABLE IF NOT EXISTS SpotLightMemberEntity(
            |    pkId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
            |    confId TEXT NOT NULL,
            |    userId TEXT NOT NULL,
            |    addedTime INTEGER NOT NULL
            |)
            """.trimMargin(), 0)
        driver.execute(null, "CREATE UNIQUE INDEX IF NOT EXISTS IndexSpotlightConfIdUserId ON SpotLightMemberEntity (confId, userId)",
            0)
      }
      // Crossing into version 4 drops MeetingsMemberEntity and rebuilds it with the current
      // columns and index, which discards stored member rows.
      if (oldVersion <= 3 && newVersion > 3) {
        /**
         * Participant Entity table
         */
        driver.execute(null, "DROP TABLE IF EXISTS MeetingsMemberEntity", 0)
        driver.execute(null, """
            |CREATE TABLE IF NOT EXISTS MeetingsMemberEntity(
            |    pkId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
            |    confId TEXT NOT NULL,
            |    userId TEXT NOT NULL,
            |    name TEXT,
            |    viewType TEXT NOT NULL DEFAULT 'user',
            |    memberType TEXT NOT NULL DEFAULT 'silent',
            |    role TEXT NOT NULL DEFAULT 'NONE',
            |    audioEnabled INTEGER NOT NULL DEFAULT 1,
            |    enableAudioRestricted INTEGER NOT NULL DEFAULT 0,
            |    videoEnabled INTEGER NOT NULL DEFAULT 1,
            |    speaking INTEGER NOT NULL DEFAULT 0,
            |    ringing INTEGER NOT NULL DEFAULT 0,
            |    addedTime INTEGER NOT NULL,
            |    audioWeight INTEGER NOT NULL DEFAULT 0,
            |    stagePosition INTEGER NOT NULL DEFAULT 9999,
            |    stageStreamId TEXT,
            |    gridStreamId TEXT,
            |    gridPageNumber INTEGER
            |)
            """.trimMargin(), 0)
        driver.execute(null, "CREATE UNIQUE INDEX IF NOT EXISTS IndexParticipantConfIdUserIdViewType ON MeetingsMemberEntity (confId, userId, viewType)",
            0)
      }
    }
  }
}
