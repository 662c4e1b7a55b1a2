package com.zoho.rtcplatform.meetingsclient.data

/**
 * Reports whether the WMS polling client holds registration details with a session id.
 */
internal class RTCPMeetingsRepositoryWmsSessionIdCheck(
    private val repository: RTCPMeetingsRepository
) : () -> Boolean {
    override fun invoke(): Boolean {
        // False when the client, its register details or the session id is null.
        return repository.wmsPollingClient?.wmsRegisterDetails?.sId != null
    }
}
