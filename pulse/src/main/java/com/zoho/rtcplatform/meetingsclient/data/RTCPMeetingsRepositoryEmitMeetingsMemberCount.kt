/*
 * Streams the member count of the current conference from one of three local count flows into the
 * collector until that flow ends; a failed result emits nothing, and conferenceId must not be
 * null.
 */
package com.zoho.rtcplatform.meetingsclient.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun RTCPMeetingsRepository.emitMeetingsMemberCount(excludingMemberRoleNone: Boolean,
    collector: FlowCollector<Int?>) {
  val isGuestHidden = inMemoryDataSource.configurations?.uiPreference?.showYetToJoinGuest == false
  // excludingMemberRoleNone takes priority, and the guest preference is consulted only when it is
  // false.
  if (excludingMemberRoleNone) {
    val result = localDataSource.getMeetingMembersCountExcludingMemberRoleNone(inMemoryDataSource.conferenceId!!)
    if (result.isSuccess) {
      collector.emitAll(result.data)
    }
  } else {
    if (!isGuestHidden) {
      val result = localDataSource.getMeetingMembersCount(inMemoryDataSource.conferenceId!!)
      if (result.isSuccess) {
        collector.emitAll(result.data)
      }
    } else {
      val result = localDataSource.getMeetingMembersCountExcludingGuestsWithMemberRoleNone(inMemoryDataSource.conferenceId!!)
      if (result.isSuccess) {
        collector.emitAll(result.data)
      }
    }
  }
}
