package com.zoho.creator.ui.report.base.container

import android.content.Intent
import com.zoho.creator.ui.base.MCLocation
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback
import com.zoho.creator.ui.base.interfaces.ZCFragmentContainer

/**
 * The container of a report that its own activity hosts: results and permissions go to the
 * fragment itself; location comes from the activity.
 */
open class ReportFragmentContainerDefaultImplForActivity(protected val activity: ZCBaseActivity) : ZCFragmentContainer {

    override fun interceptOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    override fun interceptAppPermissionRequest(permissionType: Int, requestCode: Int, callback: AppPermissionRequestCallback): Boolean = false

    override fun requestLocationUpdates(listener: MCLocation.MCLocationListener, isActivityOnLoad: Boolean): MCLocation? {
        val location = MCLocation.initializeMCLocation(activity)
        location?.startLocationUpdates(listener, isActivityOnLoad)
        return location
    }

    override fun configureContainerIfHeaderLayoutAvailable(isHeaderLayoutAvailable: Boolean) {
    }

    /** A record summary whose last record went (deleted) closes its activity. */
    override fun notifyInfo(fragment: androidx.fragment.app.Fragment, info: android.os.Bundle) {
        if (info.getBoolean("IS_RECORDS_EMPTY", false) && fragment.parentFragment == null) {
            activity.finish()
        }
    }
}

/** The container of a report embedded in another fragment (a page). */
class ReportFragmentContainerDefaultImplForEmbeddedCase(activity: ZCBaseActivity) : ReportFragmentContainerDefaultImplForActivity(activity)
