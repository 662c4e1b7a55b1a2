/*
 * Supplies report-fragment container behaviour for a report shown in an activity. Its only
 * override returns a new default ReportCustomProperties and ignores the given report properties.
 */
package com.zoho.creator.ui.report.base.container

import com.zoho.creator.framework.model.components.report.ReportProperties
import com.zoho.creator.ui.report.base.ReportCustomProperties
import com.zoho.creator.ui.report.base.interfaces.ReportFragmentContainerUIBuilderHelper

class ReportFragmentToActivityContainerUIBuilderHelperImpl() :
    ReportFragmentContainerUIBuilderHelper<ReportCustomProperties> {

    override fun getReportCustomProperties(reportProperties: ReportProperties?): ReportCustomProperties {
        return ReportCustomProperties();
    }
}
