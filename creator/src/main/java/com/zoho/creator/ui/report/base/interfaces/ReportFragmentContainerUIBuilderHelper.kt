/*
 * Describes the pieces a host screen may build around a report. Every method except
 * getReportCustomProperties has an empty default body, so an implementation overrides only the
 * parts its host draws.
 */
package com.zoho.creator.ui.report.base.interfaces

import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ReportProperties
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.report.base.ReportCustomProperties

/**
 * What hosts a report screen builds around it (toolbar or embedded header): title, custom-filter
 * drop-down, options menu, offline state. Each part is optional.
 */
interface ReportFragmentContainerUIBuilderHelper<P : ReportCustomProperties> {
    fun onFragmentViewCreated(fragmentView: View, group: ViewGroup?) {
    }

    /**
     * This is the one member with no default: it maps the report's properties, which may be null,
     * to the host's own custom properties type P.
     */
    fun getReportCustomProperties(reportProperties: ReportProperties?): P

    fun configureTitleView(titleStr: String) {
    }

    fun setCustomFilterView(zcReport: ZCReport, listener: OnCustomFilterListener) {
    }

    fun removeCustomFilterView(zcReport: ZCReport) {
    }

    /**
     * Unlike the filter methods, this gets the report as nullable, so an override must cope with a
     * null report.
     */
    fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater, zcApp: ZCApplication, zcComponent: ZCComponent, report: ZCReport?,
                            fragmentView: View, reportFragmentHelper: ReportFragmentHelper) {
    }

    fun toggleOfflineAndOnlineMode(isOffline: Boolean, isNetworkAvailable: Boolean) {
    }

    fun onResourceStatusUpdate(resource: Resource<*>) {
    }
}
