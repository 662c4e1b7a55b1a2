/*
 * Holds calendar header colors and elevations, set once from the current theme at construction.
 * The fields stay mutable so containers, such as the embed builder, can override them.
 */
package com.zoho.creator.ui.report.calendarreport

import android.content.Context
import android.graphics.Color

import androidx.core.content.ContextCompat

import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.report.base.ReportCustomProperties

class CalendarReportCustomProperties(context: Context) : ReportCustomProperties() {
    private val isDarkMode: Boolean
    var headerBackgroundColor: Int
    var headerTitleColor: Int
    var headerIconsColor: Int
    var headerViewElevation: Float
    var dayViewContentElevation: Float

    init {
        isDarkMode = ZCTheme.isDarkThemeApplied()
        // Outside dark mode, the header background is Int.MIN_VALUE instead of a resource color.
        headerBackgroundColor = if (isDarkMode) ContextCompat.getColor(
            context,
            R.color.calendar_header_background_color
        ) else Int.MIN_VALUE
        headerTitleColor = Color.WHITE
        headerIconsColor = if (isDarkMode) -2147483647 else Color.WHITE
        headerViewElevation = ZCBaseUtil.dp2px(4, context).toFloat()
        dayViewContentElevation = ZCBaseUtil.dp2px(2, context).toFloat()
    }
}
