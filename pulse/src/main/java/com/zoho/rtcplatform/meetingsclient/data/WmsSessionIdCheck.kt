/*
 * Predicate that is true once the wmsPollingClient holds register details with a non-null session
 * id.
 */
package com.zoho.rtcplatform.meetingsclient.data

internal class WmsSessionIdCheck(private val repository: RTCPMeetingsRepository) : () -> Boolean {

    override fun invoke(): Boolean =
        repository.wmsPollingClient?.wmsRegisterDetails?.sId != null
}
