/*
 * Picks one of four local member queries for the current conference, by whether stage members are
 * excluded and whether yet-to-join guests are hidden, regroups each emitted list by role and
 * forwards every map to the collector. The call suspends until that flow completes. A failed query
 * result emits nothing. conferenceId must be set first, as each branch reads it with !!.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

internal suspend fun RTCPMeetingsRepository.emitMeetingMembers(
  excludingStageMembers: Boolean,
  searchQuery: String,
  collector: FlowCollector<Map<MemberRole, List<RTCPMeetingsMember>>>,
) {
  // Guests count as hidden only when showYetToJoinGuest is explicitly false; a missing
  // configuration, preference or value leaves them shown.
  val isGuestHidden = inMemoryDataSource.configurations?.uiPreference?.showYetToJoinGuest == false
  if (excludingStageMembers) {
    if (!isGuestHidden) {
      // When maxActiveSpeakerCount is null the query gets 7 instead.
      val result = localDataSource.getMeetingMembersExcludingStageMembers(inMemoryDataSource.conferenceId!!,
          inMemoryDataSource.maxActiveSpeakerCount ?: 7,
          searchQuery
      )
      if (result.isSuccess) {
        // groupBy keeps input order: members a (role X), b (role Y), c (role X) become {X: [a, c],
        // Y: [b]}, and a role with no members gets no key.
        result.data.map { members -> members.groupBy { it.role } }.also {
          Log.d(message = "getMeetingMembersExcludingStageMembers: members = $it")
        }.also {
          collector.emitAll(it)
        }
      }
    } else {
      val result = localDataSource.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone(
          inMemoryDataSource.conferenceId!!,
          inMemoryDataSource.maxActiveSpeakerCount ?: 7,
          searchQuery
      )
      if (result.isSuccess) {
        result.data.map { members -> members.groupBy { it.role } }.also {
          Log.d(message = "getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone: members = $it")
        }.also {
          collector.emitAll(it)
        }
      }
    }
  } else {
    if (!isGuestHidden) {
      val result = localDataSource.getMeetingMembers(inMemoryDataSource.conferenceId!!,
          searchQuery
      )
      if (result.isSuccess) {
        result.data.map { members -> members.groupBy { it.role } }.also {
          Log.d(message = "getMeetingMembers: members = $it")
        }.also {
          collector.emitAll(it)
        }
      }
    } else {
      val result = localDataSource.getMeetingMembersExcludingGuestsWithMemberRoleNone(inMemoryDataSource.conferenceId!!,
          searchQuery)
      if (result.isSuccess) {
        result.data.map { members -> members.groupBy { it.role } }.also {
          Log.d(message = "getMeetingMembersExcludingGuestsWithMemberRoleNone: members = $it")
        }.also {
          collector.emitAll(it)
        }
      }
    }
  }
}
