/*
 * Provides the filter screen and the group-or-sort screen that open inside the report action
 * container. Each builds a ReportActionViewModel from the current application and view, edits a
 * local working copy of the report's criteria, and calls updateContainerConfiguration after each
 * edit so that the container's title and buttons follow the isCriteriaChanged flag. When the
 * positive button is pressed, the working copy is written back to the report or view model.
 */
package com.zoho.creator.ui.report.base.actions.ui

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ValueAndIconPair
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.report.base.ItemTouchHelperCallback
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.viewmodels.ReportActionViewModel

/** The report's filters with their values; the checked values (any of each filter) apply on Done. */
class ApplyFilterCriteriaFragment : ReportActionScreenFragment() {

    private lateinit var viewModel: ReportActionViewModel
    /**
     * Maps each filter's link name to its checked values. It is seeded in onCreate so that the UI
     * starts from the filter's current selection.
     */
    private val checked = HashMap<String, MutableSet<ZCChoice>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[ReportActionViewModel::class.java]
        viewModel.init(ZOHOCreator.getCurrentApplication()!!, ZOHOCreator.getCurrentView()!!)
        // Each set is a LinkedHashSet, so the values keep their order when written back.
        viewModel.report.filters.forEach { checked[it.filterLinkName] = LinkedHashSet(it.selectedValues) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val padding = ZCBaseUtil.dp2px(14, context)
        // Resolves the theme's multiple-choice check-mark drawable once, for every row.
        val checkMark = TypedValue().also { context.theme.resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, it, true) }.resourceId
        for (filter in viewModel.report.filters) {
            val title = ZCCustomTextView(context)
            title.text = filter.displayName
            title.setTextStyle(ZCCustomTextStyle.SEMI_BOLD)
            title.setPadding(padding, padding, padding, padding / 2)
            layout.addView(title)
            for (value in filter.values) {
                val item = CheckedTextView(context)
                item.text = value.displayValue
                item.setPadding(padding, padding / 2, padding, padding / 2)
                item.setCheckMarkDrawable(checkMark)
                // A filter with no entry in the map shows all of its values unchecked.
                item.isChecked = checked[filter.filterLinkName]?.contains(value) == true
                item.setOnClickListener {
                    val set = checked.getOrPut(filter.filterLinkName) { LinkedHashSet() }
                    // Toggles the value. remove returns false when the value was absent, so it is
                    // then added; for example, tapping an unchecked value adds it and a second tap
                    // removes it.
                    if (!set.remove(value)) set.add(value)
                    item.isChecked = value in set
                    // Any tap counts as a change, even one that is undone later, which enables the
                    // positive button.
                    viewModel.isCriteriaChanged = true
                    updateContainerConfiguration()
                }
                layout.addView(item)
            }
        }
        val scroll = ScrollView(context)
        scroll.addView(layout)
        return scroll
    }

    override fun updateContainerConfiguration() {
        fragmentContainerHelper?.apply {
            setTitle(getString(R.string.ui_label_filter))
            setNegativeButtonAction(1, true)
            setPositiveButtonAction(1, viewModel.isCriteriaChanged)
        }
    }

    override fun onPositiveButtonClicked(): ReportActionFragmentContainerHelper.ResultHolder {
        // A filter with no entry gets an empty selection. Each filter receives a new list copied
        // from its set.
        viewModel.report.filters.forEach { it.selectedValues = ArrayList(checked[it.filterLinkName] ?: emptySet()) }
        return ReportActionFragmentContainerHelper.ResultHolder.RESULT_OK
    }
}

/**
 * The report's sort (or group) columns: those picked, in order, each ascending or descending, then
 * the columns left to pick. A picked column is dragged to reorder or removed; Done applies them.
 */
class ApplyGroupOrSortCriteriaFragment : ReportActionScreenFragment() {

