/*
 * Capture width, height and frame rate handed to the capturer's startCapture.
 */
package com.zoho.rtcp_core.rtcp

data class VideoCaptureSpec(val width: Int, val height: Int, val fps: Int)
