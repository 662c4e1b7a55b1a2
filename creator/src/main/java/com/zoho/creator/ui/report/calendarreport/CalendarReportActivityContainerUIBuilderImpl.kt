/*
 * Supplies the full-screen container's calendar-specific UI. It provides theme-based custom
 * properties, a title bar elevation that follows loading state, and a menu item showing the
 * current calendar view that opens a view-switch popup. onCreateOptionsMenu lets the base class
 * build the menu first and then reworks its second item. It stops early for a null report or when
 * ZOHOCreator.isBookingsService is set.
 */
package com.zoho.creator.ui.report.calendarreport

import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.core.view.MenuItemCompat
import androidx.core.view.ViewCompat

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ReportProperties
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.interfaces.ZCFragmentListenerForContainer
import com.zoho.creator.ui.report.base.container.AbstractActivityContainerUIBuilderForReport
import com.zoho.creator.ui.report.base.interfaces.ReportFragmentHelper

class CalendarReportActivityContainerUIBuilderImpl(
    mActivity: ZCBaseActivity,
    fragmentListener: ZCFragmentListenerForContainer
) : AbstractActivityContainerUIBuilderForReport<CalendarReportCustomProperties>(
    mActivity,
    fragmentListener
), CalendarReportFragmentContainerUIBuilderHelper {
    /**
     * The given properties are ignored; values come only from the activity context and current
     * theme.
     */
    override fun getReportCustomProperties(properties: ReportProperties?): CalendarReportCustomProperties {
        return CalendarReportCustomProperties(mActivity)
    }

    override fun onResourceStatusUpdate(resource: Resource<*>) {
        // If the layout has no toolBarStartScreen view, the update is skipped.
        val titleBarView: View = mActivity.findViewById(R.id.toolBarStartScreen) ?: return
        // The title bar is raised only while a loader of type 998 is shown for a loading or error state
        if (resource.asyncProperties.showLoading &&
            (resource.status == ResourceStatus.LOADING || resource.status == ResourceStatus.ERROR) &&
            resource.asyncProperties.loaderType == 998
        ) {
            // The 4 dp elevation is converted to pixels for the current screen density.
            ViewCompat.setElevation(
                titleBarView,
                ZCBaseUtil.dp2px(4, mActivity).toFloat()
            )
        } else {
            ViewCompat.setElevation(titleBarView, 0f)
        }
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
        zcApp: ZCApplication,
        zcComponent: ZCComponent,
        report: ZCReport?,
        fragmentView: View,
        reportFragmentHelper: ReportFragmentHelper
    ) {
        super<AbstractActivityContainerUIBuilderForReport>.onCreateOptionsMenu(
            menu,
            inflater,
            zcApp,
            zcComponent,
            report,
            fragmentView,
            reportFragmentHelper
        )
        if (report == null) {
            return
        }
        if (ZOHOCreator.isBookingsService) {
            return
        }
        // The view-switch item is taken by position, so the base menu must hold at least two
        // items.
        val calendarViewSwitchMenuItem = menu.getItem(1)
        // Unsupported report types hide the item and return before any action view or click
        // handling is attached.
        if (CalendarReportUtils.isCalendarViewSwitchSupportedForReport(report.type) == false) {
            calendarViewSwitchMenuItem.isVisible = false
            return
        } else {
            calendarViewSwitchMenuItem.isVisible = true
        }
        // A custom action view replaces the plain item, so the icon is drawn as text in a
        // ZCCustomTextView. Clicks are handled on this layout rather than through menu-item
        // callbacks.
        MenuItemCompat.setActionView(calendarViewSwitchMenuItem, R.layout.layout_for_menu_icon)
        val calendarViewSwitchMenuLayout: RelativeLayout =
            MenuItemCompat.getActionView(calendarViewSwitchMenuItem) as RelativeLayout
        (calendarViewSwitchMenuLayout.findViewById<View>(R.id.actionbar_notifcation_textview) as ZCCustomTextView).setIsFixedFontSize(
            true
        )
        val calendarViewSwitchIcon = calendarViewSwitchMenuLayout
            .findViewById<View>(R.id.actionbar_menu_image) as ZCCustomTextView
        // Only dark theme recolors the icon; otherwise it keeps the color from the inflated
        // layout.
        if (ZCTheme.isDarkThemeApplied()) {
            calendarViewSwitchIcon.setTextColor(ZCBaseUtilKt.getThemeTextColor(mActivity))
        }
        // Calendar report types: 5 month, 6 week, 7 day
        if (report.calendarReportType == 5) {
            calendarViewSwitchMenuItem
                .setTitle(mActivity.getResources().getString(R.string.calendar_label_month))
            calendarViewSwitchIcon
                .setText(mActivity.getResources().getString(R.string.icon_month))
        } else if (report.calendarReportType == 6) {
            calendarViewSwitchMenuItem
                .setTitle(mActivity.getResources().getString(R.string.calendar_label_week))
            calendarViewSwitchIcon
                .setText(mActivity.getResources().getString(R.string.icon_week))
        } else if (report.calendarReportType == 7 && report.isCalenderDayView) {
            calendarViewSwitchMenuItem
                .setTitle(mActivity.getResources().getString(R.string.calendar_label_day))
            calendarViewSwitchIcon
                .setText(mActivity.getResources().getString(R.string.icon_day))
        }
        // A click passes the clicked view, the report and the fragment helper to
        // CalendarReportUtils.showCalenderViewOptionsPopup.
        calendarViewSwitchMenuLayout.setOnClickListener(View.OnClickListener { v ->
            CalendarReportUtils.showCalenderViewOptionsPopup(
                v,
                report,
                reportFragmentHelper
            )
        })
    }
}
