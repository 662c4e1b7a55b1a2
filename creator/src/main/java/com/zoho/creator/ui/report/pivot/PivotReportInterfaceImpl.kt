package com.zoho.creator.ui.report.pivot

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.report.base.interfaces.PivotReportInterface

/** The pivot report module: its screen shows the server's pivot page. */
class PivotReportInterfaceImpl : PivotReportInterface {
    override fun getReportFragment(component: ZCComponent) = PivotReportFragment()
}
