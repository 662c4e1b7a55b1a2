/*
 * Builds the detail view's three-icon toolbar menu from the record's summary navigation actions,
 * for a fragment hosted directly in an activity. All three items start hidden and are filled only
 * when both a report and a record are given. A lone non-custom action takes the first icon;
 * otherwise EDIT takes the first icon and DELETE the second. Any actions left over go behind a
 * "more" icon that opens a popup. Every icon and popup click is passed back to the fragment
 * helper's onClickForActionExecution together with the same record.
 */
package com.zoho.creator.ui.report.base.detailview

import android.graphics.Color
import android.view.Menu
import android.view.MenuInflater
import android.view.View

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.report.base.ZCViewUtil

/**
 * Uses the held activity for resources, theming and as the popup context.
 */
class DetailViewFragmentToActivityContainerImpl(private val mActivity: ZCBaseActivity) : DetailViewFragmentContainerHelper {


    /**
     * Expects the inflated navigation_menu_summary to have at least three items, with a submenu on
     * the third.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater, zcApp: ZCApplication, zcComponent: ZCComponent, report: ZCReport?, record: ZCRecord?, fragmentView: View, detailViewFragmentHelper: DetailViewFragmentContainerHelper.DetailViewFragmentHelper) {

        inflater.inflate(R.menu.navigation_menu_summary, menu)
        // The third item's inflated submenu entries are cleared; that item is used only as the
        // anchor for the popup.
        menu.getItem(2).subMenu.clear()
        val menuIconFirst = menu.getItem(0)
        val menuIconSecond = menu.getItem(1)
        val menuIconThird = menu.getItem(2)
        // All three icons are hidden first, so a null report, null record or null action set
        // leaves the menu empty.
        menuIconFirst.setVisible(false)
        menuIconSecond.setVisible(false)
        menuIconThird.setVisible(false)

        if (report != null && record != null) {

            // Both this color and menuIconColor are passed to every icon view built below.
            val themeColor = ZCBaseUtilKt.getThemeColorForMenuIcon(mActivity, zcApp.themeColor)
            // The theme's menu icon color overrides the app color when it is a color code
            var menuIconColor = themeColor
            if ((ZCTheme).menuIconColor.startsWith("#")) {
                menuIconColor = Color.parseColor(ZCTheme.menuIconColor)
            }

            val recorActions = record.getNavigationMenuActionInSummary()

            if (recorActions != null) {

                // Counts the actions that got their own icon; comparing it with the total decides
                // whether an overflow icon is needed.
                var editOrDeleteActionsListedCount = 0
                // Set only in the single-action branch; later it decides which actions the popup
                // lists.
                var actionToSetToTheIconDirectly: ZCAction? = null


                // A single action of any type except CUSTOM_ACTION gets the first icon. A single
                // custom action goes to the loop, matches neither EDIT nor DELETE, and so ends up
                // in the popup.
                if (recorActions.actions.size == 1 && recorActions.actions[0].getType() != ZCActionType.CUSTOM_ACTION) {

                    val singularAction = recorActions.actions[0]

                    actionToSetToTheIconDirectly = singularAction

                    val iconName = ZCViewUtil.getStringForActionType(singularAction.getType(), mActivity)

                    (ZCReportUIUtil).setNavigationMenuIconView(mActivity, menuIconFirst, iconName, 0, menuIconColor, themeColor, Color.WHITE)
                            .setOnClickListener { detailViewFragmentHelper.onClickForActionExecution(singularAction, record) }

                    val actionName = ZCViewUtil.getActionNameForViewActions(report, singularAction.getType(), mActivity)

                    menuIconFirst.setTitle(actionName)
                    editOrDeleteActionsListedCount = 1
                    menuIconFirst.setVisible(true)

                } else {

                    // If two EDIT actions are present, the later one overwrites the first icon's
                    // title and listener, but both are still counted.
                    for (action in recorActions.actions) {

                        if (action.getType() == ZCActionType.EDIT) {

                            val iconName = ZCViewUtil.getStringForActionType(action.getType(), mActivity)

                            (ZCReportUIUtil).setNavigationMenuIconView(mActivity, menuIconFirst, iconName, 0, menuIconColor, themeColor, Color.WHITE)
                                    .setOnClickListener { detailViewFragmentHelper.onClickForActionExecution(action, record) }


                            val actionName = ZCViewUtil.getActionNameForViewActions(report, action.type, mActivity)

                            menuIconFirst.setTitle(actionName)
                            menuIconFirst.setVisible(true)
                            editOrDeleteActionsListedCount++

                        } else if (action.getType() == ZCActionType.DELETE) {

                            val iconName = ZCViewUtil.getStringForActionType(action.getType(), mActivity)

                            (ZCReportUIUtil).setNavigationMenuIconView(mActivity, menuIconSecond, iconName, 0, menuIconColor, themeColor, Color.WHITE).setOnClickListener { detailViewFragmentHelper.onClickForActionExecution(action, record) }


                            val actionName = ZCViewUtil.getActionNameForViewActions(report, action.getType(), mActivity)

                            menuIconSecond.setTitle(actionName)
                            menuIconSecond.setVisible(true)
                            editOrDeleteActionsListedCount++
                        }
                    }
                }

                // Example: [EDIT, DELETE, PRINT] gives a count of 2, and 3 > 2, so the more icon
                // is shown.
                if (recorActions.actions.size > editOrDeleteActionsListedCount) {

                    val startIndexForIteratingActions = if (actionToSetToTheIconDirectly == null) 0 else 1

                    val actionIconName = (mActivity.getResources()).getString(R.string.icon_more)

                    val ivReportAdd = (ZCReportUIUtil).setNavigationMenuIconView(mActivity, menuIconThird, actionIconName, 0, menuIconColor, themeColor, Color.WHITE)


                    val actionsToListInPopup: List<ZCAction>

                    if (actionToSetToTheIconDirectly == null) {
                        // EDIT and DELETE are left out because they already have icons. Example:
                        // [EDIT, PRINT, CUSTOM] puts PRINT and CUSTOM in the popup.
                        actionsToListInPopup = recorActions.actions.filter { (it.type != ZCActionType.EDIT && it.type != ZCActionType.DELETE) }
                    } else {
                        actionsToListInPopup = recorActions.actions.subList(startIndexForIteratingActions, recorActions.actions.size)
                    }

                    // Sends whichever popup action the user picks to the helper with the record
                    // captured here.
                    val actionClickCallback = ZCReportUIUtil.NavigationActionsPopupCallback { action ->
                        detailViewFragmentHelper.onClickForActionExecution(action, record)
                    }

                    // The popup is anchored to the more icon and shows the list fixed when the
                    // menu was created.
                    ivReportAdd.setOnClickListener { ZCReportUIUtil.showPopupNavigationMenu(mActivity, fragmentView, report, actionsToListInPopup, ivReportAdd, actionClickCallback) }

                    menuIconThird.setVisible(true)

                }

            }

        }
    }

    /**
     * Returns a new default instance on each call.
     */
    override fun getDetailViewCustomProperties(): DetailViewCustomProperties {
        return DetailViewCustomProperties()
    }


}
