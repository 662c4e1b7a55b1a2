/*
 * Holds one relative layout and three linear layouts fixed at construction and hands them, with
 * the clicked view, to the dashboard activity's handleLayoutClick on every click.
 */
package com.zoho.creator.a.sectionlist

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

// Forwards clicks to the dashboard together with the layouts it works on
class DashboardLayoutsClickListener(
    private val dashboardActivityKt: ApplicationDashboardActivityKt,
    private val relativeLayout: RelativeLayout,
    private val linearLayout1: LinearLayout,
    private val linearLayout2: LinearLayout,
    private val linearLayout3: LinearLayout
) : View.OnClickListener {

    override fun onClick(view: View?) {
        dashboardActivityKt.handleLayoutClick(relativeLayout, linearLayout1, linearLayout2, linearLayout3, view)
    }
}
