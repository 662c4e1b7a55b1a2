package com.zoho.rtcplatform.meetingsclient.data

import kotlinx.coroutines.flow.first

// Collects the shared flow, which never completes on its own; only cancellation ends it.
internal suspend fun RTCPMeetingsRepository.awaitMeetingEnded(){
    // Emitted values are ignored; only the suspension matters.
    inMemoryDataSource.isMeetingEnded.first { it }
}
