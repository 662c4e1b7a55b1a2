/*
 * Builds the options menu for a page fragment hosted in an activity, adding print and PDF entries
 * according to the page's flags, and creates page custom properties from the held context, which
 * also supplies the menu labels.
 */
package com.zoho.creator.ui.page.container

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.page.PageCustomProperties
import com.zoho.creator.ui.page.R
import com.zoho.creator.zml.android.model.ZMLPage

class PageFragmentActivityContainerUIHelper(private val context: Context): PageFragmentContainerUIHelper {

    /**
     * Only delegates to the interface's default handling.
     */
    override fun onFragmentViewCreated(fragmentView: View?, customHeaderView: ViewGroup?) {
        super.onFragmentViewCreated(fragmentView, customHeaderView)
    }

    /**
     * The menu is cleared first, so repeated calls do not duplicate entries. The order is
     * pre-incremented before each add, so print gets 1 and PDF gets 2 when both are enabled, or
     * PDF gets 1 alone. Both items stay in the overflow menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater, zcComponent: ZCComponent, zmlPage: ZMLPage, fragmentView: View) {
        menu.clear()
        var order: Int = 0
        if (zmlPage.isPrintEnabled) {
            val menuItem: MenuItem = menu.add(Menu.NONE, R.id.zml_page_print, ++order, context.resources.getString(R.string.ui_label_print))
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
        }
        if (zmlPage.isPdfEnabled) {
            val menuItem: MenuItem = menu.add(Menu.NONE, R.id.zml_page_pdf, ++order, context.resources.getString(R.string.ui_label_pdf))
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
        }
    }

    override fun getCustomProperties(): PageCustomProperties {
        return PageCustomProperties(context)
    }

    /**
     * Leaves the title view unchanged.
     */
    override fun configureTitleView(fragmentView: View, zcComponent: ZCComponent) {

    }
}
