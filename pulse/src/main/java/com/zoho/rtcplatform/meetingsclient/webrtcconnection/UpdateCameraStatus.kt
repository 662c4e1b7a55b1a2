/*
 * When invoked, enables or disables the source's video upstream connection, and does nothing if
 * that connection is null.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

class UpdateCameraStatus(
    private val enable: Boolean,
    private val source: RTCPMeetingsMediaConnectionDataSource
) {
    operator fun invoke(){
        if(enable)
            source.videoUpStreamConnection?.enable()
        else
            source.videoUpStreamConnection?.disable()
    }
}
