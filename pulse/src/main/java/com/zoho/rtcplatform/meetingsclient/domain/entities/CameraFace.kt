/*
 * Two camera directions, front and back, with no string value attached.
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

enum class CameraFace {
    FRONT,
    BACK,
}
