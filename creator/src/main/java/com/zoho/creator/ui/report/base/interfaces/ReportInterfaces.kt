package com.zoho.creator.ui.report.base.interfaces

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.report.base.ReportBaseFragment

/** A report kind's module: it gives the screen that shows a component of its kind. */
interface ReportInterface {
    fun getReportFragment(component: ZCComponent): ReportBaseFragment<*>
}

interface ListReportInterface : ReportInterface

interface CalendarReportInterface : ReportInterface

interface KanbanReportInterface : ReportInterface

interface MapReportInterface : ReportInterface

interface PivotReportInterface : ReportInterface
