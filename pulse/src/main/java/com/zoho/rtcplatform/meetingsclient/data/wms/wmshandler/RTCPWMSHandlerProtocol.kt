/*
 * The owner of an RTCPWMSHandler implements this contract. It supplies the connection settings and
 * credentials, and it receives each message by operation name. Reading the WMS domain values may
 * throw RTCPMeetingsClientException.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.wmshandler

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.WMSCredentials
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientException

internal interface RTCPWMSHandlerProtocol {
    val baseUrl: String
    @get:Throws(RTCPMeetingsClientException::class)
    val wmsSubDomain: String
    @get:Throws(RTCPMeetingsClientException::class)
    val wmsDomain: String
    val credentials: WMSCredentials
    fun updatePollingConnection(isAllow: Boolean)
    fun onMessage(opr: String, data: String)
}
