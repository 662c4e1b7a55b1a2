package com.zoho.creator.ui.page

import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.page.interfaces.HtmlSnippetPullToRefreshActionHelper

/** Sets up the properties of one kind of page call. */
interface PageAsyncPropertiesProvider {
    fun configure(properties: AsyncProperties)
}

/**
 * Fetching the page (action 999): a first fetch shows the page's loader, a refresh shows none
 * (the pull-to-refresh spinner of [callbackHandling] stands for it, and is stopped if it fails).
 */
class FetchZMLPageAsyncProperties(val isRefresh: Boolean, val callbackHandling: HtmlSnippetPullToRefreshActionHelper?) : PageAsyncPropertiesProvider {
    override fun configure(properties: AsyncProperties) {
        properties.actionID = 999
        properties.showLoading = !isRefresh
        properties.loaderType = 998
    }
}

/** Running a button's function: a loader dialog, and errors as an alert. */
object ExecuteCustomFunctionAsyncProperties : PageAsyncPropertiesProvider {
    override fun configure(properties: AsyncProperties) {
        properties.actionID = 1001
        properties.loaderType = 999
        properties.showAlertDialogForErrorOccurredCase = true
    }
}

/** Refreshing the elements related to a changed record: no loader, errors as a toast. */
object RefreshRelatedElementsAsyncProperties : PageAsyncPropertiesProvider {
    override fun configure(properties: AsyncProperties) {
        properties.actionID = 1002
        properties.showLoading = false
        properties.networkErrorType = 701
    }
}
