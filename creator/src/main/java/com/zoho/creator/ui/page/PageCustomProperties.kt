package com.zoho.creator.ui.page

import android.content.Context
import com.zoho.creator.ui.base.ComponentCustomProperties

/** What a page's container lets it do: pull to refresh and the back-to-top button. */
open class PageCustomProperties(val context: Context) : ComponentCustomProperties() {
    var isPullToRefreshEnabled = true
    var isScrollToTopOptionEnabled = true
}
