/*
 * Supplies the calendar report's UI when it is embedded in another component. It gives flat header
 * properties in title-bar colors and ignores loading-state updates. The inline header gets an add
 * icon and a calendar view-switch icon. When ZOHOCreator.isBookingsService is set, the header is
 * left entirely to the base class.
 */
package com.zoho.creator.ui.report.calendarreport

import android.graphics.Color
import android.view.View

import androidx.core.content.ContextCompat

import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ReportProperties
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.container.AbstractEmbedContainerUIBuilderForReport
import com.zoho.creator.ui.report.base.interfaces.ReportFragmentHelper

class CalendarReportEmbedContainerUIBuilderImpl(
    private val activity: ZCBaseActivity,
    fragment: ZCFragment,
    zcComponent: ZCComponent
) : AbstractEmbedContainerUIBuilderForReport<CalendarReportCustomProperties>(
    activity,
    fragment,
    zcComponent
), CalendarReportFragmentContainerUIBuilderHelper {
    /**
     * Both elevations drop to zero and the background takes the embed title bar color. Light theme
     * turns title and icons black; dark theme uses white titles and a fixed icon value.
     */
    override fun getReportCustomProperties(properties: ReportProperties?): CalendarReportCustomProperties {
        val customProperties = CalendarReportCustomProperties(activity)
        customProperties.headerViewElevation = 0f
        customProperties.dayViewContentElevation = 0f
        customProperties.headerBackgroundColor = ContextCompat.getColor(
            activity,
            R.color.embed_component_titlebar_bgcolor
        )
        if (ZCTheme.isDarkThemeApplied()) {
            customProperties.headerTitleColor = Color.WHITE
            customProperties.headerIconsColor = -2147483647
        } else {
            customProperties.headerTitleColor = Color.BLACK
            customProperties.headerIconsColor = Color.BLACK
        }
        return customProperties
    }

    /**
     * Loading and error states leave the embedded header unchanged.
     */
    override fun onResourceStatusUpdate(resource: Resource<*>) {
    }

    override fun updateInlineViewHeaderMenuActions(
        fragmentView: View,
        component: ZCComponent,
        report: ZCReport?,
        inlineViewHeaderLayout: View,
        inlineViewActionIcon: ZCCustomTextView,
        inlineViewOverflowIcon: ZCCustomTextView,
        reportFragmentHelper: ReportFragmentHelper
    ) {
        if (ZOHOCreator.isBookingsService) {
            super.updateInlineViewHeaderMenuActions(
                fragmentView,
                component,
                report,
                inlineViewHeaderLayout,
                inlineViewActionIcon,
                inlineViewOverflowIcon,
                reportFragmentHelper
            )
            return
        }
        if (ZCTheme.isDarkThemeApplied()) {
            val textColor: Int = ZCBaseUtilKt.getThemeTextColor(activity)
            inlineViewActionIcon.setTextColor(textColor)
            inlineViewOverflowIcon.setTextColor(textColor)
        }
        val actionMenu = report?.navigationMenuAction
        val actionsIconLayout = inlineViewHeaderLayout
            .findViewById<View>(R.id.action_icon_layout)
        // action_icon_layout is hidden every time, whichever branch follows.
        actionsIconLayout.visibility = View.GONE
        // The action icon shows only when the first navigation action is ADD. For example, [ADD,
        // EDIT] shows it but [EDIT, ADD] hides it, as do a null report and an empty list.
        if (actionMenu != null && actionMenu.actions != null && actionMenu.actions.size > 0 &&
            (actionMenu.actions[0] as ZCAction).type === ZCActionType.ADD
        ) {
            var action: ZCAction = actionMenu.actions[0] as ZCAction
            inlineViewActionIcon.text = ZCViewUtil.getStringForActionType(
                action.type, activity
            )
            // The click hands that first action to reportFragmentHelper.onClickForActionExecution.
            inlineViewActionIcon.setOnClickListener(View.OnClickListener { view: View? ->
                reportFragmentHelper.onClickForActionExecution(
                    action
                )
            })
            inlineViewActionIcon.visibility = View.VISIBLE
        } else {
            inlineViewActionIcon.visibility = View.GONE
        }
        // Types 5, 6, and 7 with isCalenderDayView get their icon. Any other supported type gets
        // empty text but still the popup listener, and visibility here is never set back to
        // VISIBLE.
        if (report != null && CalendarReportUtils.isCalendarViewSwitchSupportedForReport(report.type)) {
            // Calendar report types: 5 month, 6 week, 7 day
            inlineViewOverflowIcon.text = if (report.calendarReportType == 5) activity.resources.getString(
                R.string.icon_month
            ) else if (report.calendarReportType == 6) activity.resources.getString(
                R.string.icon_week
            ) else if (report.calendarReportType == 7 && report.isCalenderDayView) activity.resources.getString(
                R.string.icon_day
            ) else ""
            inlineViewOverflowIcon.setOnClickListener(View.OnClickListener {
                CalendarReportUtils.showCalenderViewOptionsPopup(
                    it,
                    report,
                    reportFragmentHelper
                )
            })
        } else {
            // Reports whose type does not support view switching, or a null report, hide the
            // overflow icon.
            inlineViewOverflowIcon.visibility = View.GONE
        }
    }
}
