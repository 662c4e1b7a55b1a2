/*
 * When invoked, enables or disables the source's screen-share upstream connection, and skips the
 * call if that connection is null.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

class UpdateScreenShareStatus(
    private val enable: Boolean,
    private val source : RTCPMeetingsMediaConnectionDataSource
) {
    operator fun invoke() {
        if(enable)
            source.screenShareUpStreamConnection?.enable()
        else
            source.screenShareUpStreamConnection?.disable()
    }

}
