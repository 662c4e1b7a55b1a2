/*
 * Supplies report-fragment container behaviour for an embedded page. After the fragment view is
 * created it asks ZCReportUIUtil to set the container height if none is available, and it hands
 * out report properties with cache loading turned off.
 */
package com.zoho.creator.ui.report.base.container

import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.zoho.creator.framework.model.components.report.ReportProperties
import com.zoho.creator.ui.report.base.ReportCustomProperties
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.report.base.interfaces.ReportFragmentContainerUIBuilderHelper

class ReportFragmentEmbedContainerUIBuilderHelperImpl (private val activity : AppCompatActivity) :
    ReportFragmentContainerUIBuilderHelper<ReportCustomProperties> {

    override fun onFragmentViewCreated(fragmentView : View, mainLayout : ViewGroup?) {
        ZCReportUIUtil.configureEmbedPageFragmentContainerHeightIfUnavailable(
            activity,
            fragmentView,
            mainLayout
        )
    }

    override fun getReportCustomProperties(reportProperties: ReportProperties?): ReportCustomProperties {
        // Each call returns a new instance and ignores reportProperties, so embedded reports
        // always get loadFromCacheIfAvailable set to false.
        val properties = ReportCustomProperties();
        properties.loadFromCacheIfAvailable = false;
        return properties;
    }
}
