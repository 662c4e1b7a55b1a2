/*
 * Entry point for one pivot placeholder, handing all work to the URL fetch and DOM rewrite.
 */
package com.zoho.creator.ui.page.viewmodel

import com.zoho.creator.ui.page.model.PivotElementData

internal suspend fun HTMLPageViewModel.handlePivotReportElement(pivotReportElement: PivotElementData) {
    fetchAndHandlePivotReportURL(pivotReportElement)
}
