package com.zoho.creator.ui.page.interfaces

import com.zoho.creator.zml.android.model.PageSnippet

/** The page that holds an HTML snippet, as to pull-to-refresh. */
interface HtmlSnippetPullToRefreshActionHelper {
    fun isHtmlSnippetRefreshAllowed(htmlSnippet: PageSnippet): Boolean

    fun setPullToRefreshEnabled(isEnabled: Boolean)

    fun onPullToRefreshActionCompleted()
}
