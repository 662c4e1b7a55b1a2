/*
 * Tells whether the app still lacks microphone, camera or network-state permission; each check
 * reads AppEnvironmentManager.applicationContext at call time, so that context must be available
 * before any call.
 */
package com.zoho.rtcplatform.meetingsclient.data

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.zoho.rtcplatform.meetingsclient.AppEnvironmentManager

object PermissionsUtil {
    /**
     * True means the permission is missing; only PERMISSION_DENIED counts as missing, and any
     * other result counts as granted.
     */
    fun needAudioPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            AppEnvironmentManager.applicationContext,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_DENIED
    }

    fun needVideoPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            AppEnvironmentManager.applicationContext,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_DENIED
    }

    fun needNetworkAccessPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            AppEnvironmentManager.applicationContext,
            Manifest.permission.ACCESS_NETWORK_STATE
        ) == PackageManager.PERMISSION_DENIED
    }
}
