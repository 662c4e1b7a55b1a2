package com.zoho.creator.ui.report.listreport

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.report.base.ReportBaseFragment
import com.zoho.creator.ui.report.base.interfaces.ListReportInterface

/** The list report module: its reports show as lists. */
class ListReportHelperImpl : ListReportInterface {
    override fun getReportFragment(component: ZCComponent): ReportBaseFragment<*> = ListReportFragment()
}
