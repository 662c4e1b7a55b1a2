/*
 * Adds report-level callbacks on top of the component ones. All three have empty default bodies,
 * so an implementer overrides only those it needs.
 */
package com.zoho.creator.ui.base.interfaces

import android.content.Context
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.report.ZCBaseReport

/** Told when an embedded report has loaded or failed. */
interface ZCReportEventListener : ZCComponentEventListener {
    /**
     * isFromCache is true when the report came from cache.
     */
    fun onReportLoaded(context: Context, report: ZCBaseReport, isFromCache: Boolean) {}

    fun onReportLoadFailed(context: Context, exception: ZCException, isFromCache: Boolean) {}

    fun onReportDataChangeActionPerformed(context: Context, report: ZCBaseReport) {}
}
