/*
 * Holds a video capture's width, height and frame rate as plain integers.
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

data class VideoCaptureSpec(val width: Int, val height: Int, val fps: Int)
