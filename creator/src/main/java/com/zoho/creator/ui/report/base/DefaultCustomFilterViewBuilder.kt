/*
 * Builds a popup menu, anchored to a view, that lets the user pick either the whole report or one
 * of its custom filters. Every entry's label gets the same normal-typeface span, and entries are
 * added in sequence, so a clicked item's order maps back to a filter. Selecting the first entry
 * reports null to the listener, and any other entry reports the matching custom filter. The caller
 * must show the returned menu.
 */
package com.zoho.creator.ui.report.base

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.Gravity
import android.view.Menu
import android.view.View

import androidx.appcompat.widget.PopupMenu

import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.TypefaceManager
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.report.base.interfaces.OnCustomFilterListener

class DefaultCustomFilterViewBuilder(private val mActivity: ZCBaseActivity) {

    fun showAsPopupMenu(zcReport : ZCReport, anchorView : View, listener : OnCustomFilterListener) : PopupMenu{
        val customFilterList : ArrayList<String> = ArrayList()
        customFilterList.add(zcReport.componentName)
        val customFilters = zcReport.customFilters
        for (i in customFilters.indices) {
            customFilterList.add(customFilters[i].name)
        }

        val typefaceStyle = ZCCustomTextStyle.NORMAL
        val typefaceStyleName = typefaceStyle.name
        val typeface = TypefaceManager.getInstance().getTypeface(mActivity, typefaceStyle)
        // Fails with a NullPointerException if the typeface manager returns no typeface.
        val customFilterTypefaceSpan = CustomTypefaceSpan(typefaceStyleName, typeface!!)
        val popupMenu = PopupMenu(mActivity, anchorView, Gravity.CENTER)
        // The item order doubles as the index: 0 is the report itself, n is custom filter n - 1
        var position = 0
        val componentName =
            SpannableStringBuilder(zcReport.componentName)
        componentName.setSpan(
            customFilterTypefaceSpan,
            0,
            componentName.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        popupMenu.menu.add(Menu.NONE, Menu.NONE, position, componentName)
        position += 1
        for (i in customFilters.indices) {
            val customFilterName = SpannableStringBuilder(
                customFilters[i].name
            )
            // One span object is shared by every entry's text.
            customFilterName.setSpan(
                customFilterTypefaceSpan,
                0,
                customFilterName.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            popupMenu.menu.add(Menu.NONE, Menu.NONE, position, customFilterName)
            position += 1
        }
        popupMenu.setOnMenuItemClickListener { item ->
            val order = item.order
            // Example: with filters A and B, a click on order 2 reports customFilters[1], which is
            // B.
            if (order == 0) {
                listener.onCustomFilterSelected(null)
            } else {
                listener.onCustomFilterSelected(
                    customFilters[order - 1]
                )
            }
            // Returning true marks the click as handled.
            true
        }
        return popupMenu
    }

}
