package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientException
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

/**
 * Throws when there is neither a session id nor a polling client.
 */
internal suspend fun RTCPMeetingsRepository.startMeetingRegistration(
    meetingTitle: String,
    audioOnlyMeeting: Boolean,
    userDisplayName: String
): RTCPMeetingsClientResult<Unit> =
    if (wmsPollingClient?.wmsRegisterDetails?.sId != null)
        /**
         * An existing session id skips registration.
         */
        startMeetingAPI(meetingTitle, audioOnlyMeeting, userDisplayName)
    else
        // Registers a WMS session first; a failed registration result is returned
        (wmsPollingClient?.registerWMSSession() ?: throw RTCPMeetingsClientException("registerWMSSession is null"))
            .let {
                // The meeting API runs only after registration succeeds, and its own result is
                // returned.
                if (it.isSuccess) {
                    startMeetingAPI(meetingTitle, audioOnlyMeeting, userDisplayName)
                } else {
                    it
                }
            }
