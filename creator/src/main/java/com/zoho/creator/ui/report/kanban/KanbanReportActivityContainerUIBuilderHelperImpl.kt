/*
 * Builds the kanban report's activity container. It gives the report default kanban properties and
 * raises or flattens the start-screen toolbar as the resource status changes.
 */
package com.zoho.creator.ui.report.kanban

import android.view.View
import androidx.core.view.ViewCompat
import com.zoho.creator.framework.model.components.report.ReportProperties
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.interfaces.ZCFragmentListenerForContainer
import com.zoho.creator.ui.report.base.container.AbstractActivityContainerUIBuilderForReport

class KanbanReportActivityContainerUIBuilderHelperImpl(
    private val activity: ZCBaseActivity,
    fragmentListener: ZCFragmentListenerForContainer
) : AbstractActivityContainerUIBuilderForReport<KanbanReportCustomProperties>(activity, fragmentListener),
    KanbanReportFragmentContainerUIBuilderHelper {

    /**
     * The passed properties are ignored, and the result always comes from the constructor
     * defaults.
     */
    override fun getReportCustomProperties(properties: ReportProperties?): KanbanReportCustomProperties {
        return KanbanReportCustomProperties(activity)
    }

    override fun onResourceStatusUpdate(resource: Resource<*>) {
        // If the layout has no such toolbar, nothing changes.
        val toolBar = activity.findViewById<View?>(R.id.toolBarStartScreen) ?: return
        val asyncProperties = resource.asyncProperties
        // Elevate the toolbar only while a silent loader is shown for loading or error states
        if (asyncProperties!!.showLoading
            && (resource.status == ResourceStatus.LOADING || resource.status == ResourceStatus.ERROR)
            && asyncProperties.loaderType == 998
        ) {
            // For example, at density 2.0, 4 dp gives 8 px of elevation.
            ViewCompat.setElevation(toolBar, ZCBaseUtil.dp2px(4, activity).toFloat())
        } else {
            ViewCompat.setElevation(toolBar, 0f)
        }
    }
}
