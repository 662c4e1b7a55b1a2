/*
 * Saves a captured bitmap under the current user's ID, which is read from the configurations
 * lambda on every call.
 */
package com.zoho.rtcp_ui.ui

import android.graphics.Bitmap

import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations

internal class BitmapSaveHandler(
    private val saveCurrentBitmap: (String, Bitmap) -> Unit,
    private val currentConfigurations: () -> RTCPMeetingsConfigurations?
) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        // Get the current user ID from configurations
        val currentUserId = currentConfigurations()?.userId ?: "CURRENT_USER"
        saveCurrentBitmap(currentUserId, bitmap)
    }
}
