package com.zoho.creator.ui.report.listreport

import android.content.Context
import androidx.core.content.ContextCompat
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.report.base.ReportCustomProperties

/** What a list report's host allows: pull to refresh, the back-to-top button, record comments. */
open class ListReportCustomProperties : ReportCustomProperties() {
    var isPullToRefreshEnabled = true
    var isScrollToTopActionEnabled = true
    var isRecordCommentsEnabled = true
}

/** A table report's properties: a list report's, the header colours, and where the aggregate summary shows. */
open class TableReportCustomProperties(private val context: Context) : ListReportCustomProperties() {
    var showSummaryInBottomSheet = true
    var tableHeaderColor: Int? = null
    var tableHeaderTextColor: Int? = null

    /** The header row's colour: the one set, else the app's theme colour. */
    fun getTableHeaderColor(): Int = tableHeaderColor ?: ZCBaseUtil.getThemeColor(context)

    fun getTableHeaderTextColor(): Int = tableHeaderTextColor ?: ContextCompat.getColor(context, android.R.color.white)
}
