package com.zoho.rtcplatform.meetingsclient.data.local

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each emitted Long count to an Int, keeping nulls.
class MeetingsLocalDataSourceGetMeetingMembersCountExcludingMemberRoleNoneFlow(private val upstream: Flow<Long?>) : Flow<Int?> {
  /**
   * One emission per upstream value. Narrowing wraps large counts (4294967301 gives 5), while null
   * stays null.
   */
  override suspend fun collect(collector: FlowCollector<Int?>) {
    upstream.collect(object : FlowCollector<Long?> {
      override suspend fun emit(value: Long?) {
        collector.emit(value?.toInt())
      }
    })
  }
}
