/*
 * Holds an operation and message pair and, when invoked, passes both to the repository's
 * onWMSMessage.
 */
package com.zoho.rtcplatform.meetingsclient.data

import kotlinx.coroutines.CoroutineScope

internal class WmsMessageLauncher(
    private val opr: String,
    private val msg: String,
    private val repository: RTCPMeetingsRepository
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        repository.onWMSMessage(opr, msg)
    }
}
