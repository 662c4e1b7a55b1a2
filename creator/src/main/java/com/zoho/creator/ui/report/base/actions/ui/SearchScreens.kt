/*
 * Holds the search screens of a report's action container. A base class applies each screen's
 * title and buttons once its view exists. One screen sets a single column's operator and value,
 * and two screens list earlier searches and re-apply one. The container gives each screen its
 * helper through setFragmentContainerHelper and takes the result from onPositiveButtonClicked. The
 * condition screen reads its column from the user object SEARCH_ZC_COLUMN and writes the condition
 * back onto that same object, while the history screens read the current report from ZOHOCreator
 * and pass the chosen entry's index in a Bundle.
 */
package com.zoho.creator.ui.report.base.actions.ui

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.framework.model.components.report.ZCCondition
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.report.base.MultiSearchConditionSelectAdapter
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.ZCViewUtil

/** A search, filter, sort or group screen of the action container: it configures the container's title and buttons once shown. */
abstract class ReportActionScreenFragment : Fragment(), ReportActionFragmentContainerHelper.ActionFragmentListener {

    /**
     * Stays null until the container sets it; every use goes through ?., so configuring before
     * then does nothing.
     */
    protected var fragmentContainerHelper: ReportActionFragmentContainerHelper? = null
        private set

    override fun setFragmentContainerHelper(helper: ReportActionFragmentContainerHelper?) {
        fragmentContainerHelper = helper
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so subclasses can use state built there, such as the history
        // entry's columns, when they set the buttons.
        updateContainerConfiguration()
    }
}

/**
 * The condition of one search column (user object SEARCH_ZC_COLUMN): an operator from the column's
 * list and the value to compare with. Done sets it on the column; empty and not-empty take no value.
 */
class SearchConditionSelectFragment : ReportActionScreenFragment() {

    /**
     * Null if the user object is missing or not a ZCColumn; Done then returns null.
     */
    private var column: ZCColumn? = null
    private lateinit var adapter: MultiSearchConditionSelectAdapter
    /**
     * Both fields are set in onCreateView, which must run before Done is pressed.
     */
    private lateinit var valueInput: ZCCustomEditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // The column is read on each view creation, and the chosen condition is later written onto
        // this same object.
        column = ZCBaseUtil.getUserObject("SEARCH_ZC_COLUMN") as? ZCColumn
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val padding = ZCBaseUtil.dp2px(12, context)
        valueInput = ZCCustomEditText(context)
        valueInput.id = R.id.search_condition_value_input
        valueInput.setPadding(padding, padding, padding, padding)
        // Number fields get a signed decimal keypad; other types keep the default text input.
        if (column?.type?.let { ZCFieldType.isNumberField(it) } == true) {
            valueInput.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        }
        // Prefills the value of an existing condition, so editing starts from it.
        valueInput.setText(column?.condition?.value ?: "")
        layout.addView(valueInput)
        val conditions = ZCViewUtil.getsearchConditionList(column, context)
        // Preselects the label of the existing condition's operator, or else the first label, so
        // the list must hold at least one label.
        val selected = column?.condition?.let { ZCViewUtil.getSearchOperatorString(context, it.operator, column?.type) } ?: conditions.first()
        adapter = MultiSearchConditionSelectAdapter(context, conditions, selected, true)
        val list = ListView(context)
        list.id = R.id.listview
        list.adapter = adapter
        // A row tap toggles that row in the adapter, and Done reads the adapter's checkedItem.
        list.setOnItemClickListener { _, _, position, _ -> adapter.toggleChecked(position) }
        // Height 0 with weight 1 gives the list all the space below the value field.
        layout.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        return layout
    }

    override fun updateContainerConfiguration() {
        fragmentContainerHelper?.apply {
            setTitle(column?.displayName)
            setNegativeButtonAction(1, true)
            setPositiveButtonAction(3, true)
        }
    }

    override fun onPositiveButtonClicked(): ReportActionFragmentContainerHelper.ResultHolder? {
        // With no column or no checked operator, Done returns null and the column stays unchanged.
        val column = column ?: return null
        val label = adapter.checkedItem ?: return null
        // Maps the checked label back to its operator code; a label missing from the map, or a
        // null map, falls back to 18.
        val operator = ZCBaseUtil.searchOperatorMap?.get(label) ?: 18
        // Trimmed, so a value of only spaces counts as empty.
        val value = valueInput.text?.toString()?.trim() ?: ""
        // Empty and not-empty need no value; any other operator with no value leaves the column as it was.
        if (operator == 29 || operator == 30 || value.isNotEmpty()) {
            // For example, an operator of 29 with the value "abc" stores (29, ""), and any other
            // operator with " 7 " stores "7".
            column.condition = ZCCondition(operator, if (operator == 29 || operator == 30) "" else value)
            return ReportActionFragmentContainerHelper.ResultHolder.RESULT_OK
        }
        // A canceled result with no data, unlike the null returned when the column or operator is
        // missing.
        return ReportActionFragmentContainerHelper.ResultHolder(Activity.RESULT_CANCELED, null)
    }
}

