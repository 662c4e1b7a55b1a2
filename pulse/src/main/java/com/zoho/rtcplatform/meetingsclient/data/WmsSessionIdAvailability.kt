package com.zoho.rtcplatform.meetingsclient.data

/** Class to check whether wms session id is available */
internal class WmsSessionIdAvailability(
    private val repository: RTCPMeetingsRepository,
) : () -> Boolean {

    /**
     * True only when the polling client, its register details and the sId all exist.
     */
    override fun invoke(): Boolean {
        return repository.wmsPollingClient?.wmsRegisterDetails?.sId !=
                null
    }
}
