/*
 * Acts as a container. It creates a FrameLayout and, the first time its view is created, asks
 * ZCReportUIDelegate for the report fragment that matches the current component and commits it
 * into that frame as a child. Back presses, reloads and permission results are then passed on to
 * whatever child sits in the frame.
 */
package com.zoho.creator.ui.report.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCFragment

/**
 * The report screen of ReportActivity: it shows the current component with the screen of its
 * kind (list, table, calendar, kanban, map, pivot), as the app's registered report modules give it.
 */
class ReportFragment : ZCFragment() {

    private var fragmentView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame = FrameLayout(requireContext())
        frame.id = R.id.report_fragment_child_place
        fragmentView = frame
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A child that is already there, for example after a restore, is kept rather than
        // replaced.
        if (childFragmentManager.findFragmentById(R.id.report_fragment_child_place) != null) {
            return
        }
        val component = ZOHOCreator.getCurrentComponent() ?: return
        val reportFragment = ZCReportUIDelegate.getReportHelperForComponent(component)?.getReportFragment(component) ?: return
        reportFragment.componentToLoad = component
        // The container's own arguments bundle, when there is one, is reused and gets the flag
        // too.
        reportFragment.arguments = (arguments ?: Bundle()).apply { putBoolean("IS_ACTIVITY_CONTAINER", true) }
        // commitNow puts the child in place before this method returns, so reportScreen finds it
        // at once.
        childFragmentManager.beginTransaction().replace(R.id.report_fragment_child_place, reportFragment).commitNow()
    }

    private fun reportScreen(): ZCFragment? = childFragmentManager.findFragmentById(R.id.report_fragment_child_place) as? ZCFragment

    override fun getFragmentView(): View? = fragmentView

    /**
     * With no child, back is not intercepted.
     */
    override fun interceptBackPressed(): Boolean = reportScreen()?.interceptBackPressed() ?: false

    override fun reloadComponent() {
        reportScreen()?.reloadComponent()
    }

    @Deprecated("Forwards the activity's permission results to the report screen")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        reportScreen()?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
