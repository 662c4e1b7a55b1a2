/*
 * Builds the header bar for a report that is embedded in a page. It shows or hides the title
 * according to the component's HTML tag, turns the title into a dropdown for picking a custom
 * filter, and fills the header's icons from the report's navigation menu actions.
 * onCreateOptionsMenu drives the header. It calls updateInlineViewHeaderMenuActions, then reads
 * back the visibility of the three icon views to pick the title's end margin and to decide whether
 * to hide the whole header. Every view lookup goes through the fragment's inflated view, so these
 * methods only do their work once that view exists.
 */
package com.zoho.creator.ui.report.base.container

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCRecordAction
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.report.base.DefaultCustomFilterViewBuilder
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.ReportCustomProperties
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.interfaces.OnCustomFilterListener
import com.zoho.creator.ui.report.base.interfaces.ReportFragmentContainerUIBuilderHelper
import com.zoho.creator.ui.report.base.interfaces.ReportFragmentHelper

/**
 * Subclasses fix the custom properties type and may override how header actions are laid out or
 * where the navigation menu action comes from. The component's HTML tag is fetched again in each
 * method rather than cached.
 */
abstract class AbstractEmbedContainerUIBuilderForReport<customProperties : ReportCustomProperties>(
    protected val mActivity: ZCBaseActivity,
    private val fragment: ZCFragment,
    private val zcComponent: ZCComponent
) : ReportFragmentContainerUIBuilderHelper<customProperties> {

    /**
     * Created once per container and reused by every call to setCustomFilterView to build the
     * filter popup.
     */
    private val customFilterViewBuilder = DefaultCustomFilterViewBuilder(mActivity)

    override fun onFragmentViewCreated(fragmentView: View, group: ViewGroup?) {
        // Hands the inflated view and its parent group, which may be null, to ZCReportUIUtil for
        // sizing the embed container.
        ZCReportUIUtil.configureEmbedPageFragmentContainerHeightIfUnavailable(mActivity, fragmentView, group)
    }

    /**
     * The titleStr argument is not used; the text comes from the component name instead. When the
     * HTML tag is null, the title views keep whatever visibility they were inflated with.
     */
    override fun configureTitleView(titleStr: String) {
        val individualViewTitleLayout: RelativeLayout =
            fragment.view!!.findViewById(R.id.individual_view_title_layout)
        val individualViewTitleTextView: ZCCustomTextView =
            individualViewTitleLayout.findViewById(R.id.individual_view_title_textview)

        val zcHtmlTag = zcComponent.getZcHtmlTag()
        if (zcHtmlTag != null) {
            if (zcHtmlTag.hasTitle()) {
                individualViewTitleLayout.visibility = View.VISIBLE
                individualViewTitleTextView.visibility = View.VISIBLE
                // Underscores become spaces, so "Order_Details" shows as "Order Details"; an empty
                // name gives empty text.
                individualViewTitleTextView.text = if (TextUtils.isEmpty(zcComponent.getComponentName())) "" else zcComponent.getComponentName().replace("_".toRegex(), " ")
                // -1 means no header colour was set, and in that case the text keeps its layout
                // colour.
                if (zcHtmlTag.getHeaderTextColor() != -1) {
                    individualViewTitleTextView.setTextColor(zcHtmlTag.getHeaderTextColor())
                }
            } else if (zcHtmlTag.isHeaderMenuAllowed()) {
                individualViewTitleTextView.visibility = View.GONE
                individualViewTitleLayout.visibility = View.VISIBLE
            } else {
                individualViewTitleLayout.visibility = View.GONE
            }
        }
    }

    override fun setCustomFilterView(zcReport: ZCReport, listener: OnCustomFilterListener) {
        // Returns without doing anything when the fragment has no view yet.
        val fragmentView = fragment.view ?: return
        val zcHtmlTag = zcComponent.getZcHtmlTag()
        val titleTextView: ZCCustomTextView =
            fragmentView.findViewById(R.id.individual_view_title_textview)

        val dropdownIcon = FontIconDrawable(
            mActivity,
            mActivity.resources.getString(R.string.icon_dropdown),
            6,
            ContextCompat.getColor(mActivity, R.color.embed_component_titlebar_textcolor)
        )
        // The padding of 8dp start and 5dp top separates the arrow from the title text.
        dropdownIcon.setPadding(ZCBaseUtil.dp2px(8, mActivity), ZCBaseUtil.dp2px(5, mActivity), 0, 0)
        // The tint is always reassigned, either to the header colour or back to the default, so a
        // tint from an earlier call never lingers.
        if (zcHtmlTag != null && zcHtmlTag.getHeaderTextColor() != -1) {
            dropdownIcon.colorFilter = PorterDuffColorFilter(zcHtmlTag.getHeaderTextColor(), PorterDuff.Mode.SRC_ATOP)
        } else {
            dropdownIcon.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(mActivity, R.color.embed_component_titlebar_textcolor),
                PorterDuff.Mode.SRC_ATOP
            )
        }
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, dropdownIcon, null)

        // In the selection callback, a null filter means the default view, so the title falls back
        // to the report's component name. The listener is told only after the title text has
        // changed.
        val popupMenu = customFilterViewBuilder.showAsPopupMenu(zcReport, titleTextView) { customFilter ->
            val title = customFilter?.getName() ?: zcReport.componentName
            titleTextView.text = title
            listener.onCustomFilterSelected(customFilter)
        }

        // A click only shows the popup built above; the menu is not rebuilt per click.
        titleTextView.setOnClickListener {
            popupMenu.show()
        }
    }

    /**
     * Undoes setCustomFilterView by dropping the click handler and the arrow. The title text is
     * not reset, so the name of the last chosen filter stays.
     */
    override fun removeCustomFilterView(zcReport: ZCReport) {
        val fragmentView = fragment.view
        val titleTextView = fragmentView?.findViewById<ZCCustomTextView>(R.id.individual_view_title_textview)
        if (titleTextView != null) {
            titleTextView.setOnClickListener(null)
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    /**
     * The menu and inflater are not touched here, because the header lives inside fragmentView.
     * The zcComponent parameter shadows the constructor's component inside this method.
     */
    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
        zcApp: ZCApplication,
        zcComponent: ZCComponent,
        report: ZCReport?,
        fragmentView: View,
        reportFragmentHelper: ReportFragmentHelper
    ) {
        val individualViewTitleLayout = fragmentView.findViewById<View>(R.id.individual_view_title_layout)
        val actionIconLayout: View = individualViewTitleLayout.findViewById(R.id.action_icon_layout)
        val inlineViewOverflowIcon: ZCCustomTextView =
            individualViewTitleLayout.findViewById(R.id.inlineview_moreicon)
        val inlineViewActionIcon: ZCCustomTextView =
            individualViewTitleLayout.findViewById(R.id.inlineview_first_action_icon)
        val zcHtmlTag = zcComponent.getZcHtmlTag()
        updateInlineViewHeaderMenuActions(
            fragmentView, zcComponent, report,
            individualViewTitleLayout, inlineViewActionIcon, inlineViewOverflowIcon,
            reportFragmentHelper
        )

        // The title keeps a 10dp end margin unless an icon sits beside it.
        var marginEnd = ZCBaseUtil.dp2px(10, mActivity)
        val titleTextView = fragmentView.findViewById<ZCCustomTextView>(R.id.individual_view_title_textview)
        val titlelayoutparams = titleTextView.layoutParams as FrameLayout.LayoutParams
        if (inlineViewActionIcon.visibility == View.VISIBLE
            || inlineViewOverflowIcon.visibility == View.VISIBLE
            || actionIconLayout.visibility == View.VISIBLE
        ) {
            // Any visible icon takes the end space, so the title's margin drops to zero.
            marginEnd = ZCBaseUtil.dp2px(0, mActivity)
        } else if (report == null
            || (zcHtmlTag != null
                    && !zcHtmlTag.hasTitle()
                    && (!zcHtmlTag.isAutoFilterAllowed() || report.customFilters.isEmpty()))
        ) {
            // Hides the whole header when there is no report, or when the tag hides the title and
            // there is no filter dropdown to offer. For example, with auto filter allowed but zero
            // custom filters, and no icons shown, the bar is hidden.
            individualViewTitleLayout.visibility = View.GONE
        }
        // The margin is applied in every case, even when the header has just been hidden.
        MarginLayoutParamsCompat.setMarginEnd(titlelayoutparams, marginEnd)
        titleTextView.layoutParams = titlelayoutparams
    }

    /**
     * Fills the header's three slots: a filter icon with a count (map reports only), a first
     * action icon, and an overflow icon. A bulk action overrides the last two.
     */
    protected open fun updateInlineViewHeaderMenuActions(
        fragmentView: View,
        component: ZCComponent,
        report: ZCReport?,
        inlineViewHeaderLayout: View,
        inlineViewActionIcon: ZCCustomTextView,
        inlineViewOverflowIcon: ZCCustomTextView,
        reportFragmentHelper: ReportFragmentHelper
    ) {
        val actionIconLayout: View = inlineViewHeaderLayout.findViewById(R.id.action_icon_layout)

        // In dark theme the glyphs take the theme text colour; otherwise they keep their layout
        // colour.
        if (ZCTheme.isDarkThemeApplied()) {
            val themeTextColor = ZCBaseUtilKt.getThemeTextColor(mActivity)
            inlineViewActionIcon.setTextColor(themeTextColor)
            inlineViewOverflowIcon.setTextColor(themeTextColor)
        }

        val navigationMenuAction = if (report != null) {
            // The helper's navigation action is resolved from the constructor's component, not the
            // component parameter. Cloning lets the filter action be removed below without
            // changing the source action list.
            getNavigationMenuActionInternal(zcComponent, report, reportFragmentHelper).clone()
        } else null

        // On map reports with filters, the filter action gets its own header icon showing the filter count
        if (report != null && report.type == ZCComponentType.MAP && !report.filters.isEmpty()) {
            if (navigationMenuAction != null) {
                // Only the first FILTER action moves into its own icon, and it is then dropped
                // from the menu list so it is not offered twice.
                val action = navigationMenuAction.actions.find { it.type == ZCActionType.FILTER }
                if (action != null) {
                    navigationMenuAction.actions.remove(action)
                    setupActionIconWithCountInInline(report, actionIconLayout, action, reportFragmentHelper)
                    actionIconLayout.visibility = View.VISIBLE
                } else {
                    actionIconLayout.visibility = View.GONE
                }
            } else {
                actionIconLayout.visibility = View.GONE
            }
        } else {
            actionIconLayout.visibility = View.GONE
        }

        // The early return leaves actionIconLayout as set above. A map whose only action was the
        // filter keeps the filter icon while the other two are hidden.
        if (report == null || navigationMenuAction == null || navigationMenuAction.actions.isEmpty()) {
            inlineViewActionIcon.visibility = View.GONE
            inlineViewOverflowIcon.visibility = View.GONE
            return
        }

        // While a bulk action is pending, the overflow slot shows that action's glyph and runs it,
        // and the first action icon is hidden.
        val bulkAction = reportFragmentHelper.bulkActionIfBulkAction
        if (bulkAction != null) {
            inlineViewOverflowIcon.text = ZCViewUtil.getStringForActionType(bulkAction.type, mActivity)
            inlineViewOverflowIcon.setOnClickListener { reportFragmentHelper.onClickForBulkActionExecutionAfterSelection(bulkAction) }
            inlineViewOverflowIcon.visibility = View.VISIBLE
            inlineViewActionIcon.visibility = View.GONE
            return
        }

        // The first visible navigation action gets its own icon so it can be reached in one tap.
        val firstActionInNavigationMenu = ZCReportUIUtil.getFirstVisibleNavigationAction(navigationMenuAction)
        if (firstActionInNavigationMenu != null) {
            inlineViewActionIcon.text = ZCViewUtil.getStringForActionType(firstActionInNavigationMenu.type, mActivity)
            inlineViewActionIcon.setOnClickListener { reportFragmentHelper.onClickForActionExecution(firstActionInNavigationMenu) }
            inlineViewActionIcon.visibility = View.VISIBLE
        } else {
            inlineViewActionIcon.visibility = View.GONE
        }

        // The overflow appears when no action got its own icon, or when more than one action
        // remains. startIndex is 1 when a first icon is shown, so the popup skips the entry
        // already on screen. For example, with three actions and the first one shown, the popup
        // starts at 1.
        if (firstActionInNavigationMenu == null || navigationMenuAction.actions.size > 1) {
            val startIndex = if (firstActionInNavigationMenu != null) 1 else 0
            inlineViewOverflowIcon.text = mActivity.resources.getString(R.string.icon_more)
            val popupCallback = object : ZCReportUIUtil.NavigationActionsPopupCallback {
                override fun onActionClick(action: ZCAction) {
                    // Export opens a second popup of export choices on the same anchor. It passes
                    // this callback, so whatever is picked there comes back through onActionClick.
                    if (action.type == ZCActionType.EXPORT) {
                        ZCReportUIUtil.showExportPopupNavigationMenu(
                            mActivity,
                            fragmentView,
                            report,
                            inlineViewOverflowIcon,
                            this
                        )
                    } else {
                        reportFragmentHelper.onClickForActionExecution(action)
                    }
                }
            }
            inlineViewOverflowIcon.setOnClickListener { ZCReportUIUtil.showPopupNavigationMenu(mActivity, fragmentView, report, startIndex, navigationMenuAction, inlineViewOverflowIcon, popupCallback) }
            inlineViewOverflowIcon.visibility = View.VISIBLE
        } else {
            inlineViewOverflowIcon.visibility = View.GONE
        }
    }

    /**
     * Shows the action glyph with a red-dot style badge holding the filter count, and makes the
     * whole layout run the action on click.
     */
    private fun setupActionIconWithCountInInline(
        report: ZCReport,
        actionIconLayout: View,
        action: ZCAction,
        helper: ReportFragmentHelper
    ) {
        // Only FILTER actions get a count; any other type gets 0, which hides the badge.
        val allFilter = if (action.type == ZCActionType.FILTER) ZCViewUtil.getFilteredCount(report) else 0
        val actionIconTextView = actionIconLayout.findViewById<ZCCustomTextView>(R.id.actionbar_menu_image)
        actionIconTextView.text = ZCViewUtil.getStringForActionType(action.type, mActivity)
        actionIconTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.embed_component_titlebar_iconcolor))
        if (ZCTheme.isDarkThemeApplied()) {
            actionIconTextView.setTextColor(ZCBaseUtilKt.getThemeTextColor(mActivity))
        }

        val inlineViewFilterTextView = actionIconLayout.findViewById<ZCCustomTextView>(R.id.actionbar_notifcation_textview)
        inlineViewFilterTextView.setIsFixedFontSize(true)
        // Dark mode uses the colour meant to sit on the app theme colour; otherwise the badge text
        // is white.
        inlineViewFilterTextView.setTextColor(if (ZCBaseUtilKt.isDarkMode(mActivity)) ZCBaseUtilKt.getColorOnAppThemeColor(mActivity) else Color.WHITE)
        inlineViewFilterTextView.setTextStyle(ZCCustomTextStyle.BOLD)
        inlineViewFilterTextView.text = allFilter.toString()

        // The text is set even when the count is 0, but the badge is shown only for positive
        // counts.
        if (allFilter > 0) {
            inlineViewFilterTextView.visibility = View.VISIBLE
        } else {
            inlineViewFilterTextView.visibility = View.GONE
        }

        if (inlineViewFilterTextView.layoutParams is ViewGroup.MarginLayoutParams) {
            val marginLayoutParams = inlineViewFilterTextView.layoutParams as ViewGroup.MarginLayoutParams
            val scale = mActivity.resources.displayMetrics.density
            // The dp values are converted by display density, so at density 2.0 the badge gets a
            // 14px top margin and an 18px right margin.
            val topMargin = (7 * scale).toInt()
            val rightMargin = (9 * scale).toInt()
            marginLayoutParams.setMargins(0, topMargin, rightMargin, 0)
        }
        // The cast requires the badge background to be a GradientDrawable. The badge is then
        // filled with the app theme colour.
        val notifTextViewDrawable = inlineViewFilterTextView.background as GradientDrawable
        notifTextViewDrawable.setColor(ZCBaseUtil.getThemeColor(mActivity))

        actionIconLayout.setOnClickListener { helper.onClickForActionExecution(action) }
    }

    protected open fun getNavigationMenuActionInternal(
        zcComponent: ZCComponent,
        report: ZCReport,
        reportFragmentHelper: ReportFragmentHelper
    ): ZCRecordAction {
        // A custom navigation menu action from the helper takes priority over the one built from
        // the report and the component's HTML tag.
        return reportFragmentHelper.customNavigationMenuAction
            ?: ZCViewUtil.getNavigationMenuAction(report, zcComponent.getZcHtmlTag(), true, mActivity)
    }

    /**
     * Embedded containers do nothing when switching between offline and online mode.
     */
    override fun toggleOfflineAndOnlineMode(currentViewIsOffline: Boolean, isOfflineMode: Boolean) {}
}
