/*
 * Shows a report's searchable columns in a list so the user can pick one and set a search
 * condition on it, and tracks the resulting criteria state in a ReportActionViewModel. onCreate
 * sets up the view model and the sub-field mode from the arguments, and onViewCreated builds the
 * list and wires item clicks and checkbox removals. A click leads to doRegularSearch or
 * doSubfieldsSearch. Each of these opens a condition screen through the container helper, or
 * through ReportActionContainerActivity when the helper declines. Results come back in
 * onActivityResult, which refreshes the list. The flags isCriteriaChanged, isSubFieldSearch and
 * isSearchCriteriaAppliedInitially then drive the container buttons and whether the positive
 * button applies or resets the search.
 */
package com.zoho.creator.ui.report.base.actions.ui

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.report.base.CustomRecylerViewItemAnimator
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.viewmodels.ReportActionViewModel

class ApplySearchCriteriaFragment : ZCFragment(), ReportActionFragmentContainerHelper.ActionFragmentListener {
    /**
     * Set by the hosting container. Every use goes through a safe call, so with no helper those
     * container calls are simply skipped.
     */
    private var fragmentContainerHelper: ReportActionFragmentContainerHelper? = null

    override fun setFragmentContainerHelper(helper: ReportActionFragmentContainerHelper?) {
        fragmentContainerHelper = helper
    }
    private lateinit var viewModel: ReportActionViewModel
    private lateinit var mActivity: ZCBaseActivity
    private lateinit var multiSearchList: RecyclerView
    /**
     * Column the user last picked. onActivityResult and scrollToSelectedColumn use it to find,
     * scroll to and annotate that row once the condition screen returns.
     */
    private var selectedSearchColumn: ZCColumn? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before the static-objects check, so mActivity is set even when the rest of
        // setup is skipped.
        mActivity = requireActivity() as ZCBaseActivity
        // On this early return viewModel stays uninitialized. That is why onViewCreated repeats
        // the check and onDestroy tests isInitialized.
        if (ZOHOCreator.isAppStaticObjectsCleared()) {
            return
        }
        viewModel = ViewModelProvider(this)[ReportActionViewModel::class.java]
        viewModel.init(ZOHOCreator.getCurrentApplication()!!, ZOHOCreator.getCurrentView()!!)
        arguments?.let {
            viewModel.isSubFieldSearch = it.getBoolean("SubfieldSearch", false)
            if (viewModel.isSubFieldSearch) {
                viewModel.compositeField = ZCBaseUtil.getUserObject("SearchCompositeColumn") as? ZCColumn
            }
        }
        ZCBaseUtil.createSearchOperatorMap(mActivity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.apply_criteria_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (ZOHOCreator.isAppStaticObjectsCleared()) {
            return
        }
        multiSearchList = view.findViewById(R.id.multisearch_listview)
        val floatingButton: FloatingActionButton = view.findViewById(R.id.floating_btn)
        // The history button is set up only for top-level search with non-empty history. Otherwise
        // it is left as the layout defines it.
        if (!viewModel.isSubFieldSearch && viewModel.searchFilterHistory?.isNotEmpty() == true) {
            val themeColor = viewModel.zcApp.themeColor
            val themeColorInt = ZCBaseUtil.getThemeColor(themeColor, mActivity)
            // Grid view draws the icon in the theme color on a fixed background. Other views
            // invert this, with a theme-colored background and an icon in the color meant for
            // content on that theme color.
            if (viewModel.report.isGridView) {
                floatingButton.setImageDrawable(FontIconDrawable(mActivity, getString(R.string.icon_recently_visited), 16, themeColorInt))
                floatingButton.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(mActivity, R.color.tablet_actions_dialog_floating_button_bg))
            } else {
                floatingButton.backgroundTintList = ColorStateList.valueOf(themeColorInt)
                floatingButton.setImageDrawable(
                    FontIconDrawable(
                        mActivity, getString(R.string.icon_recently_visited), 16, ZCBaseUtilKt.getColorOnAppThemeColor(mActivity)
                    )
                )
            }
            // Even when history is present, the button shows only if ZCViewUtil also reports
            // history available for this report.
            if (ZCViewUtil.isSearchHistoryAvailable(viewModel.report)) {
                floatingButton.visibility = View.VISIBLE
            } else {
                floatingButton.visibility = View.GONE
            }
            floatingButton.elevation = ZCBaseUtil.dp2px(2, mActivity).toFloat()
            // The ripple color is matched to the background: a faint dark ripple on the grid
            // view's fixed background, a faint light ripple on the theme-colored one.
            if (viewModel.report.isGridView) {
                floatingButton.setRippleColor(Color.parseColor("#11000000"))
            } else {
                floatingButton.setRippleColor(Color.parseColor("#20ffffff"))
            }
            floatingButton.setOnClickListener {
                // In grid view the history screen is stacked into this fragment's container with a
                // back-stack entry, so Back returns here. Both paths use REQ_APPLY_HISTORY, which
                // onActivityResult handles.
                if (viewModel.report.isGridView) {
                    val searchHistoryFragment = SearchHistoryFragment()
                    searchHistoryFragment.setTargetFragment(this, REQ_APPLY_HISTORY)
                    parentFragmentManager.beginTransaction().add(
                        this.id, searchHistoryFragment, "search_history"
                    ).addToBackStack("search_history").commit()
                } else {
                    val intent = Intent(mActivity, ReportActionContainerActivity::class.java)
                    intent.putExtra("REPORT_ACTION_SCREEN", "SEARCH_HISTORY")
                    startActivityForResult(intent, REQ_APPLY_HISTORY)
                }
            }
        }
        // Sub-field mode works on copies of the composite column's sub columns, and
        // onActivityResult later writes their conditions back. Only top-level mode stores its list
        // in zcColumnsTemp, which onDestroy clears under the same condition.
        val searchColumns = if (viewModel.isSubFieldSearch) {
            viewModel.report.getCopiedColumns(viewModel.compositeField!!.subColumns) as MutableList<ZCColumn>
        } else {
            ZCViewUtil.getSearchColumns(viewModel.report)
        }
        viewModel.searchSupportedColumns = searchColumns
        if (!viewModel.isSubFieldSearch) {
            viewModel.report.zcColumnsTemp = searchColumns
        }
        // Snapshot taken before any edit. updateContainerConfiguration uses it to choose the
        // positive action when nothing has changed yet.
        viewModel.isSearchCriteriaAppliedInitially = viewModel.isCriteriaApplied(searchColumns, ZCActionType.SEARCH)
        val themeColor = ZCBaseUtil.getThemeColor(mActivity)
        val multiSearchAdapter = MultiSearchAdapter(mActivity, searchColumns, themeColor, viewModel.isSubFieldSearch)
        val linearLayoutManager = LinearLayoutManager(mActivity)
        multiSearchList.layoutManager = linearLayoutManager
        val customRecylerViewItemAnimator = CustomRecylerViewItemAnimator()
        customRecylerViewItemAnimator.setChangeAnimationShouldAffectForCurrentPosition(false)
        multiSearchList.itemAnimator = customRecylerViewItemAnimator
        // A column that already has a condition always goes to the regular condition screen. In
        // top-level mode, a composite column with sub-field search enabled goes straight to its
        // sub fields if they already hold conditions. If they don't, a dialog lets the user
        // choose.
        multiSearchAdapter.setOnItemClickListener { childView: View ->
            val position = multiSearchList.getChildLayoutPosition(childView)
            val action = multiSearchAdapter.getItem(position) ?: return@setOnItemClickListener
            if (action.condition != null) {
                doRegularSearch(action)
                return@setOnItemClickListener
            }
            if (!viewModel.isSubFieldSearch && ZCViewUtil.isSubfieldSearchEnabled(action)) {
                if (ZCViewUtil.isSubFieldsHasCondition(action)) {
                    doSubfieldsSearch(action)
                } else {
                    val searchOptionbuilder: AlertDialog =
                        ZCViewUtil.showCompositeFieldSearchOption(mActivity, action, CompositeFieldSearchOptionListener(this), null)
                    // The elvis return only leaves the click lambda. The dialog has already been
                    // shown by then.
                    fragmentContainerHelper?.setConfigToDialog(searchOptionbuilder) ?: return@setOnItemClickListener
                }
            } else {
                doRegularSearch(action)
            }
        }
        multiSearchAdapter.setOnCheckBoxClickListener(
            object : MultiSearchAdapter.OnCheckBoxClickListener {
                override fun onCheckboxClick(child: View?, checkBox: CheckBox?, position: Int) {
                    // A negative position means the row has no adapter position, for example
                    // during a layout change, so nothing is removed.
                    if (position > -1) {
                        val alert = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
                            mActivity, "", getString(R.string.searchfilterhistory_alert_cancelsearchonlycriteria), getString(R.string.ui_label_remove)
                        )
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                            alert.dismiss()
                            val zcColumn = multiSearchAdapter.getItem(position) ?: return@setOnClickListener
                            fragmentContainerHelper?.setPositiveButtonAction(1, true)
                            viewModel.isCriteriaChanged = true
                            // Remember the scroll position so it can be restored after the item moves
                            val scrollOffsetPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                            var top = 0
                            // findFirstCompletelyVisibleItemPosition returns -1 when no row is
                            // fully visible. Then top stays 0 and the scroll is not restored.
                            if (scrollOffsetPosition >= 0) {
                                val view: View = linearLayoutManager.findViewByPosition(scrollOffsetPosition)!!
                                val topDecoration = linearLayoutManager.getTopDecorationHeight(view)
                                // Pixel top of the row without its decoration. For example, a
                                // decorated top of 40 with a top decoration of 8 gives 32, which
                                // is reapplied after the update.
                                top = linearLayoutManager.getDecoratedTop(view) - topDecoration
                            }
                            // After the condition is cleared, the adapter is reloaded from
                            // searchColumns. The move is animated from the old row to the column's
                            // index in that list, and the animator is told which position changed.
                            ZCViewUtil.resetSearchCondition(zcColumn)
                            multiSearchAdapter.setZcColumns(searchColumns)
                            customRecylerViewItemAnimator.setPositionOfChangeAnimation(position)
                            multiSearchAdapter.notifyItemMoved(position,searchColumns.indexOf(zcColumn))
                            // Dropping pooled views makes the range update rebind fresh views
                            // instead of reusing stale holders.
                            multiSearchList.recycledViewPool.clear()
                            // Reset item in adapter instead of whole dataset
                            multiSearchAdapter.notifyItemRangeChanged(0, searchColumns.size)
                            if (scrollOffsetPosition >= 0) {
                                linearLayoutManager.scrollToPositionWithOffset(scrollOffsetPosition, top)
                            }
                        }
                    }
                }
            })
        multiSearchList.adapter = multiSearchAdapter
        // Sub-field mode starts as changed. The positive button therefore applies the criteria
        // instead of resetting them, and onInterceptButtonClick never shows the clear dialog here.
        if (viewModel.isSubFieldSearch) {
            viewModel.isCriteriaChanged = true
        }
        updateContainerConfiguration()
    }

    /**
     * Hands the column over under "SEARCH_ZC_COLUMN" and asks the helper to open screen 1 with the
     * bundle. If the helper doesn't handle it, the same bundle is sent to
     * ReportActionContainerActivity. Either way the result is expected under
     * REQUEST_BORWSE_CONDITION.
     */
    internal fun doRegularSearch(column: ZCColumn) {
        selectedSearchColumn = column
        ZCBaseUtil.setUserObject("SEARCH_ZC_COLUMN", column)
        val bundle = Bundle()
        bundle.putBoolean("SubfieldSearch", viewModel.isSubFieldSearch)
        if (fragmentContainerHelper?.handleOpenScreenReportAction(this, 1, bundle, REQUEST_BORWSE_CONDITION) == true) {
            return
        }
        val intent = Intent(mActivity, ReportActionContainerActivity::class.java)
        intent.putExtra("REPORT_ACTION_SCREEN", "SELECT_SEARCH_CONDITION")
        intent.putExtras(bundle)
        startActivityForResult(intent, REQUEST_BORWSE_CONDITION)
    }

    /**
     * Stores the composite column under "SearchCompositeColumn", the key this fragment's onCreate
     * reads when SubfieldSearch is true. It then opens the apply-criteria screen in sub-field
     * mode, through the helper (screen 2) or the activity.
     */
    internal fun doSubfieldsSearch(column: ZCColumn) {
        selectedSearchColumn = column
        ZCBaseUtil.setUserObject("SearchCompositeColumn", column)
        val bundle = Bundle()
        bundle.putSerializable("actionType", ZCActionType.SEARCH)
        bundle.putBoolean("SubfieldSearch", true)
        if (fragmentContainerHelper?.handleOpenScreenReportAction(this, 2, bundle, REQUEST_BORWSE_CONDITION) == true) {
            return
        }
        val intent = Intent(mActivity, ReportActionContainerActivity::class.java)
        intent.putExtra("REPORT_ACTION_SCREEN", "REPORT_ACTION_APPLY_CRITERIA")
        intent.putExtras(bundle)
        startActivityForResult(intent, REQUEST_BORWSE_CONDITION)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var multiSearchAdapter: MultiSearchAdapter? = null
        // The list may not exist if onViewCreated returned early, so the adapter stays null and
        // every adapter update below is skipped.
        if (this::multiSearchList.isInitialized) {
            multiSearchAdapter = multiSearchList.adapter as MultiSearchAdapter?
        }
        when (requestCode) {
            REQUEST_BORWSE_CONDITION -> {
                if (resultCode == Activity.RESULT_OK) {
                    val columns = viewModel.searchSupportedColumns
                    // In sub-field mode the edited copies' conditions are written back into the
                    // composite field's sub columns. The result is then passed straight to the
                    // parent, ending this nested screen.
                    if (viewModel.isSubFieldSearch) {
                        ZCViewUtil.setSearchConditionFromColumns(columns, viewModel.compositeField!!.subColumns)
                        fragmentContainerHelper?.sendResultToParent(this, Activity.RESULT_OK, null)
                        return
                    }
                    fragmentContainerHelper?.setPositiveButtonAction(1, true)
                    viewModel.isCriteriaChanged = true
                    multiSearchAdapter?.let {

                        it.setZcColumns(columns)
                        multiSearchList.recycledViewPool.clear()
                        it.notifyDataSetChanged()
                        scrollToSelectedColumn()
                        // Skipped while the activity is finishing. The walk-through appears only
                        // when the selected column's sub fields carry conditions.
                        if (!mActivity.isFinishing() && ZCViewUtil.isSubFieldsHasCondition(selectedSearchColumn)) {
                            ZCViewUtil.showWalkThroughInfoForSubfieldSearchIfNeeded(mActivity, multiSearchList,
                                selectedSearchColumn,
                                it.getAdapterPositionForZCColumn(selectedSearchColumn), null)

                        }
                    }
                }
            }
            // A history entry was chosen, so its search is applied at once and the result and data
            // are forwarded to the parent.
            REQ_APPLY_HISTORY -> {
                if (resultCode == Activity.RESULT_OK) {
                    viewModel.applyCriteria(ZCActionType.SEARCH)
                    fragmentContainerHelper?.sendResultToParent(this, resultCode, data)
                }
            }
        }
        // Runs for every request code and result, as long as an adapter exists.
        multiSearchAdapter?.notifyDataSetChanged()
    }

    /**
     * Scrolls only when the selected column has a condition, and only if its row lies outside the
     * fully visible range. With rows 3–7 fully visible, position 10 scrolls to 10 with an 8dp
     * offset. A negative position (column not found) falls outside the range and uses offset 0.
     */
    private fun scrollToSelectedColumn() {
        (multiSearchList.adapter as MultiSearchAdapter?)?.let { adapter ->
            selectedSearchColumn?.let {
                if(it.condition != null || ZCViewUtil.isSubFieldsHasCondition(selectedSearchColumn)) {
                    val pos = adapter.getAdapterPositionForZCColumn(selectedSearchColumn)
                    val linearLayoutManager = multiSearchList.layoutManager as LinearLayoutManager?
                    val firstVisibleItemPos = linearLayoutManager!!.findFirstCompletelyVisibleItemPosition()
                    val lastVisibleItemPos = linearLayoutManager.findLastCompletelyVisibleItemPosition()

                    if (pos < firstVisibleItemPos || pos > lastVisibleItemPos) {
                        val top = if (pos < 0) 0 else ZCBaseUtil.dp2px(8, mActivity)
                        linearLayoutManager.scrollToPositionWithOffset(pos, top)
                    }
                }
            }
        }
    }

    /**
     * Negative action 1 is always enabled. The positive action is chosen in order: sub-field mode
     * gives 3, any change gives 1, criteria applied at start gives 2, and otherwise 1 is disabled.
     */
    override fun updateContainerConfiguration() {
        fragmentContainerHelper?.apply {
            setTitle(getString(R.string.ui_label_search))
            setNegativeButtonAction(1, true)
            if (viewModel.isSubFieldSearch) {
                setPositiveButtonAction(3, true)
            } else if (viewModel.isCriteriaChanged) {
                setPositiveButtonAction(1, true)
            } else if (viewModel.isSearchCriteriaAppliedInitially) {
                setPositiveButtonAction(2, true)
            } else {
                setPositiveButtonAction(1, false)
            }
        }
    }

    override fun reloadComponent() {

    }

    /**
     * Action 1 with no change shows the clear-criteria dialog. On success it resets the search and
     * sends RESULT_OK to the parent. Returning true consumes the click, and false leaves it to the
     * container.
     */
    override fun onInterceptButtonClick(actionID: Int): Boolean {
        if (actionID == 1) {
            if (!viewModel.isCriteriaChanged) {
                ReportActionContainerActivity.showDialogOnClearCriteria(mActivity, fragmentContainerHelper, ZCActionType.SEARCH, successCallback = {
                    viewModel.resetSearchCriteria()
                    fragmentContainerHelper?.sendResultToParent(this, Activity.RESULT_OK, null)
                })
                return true
            }
        }
        return false
    }

    override fun onNegativeButtonClicked(): ReportActionFragmentContainerHelper.ResultHolder? {
        // Qualified super call picks the listener interface's own implementation of this method.
        return super<ReportActionFragmentContainerHelper.ActionFragmentListener>.onNegativeButtonClicked()
    }

    /**
     * Applies the search when anything changed and otherwise resets it. The result is always
     * RESULT_OK.
     */
    override fun onPositiveButtonClicked(): ReportActionFragmentContainerHelper.ResultHolder {
        if (viewModel.isCriteriaChanged) {
            viewModel.applyCriteria(ZCActionType.SEARCH)
        } else {
            viewModel.resetSearchCriteria()
        }
        return ReportActionFragmentContainerHelper.ResultHolder.RESULT_OK
    }

    override fun onDestroy() {
        super.onDestroy()
        // viewModel is uninitialized when onCreate returned early. Sub-field mode never filled
        // zcColumnsTemp, so it must not clear the top-level list.
        if (this::viewModel.isInitialized && !viewModel.isSubFieldSearch) {
            viewModel.report.zcColumnsTemp.clear()
        }
    }

    companion object {
        /**
         * The two request codes tell apart the condition-screen and history results in
         * onActivityResult.
         */
        private const val REQUEST_BORWSE_CONDITION = 4000
        private const val REQ_APPLY_HISTORY = 4001
    }

    override fun getFragmentView(): View? {
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