    private lateinit var viewModel: ReportActionViewModel
    private lateinit var actionType: ZCActionType
    private lateinit var adapter: GroupSortAdapter
    /**
     * Holds the picked columns in their applied order. The adapter receives this same list object
     * together with others.
     */
    private val arranged = ArrayList<ZCColumn>()
    private val others = ArrayList<ZCColumn>()
    private lateinit var supportColumns: List<ZCColumn>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[ReportActionViewModel::class.java]
        viewModel.init(ZOHOCreator.getCurrentApplication()!!, ZOHOCreator.getCurrentView()!!)
        // Falls back to SORT when the argument is missing or is not a ZCActionType.
        actionType = arguments?.getSerializable("actionType") as? ZCActionType ?: ZCActionType.SORT
        val report = viewModel.report
        // Media and subform columns are excluded from both lists.
        supportColumns = report.getCopiedColumns(report.columns.filter { isSupported(it) })
        val current = if (actionType == ZCActionType.GROUP_BY) report.groupByColumns else report.sortByColumns
        for (column in current) {
            // Current criteria are matched by fieldName. A current column with no match among the
            // supported ones is dropped.
            supportColumns.firstOrNull { it.fieldName == column.fieldName }?.let {
                it.sortValue = if (actionType == ZCActionType.GROUP_BY) {
                    // Group-by columns take their order from isSortOrderForGroupByAscending. Sort
                    // columns keep their own sortValue.
                    if (column.isSortOrderForGroupByAscending) ZCColumn.SORT_ASCENDING else ZCColumn.SORT_DESCENDING
                } else column.sortValue
                arranged.add(it)
            }
        }
        supportColumns.filter { it !in arranged }.forEach {
            // Unpicked columns are reset to SORT_NONE so that they show with no order.
            it.sortValue = ZCColumn.SORT_NONE
            others.add(it)
        }
        // Recorded so that an unchanged screen can still offer to clear criteria that were applied
        // before.
        viewModel.isSearchCriteriaAppliedInitially = arranged.isNotEmpty()
    }

    private fun isSupported(column: ZCColumn): Boolean = !com.zoho.creator.framework.model.components.form.ZCFieldType.isMediaField(column.type) &&
        column.type != com.zoho.creator.framework.model.components.form.ZCFieldType.SUB_FORM

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val activity = requireActivity() as ZCBaseActivity
        val list = RecyclerView(activity)
        list.id = R.id.multisearch_listview
        list.layoutManager = LinearLayoutManager(activity)
        adapter = GroupSortAdapter(activity, ZCBaseUtil.getThemeColor(activity), supportColumns, mutableListOf(arranged, others))
        val touchHelper = ItemTouchHelper(ItemTouchHelperCallback(adapter))
        touchHelper.attachToRecyclerView(list)
        adapter.setOnItemTouchListener(object : GroupSortAdapter.OnItemTouchListener {
            override fun onItemClick(position: Int, view: View?) {
                // Negative positions, such as a holder no longer bound, are ignored.
                if (position < 0) return
                chooseOrder(adapter.getItem(position))
            }

            override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                // Moves are allowed only within the picked section. With 3 picked columns, a move
                // from 1 to 2 is applied, but a move to 3 (the first unpicked row) is ignored.
                if (fromPosition < arranged.size && toPosition < arranged.size) {
                    arranged.add(toPosition, arranged.removeAt(fromPosition))
                    adapter.notifyItemMoved(fromPosition, toPosition)
                    changed()
                }
            }

            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
                viewHolder?.let { touchHelper.startDrag(it) }
            }

            // The removed column goes to the end of the unpicked list.
            override fun onDeleteIconClick(columnItem: ZCColumn, position: Int) {
                columnItem.sortValue = ZCColumn.SORT_NONE
                arranged.remove(columnItem)
                others.add(columnItem)
                refresh()
            }
        })
        list.adapter = adapter
        return list
    }

    /** Ascending, descending or none for a column; none takes it out of the picked ones. */
    private fun chooseOrder(column: ZCColumn) {
        val options = listOf(
            ValueAndIconPair(ZCColumn.SORT_ASCENDING, "", getString(R.string.recordlisting_label_ascending)),
            ValueAndIconPair(ZCColumn.SORT_DESCENDING, "", getString(R.string.recordlisting_label_descending)),
            ValueAndIconPair(ZCColumn.SORT_NONE, "", getString(R.string.ui_label_none)))
        ZCBaseUtilKt.showAlertDialogForShowingOptions(requireContext(), options, object : ZCBaseUtilKt.OnOptionClickedListener {
            override fun onOptionClick(item: ValueAndIconPair) {
                column.sortValue = item.id
                val index = arranged.indexOf(column)
                arranged.remove(column)
                others.remove(column)
                // Choosing none moves the column to the end of others. A column that was already
                // picked keeps its index; for example, changing the column at index 1 to
                // descending leaves it at index 1. A newly picked column is appended to arranged.
                if (item.id == ZCColumn.SORT_NONE) others.add(column) else if (index >= 0) arranged.add(index, column) else arranged.add(column)
                refresh()
            }
        })
    }

    private fun refresh() {
        // The adapter is given the current lists and redrawn in full, because a column may have
        // moved between sections.
        adapter.setChangedData(arranged, others)
        adapter.notifyDataSetChanged()
        changed()
    }

    private fun changed() {
        viewModel.isCriteriaChanged = true
        updateContainerConfiguration()
    }

    override fun updateContainerConfiguration() {
        fragmentContainerHelper?.apply {
            setTitle(getString(if (actionType == ZCActionType.GROUP_BY) R.string.ui_label_group else R.string.ui_label_sort))
            setNegativeButtonAction(1, true)
            if (viewModel.isCriteriaChanged) {
                setPositiveButtonAction(1, true)
            } else {
                // When nothing has changed, the positive button is switched to mode 2 and enabled
                // only if criteria were applied when the screen opened.
                setPositiveButtonAction(2, viewModel.isSearchCriteriaAppliedInitially)
            }
        }
    }

    override fun onPositiveButtonClicked(): ReportActionFragmentContainerHelper.ResultHolder {
        // Done without changes clears the applied sort or grouping.
        if (viewModel.isCriteriaChanged) {
            // The view model gets its own copy of the picked order, so later edits here do not
            // touch it.
            viewModel.arrangedColumns = ArrayList(arranged)
            viewModel.applyCriteria(actionType)
        } else {
            viewModel.resetCriteria(actionType)
        }
        return ReportActionFragmentContainerHelper.ResultHolder(Activity.RESULT_OK, null)
    }
}
