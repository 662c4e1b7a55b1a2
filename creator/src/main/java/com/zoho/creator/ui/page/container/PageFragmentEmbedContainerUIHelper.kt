/*
 * Supplies the page fragment's container behaviour for an embedded page: setting up the title view
 * and creating the options menu do nothing, and the custom properties switch off pull-to-refresh
 * and the scroll-to-top option.
 */
package com.zoho.creator.ui.page.container

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.page.PageCustomProperties
import com.zoho.creator.zml.android.model.ZMLPage

/** A page embedded in another page: no menu of its own, no pull-to-refresh or back-to-top. */
class PageFragmentEmbedContainerUIHelper(private val context: Context) : PageFragmentContainerUIHelper {

    override fun configureTitleView(rootView: View, component: ZCComponent) {}

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater, zcComponent: ZCComponent, zmlPage: ZMLPage, fragmentView: View) {}

    override fun getCustomProperties(): PageCustomProperties {
        // Each call builds a new properties object, so callers never share one instance.
        return PageCustomProperties(context).apply {
            isPullToRefreshEnabled = false
            isScrollToTopOptionEnabled = false
        }
    }
}
