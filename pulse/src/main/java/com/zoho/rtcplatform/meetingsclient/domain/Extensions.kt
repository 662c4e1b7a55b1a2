/*
 * Returns the part of an "RT_"-prefixed id after its last underscore and throws for any other id;
 * for example, "RT_a_b" gives "b".
 */
package com.zoho.rtcplatform.meetingsclient.domain

fun String.getOriginalUserIdFromRTCPUserId(): String {
    if (startsWith("RT_").not()) throw RTCPMeetingsClientException("Invalid RTCP user id")
    return this.substring(this.lastIndexOf("_") + 1)
}
