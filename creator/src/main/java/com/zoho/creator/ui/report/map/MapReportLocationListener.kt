/*
 * Reacts to location callbacks for a map report fragment, working through the fragment's mLocation
 * helper and its activity. The first fix unregisters this listener, so the map moves at most once
 * per registration. Stopped updates and connection failures unregister the listener and destroy
 * the activity's location helper. A mock location shows the dialog for disabling it, and an
 * unavailable location offers a retry that registers this same listener again.
 */
package com.zoho.creator.ui.report.map

import android.location.Location
import androidx.appcompat.app.AlertDialog
import com.zoho.creator.ui.base.MCLocation
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * Location listener for the map report. When a location arrives, the map is
 * moved to the device's current location.
 */
class MapReportLocationListener(private val fragment: MapReportFragment) : MCLocation.MCLocationListener {

    override fun onLocationChanged(location: Location?) {
        // When the fragment no longer holds a location helper, nothing happens, and the map does
        // not move.
        fragment.mLocation?.let { mcLocation ->
            mcLocation.removeLocationListener(this)
            if (location != null) {
                fragment.goToCurrentLocation(location)
            }
        }
    }

    override fun onLocationRequestStart() {}

    override fun onGPSEnableRequestCanceled() {
        fragment.mLocation?.removeLocationListener(this)
    }

    override fun onStopLocationUpdates() {
        removeListener()
        fragment.mActivity.destroyMCLocation(false)
    }

    override fun onConnectionFailed() {
        removeListener()
        fragment.mActivity.destroyMCLocation(false)
    }

    override fun onMockLocationEnabled() {
        removeListener()
        MCLocation.showAlertDialogForDisablingMockLocation(fragment.mActivity, -1)
    }

    override fun onLocationUnAvailable() {
        val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
            fragment.mActivity,
            "",
            fragment.mActivity.getString(R.string.mapview_message_retrylocationupdates),
            fragment.mActivity.getString(R.string.ui_label_tryagain)
        )
        val positiveBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveBtn.setOnClickListener {
            // Restarts updates with this listener, so the next fix reaches onLocationChanged
            // again.
            fragment.mLocation?.startLocationUpdates(this, false)
            alertDialog.dismiss()
        }
        val negativeBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        negativeBtn.setOnClickListener {
            // Declining the retry only unregisters; unlike the stop and failure callbacks, the
            // location helper is kept.
            removeListener()
            alertDialog.dismiss()
        }
    }

    private fun removeListener() {
        fragment.mLocation?.removeLocationListener(this)
    }
}
