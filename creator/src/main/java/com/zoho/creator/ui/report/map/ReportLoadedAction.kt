package com.zoho.creator.ui.report.map

import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * Runs after the report has been loaded: updates the report, opens the
 * component's open-url actions, starts a background refresh when the data
 * came from cache, dispatches the report-loaded state and records whether
 * the initial fetch has completed.
 */
internal class ReportLoadedAction(
    private val fragment: MapReportFragment,
    private val isFromCache: Boolean
) : () -> Unit {

    override fun invoke() {
        fragment.performOnReportUpdate()
        // The open-url list is handled only when the component exists and the list is non-empty.
        if (fragment.viewModel.zcComponent != null && fragment.viewModel.zcComponent!!.getOpenUrlList().isNotEmpty()) {
            ZCBaseUtil.openUrl(
                "",
                fragment.mActivity,
                fragment,
                null,
                ZCOpenUrl.WindowType.NEW_WINDOW,
                "",
                25,
                fragment.viewModel.zcComponent!!.getOpenUrlList()
            )
        }
        if (isFromCache) {
            fragment.initiateBackgroundRefresh()
        }

        // The last argument is true only for the first load that did not come from cache. Cache
        // loads and later network reloads pass false.
        fragment.dispatchReportLoadedState(
            fragment.mActivity,
            fragment.viewModel.getReportFromLiveData(),
            null,
            !isFromCache && !fragment.viewModel.isInitialFetchCompleted
        )

        // Only a load that did not come from cache counts as the initial fetch.
        fragment.viewModel.isInitialFetchCompleted = fragment.viewModel.isInitialFetchCompleted || !isFromCache
    }
}
