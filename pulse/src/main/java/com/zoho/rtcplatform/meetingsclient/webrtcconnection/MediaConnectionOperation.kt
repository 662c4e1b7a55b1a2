/*
 * Enumerates ten operation kinds, including offer, answer, reconnection and grid timestamp.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

enum class MediaConnectionOperation {
    OFFER, ANSWER, REMOTE_VIDEO, RECONNECTION, CONNECTED, FAILED, AUDIO_MESSAGE, VIDEO_MESSAGE, GRID_DETAILS, GRID_TIMESTAMP
}
