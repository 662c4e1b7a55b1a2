package com.zoho.creator.ui.report.listreport

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.report.base.ReportBaseFragment
import com.zoho.creator.ui.report.base.interfaces.ListReportInterface

/**
 * The list report module: its reports show as lists, and on a tablet as tables (there the report's
 * quick view is read as a grid of columns, see ZCReport.isGridView).
 */
class ListReportHelperImpl : ListReportInterface {
    override fun getReportFragment(component: ZCComponent): ReportBaseFragment<*> =
        if (ZOHOCreator.isTabletUser()) TableViewFragment() else ListReportFragment()
}
