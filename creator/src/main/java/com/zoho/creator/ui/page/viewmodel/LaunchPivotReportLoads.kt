/*
 * Starts a separate coroutine in the caller's scope for each pivot placeholder, so their report
 * URLs are fetched concurrently rather than one after another.
 */
package com.zoho.creator.ui.page.viewmodel

import com.zoho.creator.ui.page.model.PivotElementData
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.launchPivotReportLoads(
    viewModel: HTMLPageViewModel,
    pivotReportElements: ArrayList<PivotElementData>
) {
    for (pivotReportElement in pivotReportElements) {
        this.launch {
            viewModel.handlePivotReportElement(pivotReportElement)
        }
    }
}
