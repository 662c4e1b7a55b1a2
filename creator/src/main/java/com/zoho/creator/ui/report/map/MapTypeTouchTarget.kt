/*
 * Closes the map-type options panel on outside touches: touches are intercepted only while the
 * container is visible and mapTypeLayout's transition is fully at its end (progress 1.0), and an
 * outside touch runs that transition back to start.
 */
package com.zoho.creator.ui.report.map

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.zoho.creator.ui.base.OutsideTouchTarget

class MapTypeTouchTarget(private val mapTypeOptionsContainer: ViewGroup, private val fragment: MapReportFragment) : OutsideTouchTarget {

    override fun interceptTouchEvent(event: MotionEvent): Boolean {
        if (mapTypeOptionsContainer.visibility == View.VISIBLE && fragment.mapTypeLayout.progress == 1.0f) {
            return true
        }

        return false
    }

    override fun getTargetView(): View {
        return mapTypeOptionsContainer
    }

    override fun onOutsideTouchDetected(): Boolean {
        if (mapTypeOptionsContainer.visibility == View.VISIBLE) {
            fragment.mapTypeLayout.transitionToStart()
        }
        return true
    }
}
