/*
 * Lets fragments shown on the dashboard set the toolbar title and attach a search bar to the
 * toolbar, while the other container hooks handle nothing. initViews must run before the other
 * calls. Until it finds the toolbar, setTitleText does nothing and configureSearchLayout returns
 * null.
 */
package com.zoho.creator.a.dashboard.container

import android.content.Intent
import android.view.View
import com.zoho.creator.a.CustomToolbarUtil
import com.zoho.creator.a.R
import com.zoho.creator.a.ZohoCreatorDashBoardActivity
import com.zoho.creator.a.interfaces.SearchSupportedContainer
import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.MCLocation
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper
import com.zoho.creator.ui.base.interfaces.ZCFragmentContainer

/** The home's tabs are shown in its toolbar: their title, and a search bar over the toolbar for those that search. */
class DashboardFragmentContainerImpl(private val activity: ZohoCreatorDashBoardActivity) : ZCFragmentContainer, SearchSupportedContainer {

    private var toolbar: CustomSupportToolbar? = null

    fun initViews() {
        toolbar = activity.findViewById(R.id.activityToolBar)
    }

    override fun setTitleText(titleText: String) {
        val toolbar = toolbar ?: return
        // Clears any compound drawable, title click handler and dropdown left by another screen,
        // so the title shows as plain text.
        toolbar.findViewById<ZCCustomTextView>(R.id.actionBarTitle).apply {
            text = titleText
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
        toolbar.findViewById<View>(R.id.customToolbarTitleLayout).setOnClickListener(null)
        toolbar.findViewById<View>(R.id.dropdown).visibility = View.GONE
    }

    override fun configureSearchLayout(fragment: ZCFragment, searchUICallback: SearchUICallback, hintText: String): SearchUIClientHelper? {
        val toolbar = toolbar ?: return null
        // The search UI is built on the toolbar itself, using the given hint and callback.
        return CustomToolbarUtil.configureAndGetSearchLayoutInToolbar(activity, fragment, toolbar, searchUICallback, hintText)
    }

    /**
     * Returning false here and in interceptAppPermissionRequest means this container handles
     * neither results nor permission requests.
     */
    override fun interceptOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false

    override fun interceptAppPermissionRequest(permissionType: Int, requestCode: Int, callback: AppPermissionRequestCallback) = false

    /**
     * No location updates are offered; callers always get null.
     */
    override fun requestLocationUpdates(listener: MCLocation.MCLocationListener, isActivityOnLoad: Boolean): MCLocation? = null

    override fun configureContainerIfHeaderLayoutAvailable(isHeaderLayoutAvailable: Boolean) {}
}
