/*
 * Holds the colors used for kanban tabs and column record-count badges. They are resolved once, at
 * construction, from the dark-theme flag, and container builders may overwrite them afterwards.
 */
package com.zoho.creator.ui.report.kanban

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.report.base.ReportCustomProperties

class KanbanReportCustomProperties(context: Context) : ReportCustomProperties() {
    var tabBackgroundColor: Int
    var tabIndicatorColor : Int
    var tabTitleColor : ColorStateList?
    var tabLayoutElevation : Float
    var columnRecordCountTextColor: ColorStateList?
    var columnRecordCountTextBackground: Int
    private val isDarkMode: Boolean = ZCTheme.isDarkThemeApplied()

    init {

        tabBackgroundColor = if (isDarkMode) {
            ContextCompat.getColor(context, R.color.kanban_tab_background_color)
        } else {
            // The light theme keeps Int.MIN_VALUE here instead of a resolved color resource.
            Int.MIN_VALUE
        }

        tabIndicatorColor = if (isDarkMode) {
            -2147483647
        } else {
            Color.WHITE
        }

        // Converts 4 dp to pixels for the tab bar's elevation.
        tabLayoutElevation = ZCBaseUtil.dp2px(4, context).toFloat()
        tabTitleColor = ContextCompat.getColorStateList(context, R.color.kanban_tab_title_selector)
        columnRecordCountTextColor = ContextCompat.getColorStateList(context, R.color.kanban_tab_count_textcolor)
        // This holds a drawable resource ID, not a color value.
        columnRecordCountTextBackground = R.drawable.kanban_tab_count_bg_selector
    }
}
