package com.zoho.creator.ui.base.interfaces

import android.content.Intent
import com.zoho.creator.ui.base.MCLocation

/** What hosts a component fragment: it may take results, permission requests and location first. */
interface ZCFragmentContainer {
    fun interceptOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    fun interceptAppPermissionRequest(permissionType: Int, requestCode: Int, callback: AppPermissionRequestCallback): Boolean

    fun requestLocationUpdates(listener: MCLocation.MCLocationListener, isActivityOnLoad: Boolean): MCLocation?

    fun configureContainerIfHeaderLayoutAvailable(isHeaderLayoutAvailable: Boolean)

    /** Something the fragment tells its host (a record summary left with no records: IS_RECORDS_EMPTY). */
    fun notifyInfo(fragment: androidx.fragment.app.Fragment, info: android.os.Bundle) {}

    /** Shows the hosted screen's title where the host has one. */
    fun setTitleText(titleText: String) {}
}
