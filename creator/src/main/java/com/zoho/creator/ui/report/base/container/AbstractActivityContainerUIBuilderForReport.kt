/*
 * Drives the activity toolbar for a report screen: it sets the title text with an optional
 * dropdown arrow, ties a custom-filter popup to the title, fills two navigation menu items with
 * report actions, and shows an offline subtitle. configureTitleView is shared by the filter
 * methods. setCustomFilterView puts the title in dropdown mode and routes clicks to the popup, and
 * removeCustomFilterView clears those clicks and drops the arrow. onCreateOptionsMenu inflates the
 * menu and hides both items. It shows them again only for a non-null report, using a pending bulk
 * action first and otherwise the actions from the overridable getNavigationMenuActionInternal.
 */
package com.zoho.creator.ui.report.base.container

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.Menu
import android.view.MenuInflater
import android.view.View

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCRecordAction
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.interfaces.ZCFragmentListenerForContainer
import com.zoho.creator.ui.report.base.DefaultCustomFilterViewBuilder
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.ReportCustomProperties
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.interfaces.OnCustomFilterListener
import com.zoho.creator.ui.report.base.interfaces.ReportFragmentContainerUIBuilderHelper
import com.zoho.creator.ui.report.base.interfaces.ReportFragmentHelper

/**
 * Toolbar views are found by id in mActivity on every call rather than cached, so each method acts
 * on the layout the activity holds at that moment.
 */
