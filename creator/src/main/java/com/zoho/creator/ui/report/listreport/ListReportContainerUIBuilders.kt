/*
 * Picks the report custom properties for a list or a table report by where it shows: in its own
 * activity or embedded in a page. Each builder makes a new properties object on every call and
 * ignores the ReportProperties passed in. The activity builders keep the defaults. The embedded
 * ones switch off pull to refresh and loading from cache, and the embedded table also keeps its
 * aggregate summary out of the bottom sheet.
 */
package com.zoho.creator.ui.report.listreport

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ReportProperties
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.interfaces.ZCFragmentListenerForContainer
import com.zoho.creator.ui.report.base.container.AbstractActivityContainerUIBuilderForReport
import com.zoho.creator.ui.report.base.container.AbstractEmbedContainerUIBuilderForReport
import com.zoho.creator.ui.report.listreport.interfaces.ListReportFragmentContainerUIBuilderHelper

/** A list report in its own activity: the activity's toolbar. */
class ListReportAbstractActivityContainerUIBuilder(activity: ZCBaseActivity, fragmentListener: ZCFragmentListenerForContainer) :
    AbstractActivityContainerUIBuilderForReport<ListReportCustomProperties>(activity, fragmentListener),
    ListReportFragmentContainerUIBuilderHelper<ListReportCustomProperties> {
    /**
     * Defaults: pull to refresh, the back-to-top action and record comments are all on.
     */
    override fun getReportCustomProperties(reportProperties: ReportProperties?) = ListReportCustomProperties()
}

/** A list report embedded in a page: its own title row; no pull to refresh inside the page. */
class ListReportEmbedContainerUIBuilder(activity: ZCBaseActivity, fragment: ZCFragment, component: ZCComponent) :
    AbstractEmbedContainerUIBuilderForReport<ListReportCustomProperties>(activity, fragment, component),
    ListReportFragmentContainerUIBuilderHelper<ListReportCustomProperties> {
    /**
     * Inside a page, pull to refresh and loading from the cache are both off; the other defaults
     * stay on.
     */
    override fun getReportCustomProperties(reportProperties: ReportProperties?) = ListReportCustomProperties().apply {
        isPullToRefreshEnabled = false
        loadFromCacheIfAvailable = false
    }
}

/** A table report in its own activity. */
class TableReportAbstractActivityContainerUIBuilder(private val activity: ZCBaseActivity, fragmentListener: ZCFragmentListenerForContainer) :
    AbstractActivityContainerUIBuilderForReport<TableReportCustomProperties>(activity, fragmentListener),
    ListReportFragmentContainerUIBuilderHelper<TableReportCustomProperties> {
    /**
     * The activity is the context the table properties fall back on for the header colours: the
     * theme colour and white.
     */
    override fun getReportCustomProperties(reportProperties: ReportProperties?) = TableReportCustomProperties(activity)
}

/** A table report embedded in a page. */
class TableReportEmbedContainerUIBuilder(private val activity: ZCBaseActivity, fragment: ZCFragment, component: ZCComponent) :
    AbstractEmbedContainerUIBuilderForReport<TableReportCustomProperties>(activity, fragment, component),
    ListReportFragmentContainerUIBuilderHelper<TableReportCustomProperties> {
    override fun getReportCustomProperties(reportProperties: ReportProperties?) = TableReportCustomProperties(activity).apply {
        isPullToRefreshEnabled = false
        loadFromCacheIfAvailable = false
        // Unlike the table in its own activity, an embedded table does not show its summary in the
        // bottom sheet.
        showSummaryInBottomSheet = false
    }
}
