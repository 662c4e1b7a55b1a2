/*
 * An exception carrying a message and an optional cause for failed meetings requests.
 */
package com.zoho.rtcplatform.meetingsclient.domain

class RTCPMeetingsClientException(message: String?, cause: Throwable? = null) : Exception(message, cause)
