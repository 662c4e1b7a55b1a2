/*
 * Adds extensions on the RTCPMeetingsDatabase class reference. One returns the implementation's
 * Schema for creating or migrating a driver, and the other builds the implementation from a driver
 * and the two column adapters.
 */
@file:JvmName("RTCPMeetingsDatabaseImplKt")

package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.db.SqlDriver
import com.zoho.rtcplatform.MeetingsMemberEntity
import com.zoho.rtcplatform.RTCPMeetingsDatabase
import com.zoho.rtcplatform.RequestMemberEntity
import kotlin.reflect.KClass

public val KClass<RTCPMeetingsDatabase>.schema: SqlDriver.Schema
  get() = RTCPMeetingsDatabaseImpl.Schema

internal fun KClass<RTCPMeetingsDatabase>.newInstance(
  driver: SqlDriver,
  MeetingsMemberEntityAdapter: MeetingsMemberEntity.Adapter,
  RequestMemberEntityAdapter: RequestMemberEntity.Adapter,
): RTCPMeetingsDatabase = RTCPMeetingsDatabaseImpl(driver, MeetingsMemberEntityAdapter,
    RequestMemberEntityAdapter)