/** The searches applied to the current report before, latest first: picking one shows its conditions. */
class SearchHistoryFragment : ReportActionScreenFragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val report = ZOHOCreator.getCurrentView()
        // A missing current report gives an empty list.
        val history = report?.let { ZCViewUtil.getSearchHistory(it) } ?: emptyList()
        val list = ListView(context)
        list.id = R.id.listview
        // Each history entry is a list of columns joined into one row; with operator labels A and
        // B it reads "Name A x, Age B 5".
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, history.map { columns ->
            columns.joinToString(", ") { it.displayName + " " + ZCViewUtil.getSearchOperatorString(context, it.condition!!.operator, it.type) + " " + it.condition!!.value }
        })
        list.setOnItemClickListener { _, _, position, _ ->
            val detail = SearchHistoryDetailFragment()
            // The detail screen looks the entry up again by this index in the same history, so
            // both screens must read the same list.
            detail.arguments = Bundle().apply { putInt("HISTORY_POSITION", position) }
            // The detail screen keeps this screen's target fragment and request code.
            detail.setTargetFragment(targetFragment, targetRequestCode)
            // Replaces this screen in its own container view and adds the change to the back
            // stack, so Back returns to the list.
            parentFragmentManager.beginTransaction().replace(id, detail, "search_history_detail").addToBackStack("search_history_detail").commit()
        }
        return list
    }

    override fun updateContainerConfiguration() {
        fragmentContainerHelper?.apply {
            setTitle(getString(R.string.ui_label_search))
            setNegativeButtonAction(2, true)
            // This hidden button is shown again by the detail screen's setVisibility(1, VISIBLE).
            setVisibility(1, View.GONE)
        }
    }

    /**
     * The list itself has nothing to apply.
     */
    override fun onPositiveButtonClicked(): ReportActionFragmentContainerHelper.ResultHolder? = null
}

/** One earlier search's conditions; Apply puts them on the current report's columns. */
class SearchHistoryDetailFragment : ReportActionScreenFragment() {

    /**
     * The history entry shown; it is empty when the report, the history or the position is
     * missing, and that disables Apply.
     */
    private var columns: List<ZCColumn> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val report = ZOHOCreator.getCurrentView()
        // Position 0 is used when no argument was passed.
        val position = arguments?.getInt("HISTORY_POSITION", 0) ?: 0
        columns = report?.let { ZCViewUtil.getSearchHistory(it) }?.getOrNull(position) ?: emptyList()
        val list = ListView(context)
        list.id = R.id.listview
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, columns.map {
            it.displayName + " " + ZCViewUtil.getSearchOperatorString(context, it.condition!!.operator, it.type) + " " + it.condition!!.value
        })
        return list
    }

    override fun updateContainerConfiguration() {
        fragmentContainerHelper?.apply {
            setTitle(getString(R.string.ui_label_search))
            setNegativeButtonAction(2, true)
            setVisibility(1, View.VISIBLE)
            // Apply is enabled only when there are columns to apply; this runs after onCreateView
            // has filled them.
            setPositiveButtonAction(1, columns.isNotEmpty())
        }
    }

    override fun onPositiveButtonClicked(): ReportActionFragmentContainerHelper.ResultHolder {
        // Without a current report, Apply is canceled and nothing changes.
        val report = ZOHOCreator.getCurrentView() ?: return ReportActionFragmentContainerHelper.ResultHolder(Activity.RESULT_CANCELED, null)
        // Edits the report's temporary columns when there are any, otherwise its columns.
        val editing = report.zcColumnsTemp.takeIf { it.isNotEmpty() } ?: report.columns
        // Clears every old condition first, so columns not in the history entry end up with none.
        // This must come before the next call, or it would erase the conditions just applied.
        editing.forEach { it.condition = null }
        ZCViewUtil.setSearchConditionFromColumns(columns, editing)
        return ReportActionFragmentContainerHelper.ResultHolder.RESULT_OK
    }
}
