/*
 * Declares the meetings database as a transactional holder of query groups for meeting, request
 * and spotlight members. Callers build it with the companion invoke from a SqlDriver and column
 * adapters, and Schema exposes the driver schema.
 */
package com.zoho.rtcplatform

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import com.zoho.rtcplatform.meetingsclient.newInstance
import com.zoho.rtcplatform.meetingsclient.schema

public interface RTCPMeetingsDatabase : Transacter {
  public val meetingsMemberEntityQueries: MeetingsMemberEntityQueries

  public val requestMemberEntityQueries: RequestMemberEntityQueries

  public val spotLightMemberEntityQueries: SpotLightMemberEntityQueries

  public companion object {
    public val Schema: SqlDriver.Schema
      get() = RTCPMeetingsDatabase::class.schema

    /**
     * Only the meeting and request entities take adapters here, and construction is delegated to
     * newInstance.
     */
    public operator fun invoke(
      driver: SqlDriver,
      MeetingsMemberEntityAdapter: MeetingsMemberEntity.Adapter,
      RequestMemberEntityAdapter: RequestMemberEntity.Adapter,
    ): RTCPMeetingsDatabase = RTCPMeetingsDatabase::class.newInstance(driver, MeetingsMemberEntityAdapter,
        RequestMemberEntityAdapter)
  }
}
