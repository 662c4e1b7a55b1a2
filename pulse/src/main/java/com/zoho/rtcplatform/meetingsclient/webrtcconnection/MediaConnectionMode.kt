/*
 * Enumerates three media kinds: audio, video and screen share.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

enum class MediaConnectionMode {
    AUDIO, VIDEO, SCREEN_SHARE
}