abstract class AbstractActivityContainerUIBuilderForReport<customProperties : ReportCustomProperties> constructor(
    protected val mActivity: ZCBaseActivity,
    private val fragmentListener: ZCFragmentListenerForContainer
) : ReportFragmentContainerUIBuilderHelper<customProperties> {

    /**
     * Built once per container and bound to mActivity; setCustomFilterView reuses it to create
     * each filter popup.
     */
    private val customFilterViewBuilder = DefaultCustomFilterViewBuilder(mActivity)

    /**
     * The interface entry point always uses mode 99, so an arrow left by setCustomFilterView is
     * removed.
     */
    override fun configureTitleView(titleStr: String) {
        configureTitleView(titleStr, 99)
    }

    // iconMode: 99 = no icon, 100 = dropdown icon
    private fun configureTitleView(titleStr: String, iconMode: Int) {
        val density = mActivity.resources.displayMetrics.density
        val title = mActivity.findViewById<ZCCustomTextView>(R.id.actionBarTitle)
        var dropDownView= mActivity.findViewById<View>(R.id.dropdown)
        // Styles the title from the theme; the last argument is true exactly when
        // ZCBaseUtil.isNetworkAvailable returns false.
        ZCBaseUtil.setTitleTextViewPropertiesFromTheme(
            title,
            true,
            null,
            false,
            !ZCBaseUtil.isNetworkAvailable(mActivity)
        )

        // The separate dropdown view is always hidden here, because in mode 100 the arrow is drawn
        // inside the title instead; the ?. call tolerates layouts without that view.
        dropDownView?.visibility = View.GONE
        title.visibility = View.VISIBLE
        // Horizontal scrolling keeps a long title on one line, and resetting scrollX to 0 shows
        // its start even if an earlier title left it scrolled.
        title.setHorizontallyScrolling(true)
        title.scrollX = 0
        // Sets 12dp of end padding and, just below, 5dp between text and drawable, which spaces
        // the arrow added in mode 100.
        title.setPadding(
            0,
            0,
            ZCBaseUtil.dp2px(12, mActivity),
            0
        )
        title.compoundDrawablePadding = ZCBaseUtil.dp2px(5, mActivity)
        title.text = titleStr

        // Any iconMode other than 99 or 100 matches neither branch and leaves the current compound
        // drawables as they are.
        when (iconMode) {
            100 -> {
                val fontIconDrawable = FontIconDrawable(
                    mActivity,
                    mActivity.getString(R.string.icon_dropdown),
                    6,
                    Color.WHITE
                )
                // The 5dp top padding is computed from density directly; for example, density 3.0
                // gives 15px.
                fontIconDrawable.setPadding(0, (5 * density).toInt(), 0, 0)
                // SRC_ATOP with white paints the glyph white whatever color it was drawn with.
                fontIconDrawable.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP))
                title.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    fontIconDrawable,
                    null
                )
            }

            99 -> {
                // Clearing all four drawables removes an arrow set earlier in mode 100.
                title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

        }
    }

    override fun setCustomFilterView(
        zcReport: ZCReport,
        listener: OnCustomFilterListener
    ) {

        // The title enters dropdown mode before the popup is built and shows the report name until
        // a filter is chosen.
        this.configureTitleView(zcReport.componentName, 100)

        val title = mActivity.findViewById<ZCCustomTextView>(R.id.actionBarTitle)
        // The anchor view is made visible so the popup has a location to attach to;
        // removeCustomFilterView hides it again.
        val dummyViewForPopupLocation = mActivity.findViewById(R.id.dummyview_for_popup_location) as View
        dummyViewForPopupLocation.visibility = View.VISIBLE

        // Picking a filter renames the title to the filter's name, or to the report's
        // componentName when the callback passes null, then forwards the same value to the
        // listener.
        val popupMenu = customFilterViewBuilder.showAsPopupMenu(
            zcReport,
            dummyViewForPopupLocation
        ) { zcCustomFilter ->
            title.text = zcCustomFilter?.name ?: zcReport.componentName
            listener.onCustomFilterSelected(zcCustomFilter)
        }
        // The title and the whole toolbar layout both open this same popup instance; the toolbar
        // lookup may return null, hence the ?. call.
        title.setOnClickListener {
            popupMenu.show()
        }

        val toolbar = mActivity.findViewById<View>(R.id.tool_bar_custom_layout)
        toolbar?.setOnClickListener {
            popupMenu.show()
        }
    }

    /**
     * Undoes setCustomFilterView: hides the anchor, detaches both click listeners so the popup can
     * no longer be opened, then restores the plain report title with no icon.
     */
    override fun removeCustomFilterView(zcReport: ZCReport) {
        mActivity.findViewById<View>(R.id.dummyview_for_popup_location)?.visibility = View.GONE
        mActivity.findViewById<View>(R.id.actionBarTitle)?.setOnClickListener(null)
        mActivity.findViewById<View>(R.id.tool_bar_custom_layout)?.setOnClickListener(null)

        this.configureTitleView(zcReport.componentName, 99)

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
        // Relies on navigation_menu having at least two items: item 0 is the single-action slot
        // and item 1 the second-action or overflow slot. Item 1's submenu is emptied, and both
        // items start hidden.
        inflater.inflate(R.menu.navigation_menu, menu)
        menu.getItem(1).subMenu.clear()
        val first = menu.getItem(0)
        val more = menu.getItem(1)
        first.isVisible = false
        more.isVisible = false
        // With a null report nothing more runs, so both items stay hidden.
        if (report != null) {
            // In light mode the active text color equals the menu-icon color and the active
            // background stays -1; dark mode replaces both with the app theme color and the color
            // drawn on it.
            var menuIconColor = ZCBaseUtilKt.getThemeColorForMenuIcon(mActivity, zcApp.themeColor)
            var navActiveBgColor = -1
            var navActiveTextColor = menuIconColor
            if (ZCBaseUtilKt.isDarkMode(mActivity)) {
                navActiveBgColor = ZCBaseUtil.getThemeColor(mActivity)
                navActiveTextColor = ZCBaseUtilKt.getColorOnAppThemeColor(mActivity)
            }

            // A ZCTheme hex value overrides only the icon color; navActiveTextColor was copied
            // earlier, so it keeps the theme-derived value.
            if (ZCTheme.menuIconColor.startsWith("#")) {
                menuIconColor = Color.parseColor(ZCTheme.menuIconColor)
            }

            // A pending bulk action takes precedence: item 0 shows it with count 0 and runs it on
            // the current selection, while item 1 stays hidden.
            val bulkAction = reportFragmentHelper.getBulkActionIfBulkAction()
            if (bulkAction != null) {
                val actionStr =
                    ZCViewUtil.getStringForActionType(bulkAction.type, mActivity)
                ZCReportUIUtil.setNavigationMenuIconView(
                    mActivity,
                    first,
                    actionStr,
                    0,
                    menuIconColor,
                    navActiveTextColor,
                    navActiveBgColor
                )
                    .setOnClickListener(previousButtonClickListener@{
                        reportFragmentHelper.onClickForBulkActionExecutionAfterSelection(bulkAction)
                    })
                val bulkActionTextDescInActionSheet =
                    ZCViewUtil.getActionNameForViewActions(
                        report,
                        bulkAction.type,
                        mActivity
                    )
                first.title = bulkActionTextDescInActionSheet
                first.isVisible = true
            } else {


                // Otherwise the action list comes from getNavigationMenuActionInternal, and item 0
                // shows its first visible action with a count from ZCReportUIUtil; clicks execute
                // that action.
                val navigationMenuAction =
                    getNavigationMenuActionInternal(
                        zcComponent,
                        report,
                        reportFragmentHelper
                    )
                val firstAction =
                    ZCReportUIUtil.getFirstVisibleNavigationAction(
                        navigationMenuAction
                    )
                if (firstAction != null) {
                    val actionStr =
                        ZCViewUtil.getStringForActionType(firstAction.type, mActivity)
                    ZCReportUIUtil.setNavigationMenuIconView(
                        mActivity,
                        first,
                        actionStr,
                        ZCReportUIUtil.getCountForReportAction(
                            report,
                            firstAction
                        ),
                        menuIconColor,
                        navActiveTextColor,
                        navActiveBgColor
                    )
                        .setOnClickListener(previousButtonClickListener@{
                            reportFragmentHelper.onClickForActionExecution(
                                firstAction
                            )
                        })
                    val actionTextDescInActionSheet =
                        ZCViewUtil.getActionNameForViewActions(
                            report,
                            firstAction.type,
                            mActivity
                        )
                    first.title = actionTextDescInActionSheet
                    first.isVisible = true
                }
                // Item 1 gets a direct icon only when there are exactly two actions, there is a
                // visible first action, and the action at index 1 has a type ZCReportUIUtil allows
                // as an icon. For example, [A, B] with B qualifying puts B on item 1.
                if (firstAction != null && navigationMenuAction.actions.size == 2 && ZCReportUIUtil.isNavigationActionCanBeShownAsIcon(
                        navigationMenuAction.getActions().get(1).getType()
                    )
                ) {
                    val navigationActionToShow =
                        navigationMenuAction.getActions().get(1)
                    val actionStr =
                        ZCViewUtil.getStringForActionType(
                            navigationActionToShow.getType(),
                            mActivity
                        )
                    ZCReportUIUtil.setNavigationMenuIconView(
                        mActivity,
                        more,
                        actionStr,
                        ZCReportUIUtil.getCountForReportAction(
                            report,
                            navigationActionToShow
                        ),
                        menuIconColor,
                        navActiveTextColor,
                        navActiveBgColor
                    )
                        .setOnClickListener(previousButtonClickListener@{
                            reportFragmentHelper.onClickForActionExecution(
                                navigationActionToShow
                            )
                        })
                    val actionTextDescInActionSheet =
                        ZCViewUtil.getActionNameForViewActions(
                            report,
                            navigationActionToShow.getType(),
                            mActivity
                        )
                    more.title = actionTextDescInActionSheet
                    more.isVisible = true
                } else if (!navigationMenuAction.actions.isEmpty() && (firstAction == null || navigationMenuAction.actions.size > 1)) {
                    // 1 when the first action is already shown as an icon, otherwise 0
                    val showFirstActionAlso = if (firstAction != null) 1 else 0
                    // Item 1 becomes an overflow button in three cases: three actions with a
                    // visible first one (flag 1), two actions whose second cannot be an icon (flag
                    // 1), or actions with no visible first one (flag 0). A lone action already on
                    // item 0 reaches neither branch, so item 1 stays hidden.
                    val moreBtnTextIcon =
                        mActivity.resources.getString(R.string.icon_more)
                    val moreMenuIconView =
                        ZCReportUIUtil.setNavigationMenuIconView(
                            mActivity,
                            more,
                            moreBtnTextIcon,
                            0,
                            menuIconColor,
                            navActiveTextColor,
                            navActiveBgColor
                        )
                    val navigationActionsPopupCallback: ZCReportUIUtil.NavigationActionsPopupCallback =
                        object : ZCReportUIUtil.NavigationActionsPopupCallback {
                            public override fun onActionClick(navigationAction: ZCAction) {
                                // Export opens a second export popup and passes this same callback
                                // on; the return keeps the EXPORT action itself from being
                                // executed.
                                if (navigationAction.type == ZCActionType.EXPORT) {
                                    ZCReportUIUtil.showExportPopupNavigationMenu(
                                        mActivity,
                                        fragmentView,
                                        report,
                                        moreMenuIconView,
                                        this
                                    )
                                    return
                                }
                                reportFragmentHelper.onClickForActionExecution(
                                    navigationAction
                                )
                            }
                        }
                    // The popup is built on each click from the report and action list captured
                    // when this menu was created.
                    moreMenuIconView.setOnClickListener(previousButtonClickListener@{
                        ZCReportUIUtil.showPopupNavigationMenu(
                            mActivity,
                            fragmentView,
                            report,
                            showFirstActionAlso,
                            navigationMenuAction,
                            moreMenuIconView,
                            navigationActionsPopupCallback
                        )
                    })
                    more.isVisible = true
                }
            }

        }
    }

    override fun toggleOfflineAndOnlineMode(isOffline: Boolean, offlineConfirmation: Boolean) {
        // The activity's own offline handling runs before the subtitle is updated.
        mActivity.toggleOfflineAndOnlineMode(isOffline, offlineConfirmation)

        // The secondary title serves as the offline indicator: it gets a fixed font size, then is
        // visible only while isOffline is true and gone otherwise.
        val subTitle = mActivity.findViewById(R.id.actionBarSecondaryTitleView) as ZCCustomTextView
        subTitle.setIsFixedFontSize(true)
        if(isOffline){
            subTitle.visibility = View.VISIBLE
        }
        else{
            subTitle.visibility = View.GONE
        }
    }

    /**
     * Subclasses can override this to supply another action list. By default, a custom list from
     * the fragment helper wins over the list ZCViewUtil builds from the report and the component's
     * HTML tag.
     */
    protected open fun getNavigationMenuActionInternal(
        zcComponent: ZCComponent,
        report: ZCReport,
        reportFragmentHelper: ReportFragmentHelper
    ): ZCRecordAction {
        val customNavigationMenuAction =
            reportFragmentHelper.getCustomNavigationMenuAction()
        if (customNavigationMenuAction != null) {
            return customNavigationMenuAction
        }
        return ZCViewUtil.getNavigationMenuAction(
            report,
            zcComponent.getZcHtmlTag(),
            false,
            mActivity
        )
    }
}
