/*
 * Screen share counts as registered only while the polling client's registration holds a session
 * id.
 */
package com.zoho.rtcplatform.meetingsclient.data

internal fun RTCPMeetingsRepository.isScreenShareRegistered(): Boolean {
    return wmsPollingClient?.wmsRegisterDetails?.sId != null
}
