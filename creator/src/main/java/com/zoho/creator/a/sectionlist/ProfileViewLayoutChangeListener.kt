/*
 * Runs once, on the next layout change of the profile view, then removes itself and passes the
 * laid-out widths of the profile view and of the image layout to the dashboard's profile
 * animation.
 */
package com.zoho.creator.a.sectionlist

import android.view.View
import android.widget.LinearLayout

class ProfileViewLayoutChangeListener internal constructor(private val profileView: LinearLayout, private val dashboardActivityKt: ApplicationDashboardActivityKt, private val profileImageViewLayout: LinearLayout) : View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        profileView.removeOnLayoutChangeListener(this)
        dashboardActivityKt.startProfileLayoutAnimate(profileView, profileImageViewLayout, profileView.width.toFloat(), profileImageViewLayout.width.toFloat())
    }
}
