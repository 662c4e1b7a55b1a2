/*
 * Logs an error carrying the throwable's message and its cause's message.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log

internal fun logAudioDisabledError(throwable: Throwable){
    Log.e(message = "isAllMeetingMembersMuted error ${throwable.message} ${throwable.cause?.message}")
}
