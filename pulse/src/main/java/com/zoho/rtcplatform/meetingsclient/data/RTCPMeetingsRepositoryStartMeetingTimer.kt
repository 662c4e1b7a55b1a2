/*
 * Runs once per second while the coroutine is active. It tracks elapsed meeting time and fires the
 * duration notifier whenever that time matches an expiry alert value.
 */
package com.zoho.rtcplatform.meetingsclient.data

import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun RTCPMeetingsRepository.startMeetingTimerJob(startTime: Long) {
    val startTimeInMillis = startTime
    // When no configuration is loaded, it falls back to the device clock.
    val serverTimeInMillis = inMemoryDataSource.configurations?.serverTimeInMillis ?: getTimeMillis()
    // Elapsed time is floored to whole seconds, so server 125,700 minus start 5,000 gives 120,700,
    // stored as 120,000.
    var meetingDurationInMillis = ((serverTimeInMillis - startTimeInMillis) / 1000L) * 1000L
    while (currentCoroutineContext().isActive) {
        if (meetingDurationInMillis in inMemoryDataSource.expiryAlertDurationList) {
            inMemoryDataSource.triggerMeetingDurationNotifier(meetingDurationInMillis)
        }
        meetingDurationInMillis = meetingDurationInMillis.plus(1000L)
        delay(1000L)
    }
}
