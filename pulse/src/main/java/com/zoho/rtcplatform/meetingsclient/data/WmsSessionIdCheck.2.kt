package com.zoho.rtcplatform.meetingsclient.data

/**
 * wms session check util
 *  */
internal class WmsSessionIdCheck(
    private val repository: RTCPMeetingsRepository
) : ()-> Boolean{
    /**
     * False when the client, its registration details or the session id is null.
     */
    override fun invoke(): Boolean {
        return repository.wmsPollingClient
            ?.wmsRegisterDetails
            ?.sId != null
    }
}
